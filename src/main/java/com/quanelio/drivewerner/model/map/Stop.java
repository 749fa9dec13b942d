/*
 * Base model for map stops. It holds position, name, type, contact details, an address and
 * optional parking and stall data, and supports Parcelable. Subclasses call the JSON constructor
 * and then overwrite the package-private fields they parse themselves. Ids and stall counts use -1
 * as the unset value. Parceling follows one fixed field order, and id, the stall counts and
 * distance are not carried across it.
 */
package com.quanelio.drivewerner.model.map;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.quanelio.drivewerner.model.orientation.Address;

import java.util.List;

import org.json.JSONObject;

public class Stop implements Parcelable {
    Address address;
    Parking parking;
    /**
     * Only subclasses set a real distance; otherwise it stays 0.0.
     */
    Double distance = 0.0;
    String directions = "";
    String fax = "";
    String brand = "";
    /**
     * The constructors set this and the two stall counts to -1 to mean "not provided".
     */
    Integer id;
    Integer parkingStalls;
    Integer showerStalls;
    String tripPak = "";
    List<String> links;
    String phone;
    String type;
    String name;
    double rating;
    double latitude;
    double longitude;

    /**
     * The address is never set here, so getFormattedName and getAddressFormatted need an instance
     * built from JSON or a parcel.
     */
    public Stop(double latitude, double longitude, String name, double rating, String type) {
        this.id = -1;
        this.parkingStalls = -1;
        this.showerStalls = -1;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.rating = rating;
        this.type = type;
    }

    public Stop(JSONObject element, String type) {
        this.id = -1;
        this.parkingStalls = -1;
        this.showerStalls = -1;
        // optDouble with no default gives NaN when latitude or longitude is missing from the
        // location object.
        this.latitude = element.optJSONObject("location").optDouble("latitude");
        this.longitude = element.optJSONObject("location").optDouble("longitude");
        this.name = element.optString("name");

        JSONObject addressObject = element.optJSONObject("address");
        this.address = new Address(addressObject, "");

        this.phone = element.optString("phone", "");
        // "phone" wins; "phoneVoice" is read only when "phone" is missing or empty.
        if (phone.isEmpty()) this.phone = element.optString("phoneVoice", "");
        // The rating is fixed at 5.0 whatever the JSON contains.
        this.rating = 5.0;
        this.type = type;
        this.tripPak = "";
    }

    /**
     * The -1 values and the 0.0 distance are restored here because writeToParcel does not write
     * them; the reads must follow writeToParcel's order exactly.
     */
    protected Stop(Parcel in) {
        id = -1;
        parkingStalls = -1;
        showerStalls = -1;
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
        phone = in.readString();
        rating = in.readDouble();
        type = in.readString();
        directions = in.readString();
        fax = in.readString();
        brand = in.readString();
        tripPak = in.readString();
        links = in.createStringArrayList();
        address = in.readParcelable(Address.class.getClassLoader());
        parking = in.readParcelable(Parking.class.getClassLoader());
    }

    public static final Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };

    public String getBrand() {
        return brand;
    }

    public String getDirections() {
        return directions;
    }

    public Double getDistance() {
        return distance;
    }

    public String getFax() {
        return fax;
    }

    /**
     * Appends the state when it is non-empty: name "Yard 12" with state "NE" gives "Yard 12, NE";
     * an empty state leaves just the name. Expects a non-null address.
     */
    public String getFormattedName() {
        StringBuilder n = new StringBuilder(this.name);
        if (!address.getState().isEmpty()) {
            n.append(", " + address.getState());
        }
        return n.toString();
    }

    public String getAddressFormatted() {
        return this.address.getAddressFull();
    }

    public Integer getId() {
        return id;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public List<String> getLinks() {
        return links;
    }

    /**
     * Builds a new Location with an empty provider name on each call, holding only latitude and
     * longitude.
     */
    public Location getLocation() {
        Location newLocation = new Location("");
        newLocation.setLatitude(latitude);
        newLocation.setLongitude(longitude);
        return newLocation;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public Parking getParking() {
        return parking;
    }

    public Integer getParkingStalls() {
        return parkingStalls;
    }

    public String getPhone() {
        return phone;
    }

    public double getRating() {
        return rating;
    }

    public Integer getShowerStalls() {
        return showerStalls;
    }

    public String getTitle() {
        return name;
    }

    public String getTripPak() {
        return tripPak;
    }

    public String getType() {
        return type;
    }

    /**
     * Case-insensitive comparison, so type "Gas" matches "gas"; both type and t must be non-null.
     */
    public boolean isType(String t) {
        return type.toLowerCase().equals(t.toLowerCase());
    }

    public Address getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeDouble(rating);
        dest.writeString(type);
        dest.writeString(directions);
        dest.writeString(fax);
        dest.writeString(brand);
        dest.writeString(tripPak);
        dest.writeStringList(links);
        dest.writeParcelable(address, flags);
        dest.writeParcelable(parking, flags);
    }
}
