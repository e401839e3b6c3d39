/*
 * Holds a provider location's address and phone, and renders them as one display line by looking
 * the numeric state up in a key/value list the caller supplies.
 */
package com.velrilin.docvilla.common.models.doctor;

import com.velrilin.docvilla.common.models.KeyValueObject;

import java.util.ArrayList;

public class ProviderLocation {
    public String id;
    public String name;
    public int state;
    public String city;
    public String street;
    public String zip;

    public String phone;

    /**
     * Builds "street, city[, state] - zip . Ph. phone". For example, street "1 Elm", city "Town",
     * state 4, an entry with key "4" and value "XY", zip "9000" and phone "123" give "1 Elm, Town,
     * XY - 9000 . Ph. 123".
     */
    public String getFormattedAddress(ArrayList<KeyValueObject> states)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(street+", ");
        sb.append(city);

        for(KeyValueObject k:states)
        {
            // Every entry whose key equals the decimal text of state appends its value. So no
            // match leaves the state out, and duplicate keys repeat it.
            if(Integer.toString(state).equals(k.key))
                sb.append(", "+k.value);
        }

        sb.append(" - "+zip+" . Ph. "+phone);
        return sb.toString();
    }
}
