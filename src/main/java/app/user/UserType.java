/*
 * Lists three user roles and gives each a short text code through getCode. The switch covers every
 * constant, so the empty starting value is never returned.
 */
package app.user;

public enum UserType {
    PROVIDER,THIRD_USER,PATIENT;

    public String getCode() {
        String code="";
        switch (this){
            case PATIENT:{
                code="pa";
                break;
            }

            case PROVIDER:{
                code="doc";
                break;
            }

            case THIRD_USER:{
                code="tp";
                break;
            }
        }
        return  code;
    }
}
