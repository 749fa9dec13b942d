package com.vellaria.transflodocscan.api.entity;

/**
 * One field value the app hands to the SDK: the field's id in the recipient's configuration, and
 * its value.
 */
public class PTCFieldModel {

    private String id;
    private String value;

    public PTCFieldModel() {
    }

    public PTCFieldModel(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
