package com.quanelio.drivewerner.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class representing notification subscription object. Class was designed to mocap JSON notification subscrption
 * response.
 */
public class NotificationSubscription implements Parcelable {
    public final static int IN_APP = 0;
    public final static int IN_CAB = 1;

    final String KEY_NAME = "name";
    final String KEY_EVENT_CODE = "eventCode";
    final String KEY_FILTERS = "filters";
    final String KEY_DELIVERY_TARGETS = "deliveryTargets";
    final String KEY_INCLUDED_EVENT_TYPES = "includedEventTypes";
    final String KEY_MESSAGING_GROUP = "messagingGroup";

    String name;
    String eventCode;
    List<DeliveryTarget> deliveryTargets = new ArrayList<>();
    List<NotificationFilter> filters = new ArrayList<>();
    List<EventType> eventTypes = new ArrayList<>();
    int messagingGroup;

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected NotificationSubscription(Parcel in) {
        name = in.readString();
        eventCode = in.readString();
        deliveryTargets = in.createTypedArrayList(DeliveryTarget.CREATOR);
        filters = in.createTypedArrayList(NotificationFilter.CREATOR);
        eventTypes = in.createTypedArrayList(EventType.CREATOR);
        messagingGroup = in.readInt();
    }

    /**
     * Copy constructor
     * */
    public NotificationSubscription(NotificationSubscription notificationSubscription) {
        name = notificationSubscription.getName();
        eventCode = notificationSubscription.getEventCode();
        messagingGroup = notificationSubscription.getMessagingGroup();

        // Delivery targets and event types are copied by reference, so changing a target's enabled
        // state in the copy also changes the source. Filters, by contrast, are cloned.
        if (notificationSubscription.getDeliveryTargets() != null)
            for (DeliveryTarget deliveryTarget: notificationSubscription.getDeliveryTargets())
                deliveryTargets.add(deliveryTarget);

        if (notificationSubscription.getFilters() != null)
            for (NotificationFilter notificationFilter : notificationSubscription.getFilters())
                filters.add(new NotificationFilter(notificationFilter));

        if (notificationSubscription.getEventTypes() != null)
            for (EventType eventType: notificationSubscription.getEventTypes())
                eventTypes.add(eventType);
    }

    public NotificationSubscription(JSONObject jsonObject) {
        name = keyExists(jsonObject, KEY_NAME)? jsonObject.optString(KEY_NAME) : "";
        eventCode = keyExists(jsonObject, KEY_EVENT_CODE)? jsonObject.optString(KEY_EVENT_CODE) : "";
        // -1 marks an absent, null or empty messaging group.
        messagingGroup = keyExists(jsonObject, KEY_MESSAGING_GROUP)? jsonObject.optInt(KEY_MESSAGING_GROUP) : -1;

        // Each list stays empty, never null, when its key is missing.
        if (keyExists(jsonObject, KEY_DELIVERY_TARGETS)) {
            JSONArray deliveryTargetJSONArray = jsonObject.optJSONArray(KEY_DELIVERY_TARGETS);
            for (int i = 0; i < deliveryTargetJSONArray.length(); i++)
                deliveryTargets.add(new DeliveryTarget(deliveryTargetJSONArray.optJSONObject(i)));
        }

        if (keyExists(jsonObject, KEY_FILTERS)) {
            JSONArray notificationFiltersArray = jsonObject.optJSONArray(KEY_FILTERS);
            for (int i = 0; i < notificationFiltersArray.length(); i++)
                filters.add(new NotificationFilter(notificationFiltersArray.optJSONObject(i)));
        }

        if (keyExists(jsonObject, KEY_INCLUDED_EVENT_TYPES)) {
            JSONArray eventTypesArray = jsonObject.optJSONArray(KEY_INCLUDED_EVENT_TYPES);
            for (int i = 0; i < eventTypesArray.length(); i++)
                eventTypes.add(new EventType(eventTypesArray.optJSONObject(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get list of delivery targets associated with this notification subscription
     * @return list of delivery targets
     * */
    public List<DeliveryTarget> getDeliveryTargets() {
        return deliveryTargets;
    }

    /**
     * Get notification subscription event code
     * */
    public String getEventCode() {
        return eventCode;
    }

    /**
     * Get list of event types included in the notification subscription
     * @return list of event types included
     * */
    public List<EventType> getEventTypes() {
        return eventTypes;
    }

    /**
     * Get list of filter associated with this notification subscription
     * @return list of filters
     * */
    public List<NotificationFilter> getFilters() {
        return filters;
    }

    public int getMessagingGroup() {
        return messagingGroup;
    }

    /**
     * Get notification subscription name
     * @return subscription name
     * */
    public String getName() {
        return name;
    }

    /**
     * Utility to test for null and empty JSON key.
     * @return is provided key existe and has not empty value
     * */
    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }

    /**
     * Method to set state of the notification subscription as enabled or disabled.
     */
    public void setEnabled(boolean enabled) {
        // Only disabling has an effect: it switches every filter off. Passing true leaves the
        // filters as they are.
        if (!enabled && filters != null)
            for (NotificationFilter notificationFilter : filters)
                notificationFilter.setEnabled(false);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(eventCode);
        // Must stay in the same order as the Parcel constructor: name, event code, targets,
        // filters, event types, messaging group.
        parcel.writeTypedList(deliveryTargets);
        parcel.writeTypedList(filters);
        parcel.writeTypedList(eventTypes);
        parcel.writeInt(messagingGroup);
    }

    public static final Creator<NotificationSubscription> CREATOR = new Creator<NotificationSubscription>() {
        @Override
        public NotificationSubscription createFromParcel(Parcel parcel) {
            return new NotificationSubscription(parcel);
        }

        @Override
        public NotificationSubscription[] newArray(int i) {
            return new NotificationSubscription[i];
        }
    };
}
