package com.vellaria.transflodocscan.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * This model class holds a recipient's id and field values
 */
public class PTCRecipient {

    private List<PTCFieldModel> fields;
    private String recipientId;

    public PTCRecipient() {
        fields = new ArrayList<>();
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller show here; a null
     * list makes addField a no-op.
     */
    public PTCRecipient(String recipientId, List<PTCFieldModel> fields) {
        this.recipientId = recipientId;
        this.fields = fields;
    }

    /**
     * Add a field to the list of fields for this recipient
     *
     * @param field Field to be added to the list
     */
    public void addField(PTCFieldModel field) {
        // Drops the field silently when the list is null; the no-argument constructor always
        // starts with an empty list.
        if( fields == null ) return;

        fields.add(field);
    }

    public List<PTCFieldModel> getFields() {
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
    public void setFields(List<PTCFieldModel> fields) {
        this.fields = fields;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

}
