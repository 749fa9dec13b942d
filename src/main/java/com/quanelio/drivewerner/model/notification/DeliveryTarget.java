package com.quanelio.drivewerner.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Component class for {@link NotificationSubscription} class provide delivery medium and destination inforamtion.
 */
public class DeliveryTarget implements Parcelable {
    final String KEY_DELIVERY_MEDIUM = "deliveryMedium";
    final String KEY_DELIVERY_DESTINATION = "deliveryDestination";
    final String KEY_IS_ENABLED = "isEnabled";

    String deliveryMedium;
    List<String> deliveryDestination = new ArrayList<>();
    boolean isEnabled;

    protected DeliveryTarget(Parcel in) {
        deliveryMedium = in.readString();
        deliveryDestination = in.createStringArrayList();
        isEnabled = in.readByte() != 0;
    }

    public DeliveryTarget(JSONObject jsonObject) {
        // Missing, null or empty medium becomes "" rather than null.
        deliveryMedium = keyExists(jsonObject, KEY_DELIVERY_MEDIUM)? jsonObject.optString(KEY_DELIVERY_MEDIUM) : "";

        JSONArray jsonArray = keyExists(jsonObject, KEY_DELIVERY_DESTINATION)?
                jsonObject.optJSONArray(KEY_DELIVERY_DESTINATION) : null;

        // A missing destination key leaves the list empty, never null.
        if (jsonArray != null)
            for (int i = 0; i < jsonArray.length(); i++)
                deliveryDestination.add(jsonArray.optString(i));

        // Absent or null counts as disabled.
        isEnabled = keyExists(jsonObject, KEY_IS_ENABLED) && jsonObject.optBoolean(KEY_IS_ENABLED);
    }

    /**
     * Utility to test for null and empty JSON key.
     * @return is provided key existe and has not empty value
     * */
    public boolean keyExists(JSONObject jsonObject, String key) {
        // True only when the key is present, not JSON null, and its string form is non-empty.
        // Non-string values such as false or 0 still count as present.
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get list of destinations
     * @return delivery destination list
     * */
    public List<String> getDeliveryDestination() {
        return deliveryDestination;
    }

    /**
     * Get delivery medium
     * @return delivery medium
     * */
    public String getDeliveryMedium() {
        return deliveryMedium;
    }

    /**
     * Check if notification subscription is currently enabled
     * */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Method to set enabled/disabled state.
     * */
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here must match the Parcel constructor exactly; a reorder on one side
        // corrupts unparcelling.
        parcel.writeString(deliveryMedium);
        parcel.writeStringList(deliveryDestination);
        parcel.writeByte((byte) (isEnabled ? 1 : 0));
    }

    public static final Creator<DeliveryTarget> CREATOR = new Creator<DeliveryTarget>() {
        @Override
        public DeliveryTarget createFromParcel(Parcel parcel) {
            return new DeliveryTarget(parcel);
        }

        @Override
        public DeliveryTarget[] newArray(int i) {
            return new DeliveryTarget[i];
        }
    };
}
