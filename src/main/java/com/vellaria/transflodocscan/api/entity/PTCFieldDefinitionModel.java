/*
 * Immutable description of one recipient field as the server defines it: id, data type, prompt,
 * whether a value is required, and the allowed minimum and maximum length. PTCRegistration builds
 * these from server field models and groups them in a PTCRecipientDefinition. The full constructor
 * is the only way to set values because there are no setters.
 */
package com.vellaria.transflodocscan.api.entity;

/**
 * This model class will hold the field definition for a field
 */
public class PTCFieldDefinitionModel {

    private String id;
    private String dataType;
    private String prompt;

    private boolean required;

    private int minLength;
    private int maxLength;

    public PTCFieldDefinitionModel() {
    }

    public PTCFieldDefinitionModel(String id, String dataType, String prompt, boolean required, int minLength, int maxLength) {
        this.id = id;
        this.dataType = dataType;
        this.prompt = prompt;
        this.required = required;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public String getDataType() {
        return dataType;
    }

    public String getId() {
        return id;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public String getPrompt() {
        return prompt;
    }

    public boolean isRequired() {
        return required;
    }

}
