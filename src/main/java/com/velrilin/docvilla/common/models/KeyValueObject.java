/*
 * Holds one key string and one value string in public, reassignable fields.
 */
package com.velrilin.docvilla.common.models;

public class KeyValueObject {
    public String key;
    public String value;

    public KeyValueObject(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
