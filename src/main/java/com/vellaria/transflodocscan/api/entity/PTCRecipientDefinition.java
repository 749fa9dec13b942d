package com.vellaria.transflodocscan.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * This model class will hold a recipient's field definitions.
 */
public class PTCRecipientDefinition {

    /**
     * Starts empty with the no-argument constructor; the two-argument one keeps the caller's list,
     * null included.
     */
    private List<PTCFieldDefinitionModel> fields;
    private String name;
    private String recipientId;

    public PTCRecipientDefinition() {
        fields = new ArrayList<>();
    }

    /**
     * The list is stored as given, not copied, so the caller and this object share it.
     */
    public PTCRecipientDefinition(String recipientId, List<PTCFieldDefinitionModel> fields) {
        this.recipientId = recipientId;
        this.fields = fields;
    }

    /**
     * Add a field to the list of fields for this recipient
     *
     * @param field Field to be added to the list
     */
    public void addField(PTCFieldDefinitionModel field) {
        // Drops the field silently when the list is null; buildRecipientDefinition uses the
        // no-argument constructor, so its adds always land.
        if (fields == null) return;

        fields.add(field);
    }

    public List<PTCFieldDefinitionModel> getFields() {
        return fields;
    }

    public String getRecipientId() {
        return recipientId;
    }

    /**
     * Replace the list of fields with the new list
     *
     * @param fields New list of fields
     */
    public void setFields(List<PTCFieldDefinitionModel> fields) {
        this.fields = fields;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }
}
