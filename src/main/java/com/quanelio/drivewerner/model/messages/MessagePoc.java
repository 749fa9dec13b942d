/*
 * Maps one routing entry to the ORMLite table message_pocs and fills it from a JSON object through
 * the ATTR key names. Entries sort by their description text through compareTo.
 */
package com.quanelio.drivewerner.model.messages;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "message_pocs")
public class MessagePoc implements Comparable<MessagePoc> {
    private static final String ATTR_DESCRIPTION = "description";
    private static final String ATTR_IDENTIFIER = "identifier";
    private static final String ATTR_IS_ACTIVE = "isActive";
    private static final String ATTR_ROUTING_ID = "routingId";
    private static final String ATTR_ROUTING_TYPE = "routingType";

    /**
     * routingId is the primary key, so two entries with the same routingId are stored in the same
     * row.
     */
    @DatabaseField(id = true)
    private long routingId;

    @DatabaseField(canBeNull = false)
    private int routingType;

    @DatabaseField(canBeNull = false)
    private String identifier;

    @DatabaseField(canBeNull = false)
    private String description;

    @DatabaseField(canBeNull = false)
    private boolean isActive;

    /**
     * ORMLite builds rows with this no-argument constructor and then sets the annotated fields.
     */
    public MessagePoc() {
    }

    /**
     * Missing keys give 0 for the routing values, false for isActive and empty strings for the
     * text fields, so the columns marked as not null still get a value.
     */
    public MessagePoc(JSONObject poc) {
        routingId = poc.optLong(ATTR_ROUTING_ID);
        routingType = poc.optInt(ATTR_ROUTING_TYPE);
        identifier = poc.optString(ATTR_IDENTIFIER);
        description = poc.optString(ATTR_DESCRIPTION);
        isActive = poc.optBoolean(ATTR_IS_ACTIVE);
    }

    @Override
    public int compareTo(MessagePoc another) {
        // String.compareTo is case-sensitive and orders by character code, so the description
        // "Zeta" sorts before "alpha". A null description here throws a NullPointerException.
        return getDescription().compareTo(another.getDescription());
    }

    public String getDescription() {
        return description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public long getRoutingId() {
        return routingId;
    }

    public int getRoutingType() {
        return routingType;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setRoutingId(long routingId) {
        this.routingId = routingId;
    }

    public void setRoutingType(int routingType) {
        this.routingType = routingType;
    }
}
