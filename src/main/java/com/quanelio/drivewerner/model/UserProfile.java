/*
 * Holds a user's profile in three forms: it is built from a server JSON object, stored as a
 * database row through ORMLite annotations, and passed between Android components as a Parcelable.
 * The JSON constructor fills scalar fields with empty-string defaults, builds child lists for
 * phones, emails, addresses and contacts, drops blank driver types and permissions, and then picks
 * one fleet manager from the fleet manager list. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, and afterwards points each restored child contact,
 * phone and email back at this profile. Only fields annotated with @DatabaseField become table
 * columns; the lists live only in memory.
 */
package com.quanelio.drivewerner.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanelio.drivewerner.model.orientation.AddressDb;
import com.quanelio.drivewerner.model.profile.LoadAlertSettings;
import com.quanelio.drivewerner.model.profile.ProfileAward;
import com.quanelio.drivewerner.model.profile.ProfileEmail;
import com.quanelio.drivewerner.model.profile.ProfilePhone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "user_profiles")
public class UserProfile implements Parcelable {

    /**
     * Keys looked up in the profile JSON object by the JSON constructor.
     */
    private static final String ATTR_IDENTITY_ID = "identityId";
    private static final String ATTR_EMPLOYEE_NUMBER = "employeeNumber";
    private static final String ATTR_FIRST_NAME = "firstName";
    private static final String ATTR_LAST_NAME = "lastName";
    private static final String ATTR_USER_NAME = "userName";
    private static final String ATTR_PHONES = "phones";
    private static final String ATTR_EMAIL_ADDRESSES = "emailAddresses";
    private static final String ATTR_ADDRESSES = "addresses";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_USERNAME = "user_name"; // Name of user.
    private static final String ATTR_BIRTH_DATE = "birthDate";
    private static final String ATTR_USER_TYPE = "userType";
    private static final String ATTR_PERSON_TYPE = "personType";
    private static final String ATTR_HIRE_DATE = "hireDate";
    private static final String ATTR_TITLE = "title";
    private static final String ATTR_HOME_ZIP_CODE = "homeZipCode";
    private static final String ATTR_TRAINEES = "trainees";
    private static final String ATTR_TRAINERS = "trainers";
    private static final String ATTR_EMERGENCY_CONTACT = "emergencyContacts";
    private static final String ATTR_FLEET_MANAGERS = "fleetManagers";
    public static final String COLUMN_FLEET_MANAGER = "fleet_manager";
    private static final String ATTR_AWARDS = "awards";
    private static final String ATTR_ALERT_SLEEPER = "alertSleeper";
    private static final String ATTR_SUBSCRIPTION_ENABLED = "subscribed";
    private static final String ATTR_ALERT_PHONE_NUMBER = "phone";
    private static final String ATTR_PROFILE_PHOTO_URL = "profilePictureUrl";
    private static final String ATTR_DRIVER_TYPES = "driverTypes";
    private static final String ATTR_PERMISSIONS = "permissions";
    private static final String ATTR_ADDRESS_HOME = "home";
    private static final String ATTR_ADDRESS_COMPANY_PHYSICAL = "companyPhysical";
    private static final String ATTR_ADDRESS_COMPANY_MAILING = "companyMailing";
    private static final String ATTR_ADDRESS_LOGS = "logs";
    private static final String ATTR_ADDRESS_HOME_PAYROLL = "homePayroll";

    /**
     * Column names for the foreign and serialized fields below; public so code outside this class
     * can refer to them in queries.
     */
    public static final String COLUMN_PROFILE_AWARD = "profile_award";
    public static final String COLUMN_DRIVER_TYPES = "driver_types";
    public static final String COLUMN_PERMISSIONS = "permissions";
    public static final String COLUMN_LOAD_ALERT_SETTINGS = "load_alert_settings";

    public static final String COLUMN_PROFILE_PHOTO_URL = "profile_photo_url";

    /**
     * As a foreign field, the column holds only the award row's id; canBeNull lets a profile
     * without awards be stored.
     */
    @DatabaseField(columnName = COLUMN_PROFILE_AWARD, foreign = true, canBeNull = true)
    private ProfileAward award = null;

    /**
     * SERIALIZABLE stores the whole array as one serialized value; the empty-array default also
     * serves as the typed seed passed to toArray in the JSON constructor.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = COLUMN_DRIVER_TYPES)
    private String[] driverTypes = {};

    /**
     * Stored the same way as driverTypes and filled only from the permissions JSON array.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = COLUMN_PERMISSIONS)
    private String[] driverPermissions = {};

    /**
     * Holds the part of the server URL after the first "v2/" marker, or the whole URL when there
     * is no such part, as cut by the JSON constructor.
     */
    @DatabaseField(columnName = COLUMN_PROFILE_PHOTO_URL, canBeNull = true)
    private String profilePhotoUrl;
    /**
     * Kept only in memory with no column, and set only through setProfilePhoto.
     */
    private Bitmap profilePhoto;

    /**
     * Primary key of the table; the JSON constructor defaults it to an empty string when the key
     * is absent, so it is not null on that path.
     */
    @DatabaseField(id = true, canBeNull = false)
    private String identityId;

    @DatabaseField(canBeNull = true)
    private String employeeNumber;

    @DatabaseField(canBeNull = true)
    private String firstName;

    @DatabaseField(canBeNull = true)
    private String lastName;

    @DatabaseField(columnName = COLUMN_NAME_USERNAME, canBeNull = true)
    private String userName;

    @DatabaseField(canBeNull = true)
    private String carrierId;

    @DatabaseField(canBeNull = true)
    private String birthDate;

    /**
     * Read from JSON as an integer position in UserType, but carried through a Parcel by enum
     * name.
     */
    @DatabaseField(canBeNull = true)
    private UserType userType;

    @DatabaseField(canBeNull = true)
    private String personType;

    @DatabaseField(canBeNull = true)
    private String hireDate;

    @DatabaseField(canBeNull = true)
    private String title;

    @DatabaseField(canBeNull = true)
    private String homeZipCode;

    @DatabaseField(columnName = COLUMN_LOAD_ALERT_SETTINGS, canBeNull = true, foreign = true)
    private LoadAlertSettings loadAlertSettings;

    /**
     * The one fleet manager chosen from fleetManagers, stored as a foreign key to its Contact row.
     */
    @DatabaseField(columnName = COLUMN_FLEET_MANAGER, foreign = true, canBeNull = true)
    private Contact fleetManager;

    /**
     * In-memory lists with no columns; each stays null when its JSON key is missing or JSON null.
     */
    private List<Contact> trainees;
    private List<Contact> trainers;
    private List<Contact> emergency;
    private List<ProfilePhone> phones;
    private List<ProfileEmail> emailAddresses;
    private List<Contact> fleetManagers;
    private List<AddressDb> addresses;

    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows.
     */
    public UserProfile() {}

    public UserProfile(JSONObject jsonObject) {
        // optString with an empty default makes a missing key yield "" instead of null for these
        // scalar fields.
        identityId = jsonObject.optString(ATTR_IDENTITY_ID, "");
        employeeNumber = jsonObject.optString(ATTR_EMPLOYEE_NUMBER, "");
        firstName = jsonObject.optString(ATTR_FIRST_NAME, "");
        lastName = jsonObject.optString(ATTR_LAST_NAME, "");
        userName = jsonObject.optString(ATTR_USER_NAME, "");

        // keyExists also accepts an empty array, whose string form is "[]", so an empty phones
        // array gives an empty list while a missing or null key leaves phones null.
        if (keyExists(jsonObject, ATTR_PHONES)) {
            phones = new ArrayList<>();
            JSONArray phonesArray = jsonObject.optJSONArray(ATTR_PHONES);
            for (int i = 0; i < phonesArray.length(); i++) {
                phones.add(new ProfilePhone(phonesArray.optJSONObject(i)));
            }
        }
        if (keyExists(jsonObject, ATTR_EMAIL_ADDRESSES)) {
            emailAddresses = new ArrayList<>();
            JSONArray emailAddressArray = jsonObject.optJSONArray(ATTR_EMAIL_ADDRESSES);
            for (int i = 0; i < emailAddressArray.length(); i++) {
                emailAddresses.add(new ProfileEmail(emailAddressArray.optJSONObject(i)));
            }
        }
        if (keyExists(jsonObject, ATTR_ADDRESSES)) {
            addresses = new ArrayList<>();
            JSONArray addressArray = jsonObject.optJSONArray(ATTR_ADDRESSES);
            for (int i = 0; i < addressArray.length(); i++) {
                addresses.add(new AddressDb(addressArray.optJSONObject(i), ""));
            }
        }

        birthDate = jsonObject.optString(ATTR_BIRTH_DATE, "");
        // The value is a position in UserType's declaration order, for example 1 gives DRIVER; a
        // missing key gives 0, which is UNKNOWN, and only 0 to 7 are valid positions.
        int typePosition = jsonObject.optInt(ATTR_USER_TYPE, 0);
        userType = UserType.values()[typePosition];

        personType = jsonObject.optString(ATTR_PERSON_TYPE, "");
        hireDate = jsonObject.optString(ATTR_HIRE_DATE, "");
        title = jsonObject.optString(ATTR_TITLE, "");
        homeZipCode = jsonObject.optString(ATTR_HOME_ZIP_CODE, "");

        // fleetManagers is parsed only when the key is present and not null; otherwise it stays
        // null and the selection step at the end is skipped.
        if (jsonObject.has(ATTR_FLEET_MANAGERS) && !jsonObject.isNull(ATTR_FLEET_MANAGERS)) {
            fleetManagers = getContactsFromJson(jsonObject, ATTR_FLEET_MANAGERS);
        }

        // Each list comes back null when its key is missing or null, and empty when the array is
        // empty.
        trainees = getContactsFromJson(jsonObject, ATTR_TRAINEES);
        trainers = getContactsFromJson(jsonObject, ATTR_TRAINERS);
        emergency = getContactsFromJson(jsonObject, ATTR_EMERGENCY_CONTACT);

        // Keeps what follows the first "v2/", so "a/v2/b/c" becomes "b/c" and "x/v2/y/v2/z"
        // becomes "y/"; a URL with no marker, or one ending in "v2/" where split drops the
        // trailing empty piece, is kept whole.
        if (keyExists(jsonObject, ATTR_PROFILE_PHOTO_URL)) {
            String tempUrl = jsonObject.optString(ATTR_PROFILE_PHOTO_URL);
            String[] urlList = tempUrl.split("v2/");
            if (urlList.length > 1) {
                profilePhotoUrl = urlList[1];
            } else {
                profilePhotoUrl = tempUrl;
            }
        }

        // optJSONObject returns null when the awards value is not an object, for example a string,
        // and award then stays null.
        if (keyExists(jsonObject, ATTR_AWARDS) &&
                jsonObject.optJSONObject(ATTR_AWARDS) != null) {
            award = new ProfileAward(jsonObject.optJSONObject(ATTR_AWARDS));
        }

        // Blank entries are dropped, so ["A", "", "B"] becomes {"A", "B"}; if the value is not an
        // array, the default empty array is kept.
        if (keyExists(jsonObject, ATTR_DRIVER_TYPES)) {
            ArrayList<String> driverTypesList = new ArrayList<>();
            JSONArray typesArray = jsonObject.optJSONArray(ATTR_DRIVER_TYPES);
            if (typesArray != null) {
                for (int i = 0; i < typesArray.length(); i++) {
                    if (!typesArray.optString(i).isEmpty()) {
                        driverTypesList.add(typesArray.optString(i));
                    }
                }
                // Because the seed array has length zero, toArray allocates a new array sized to
                // the list.
                driverTypes = driverTypesList.toArray(driverTypes);
            }
        }

        if (keyExists(jsonObject, ATTR_PERMISSIONS)) {
            ArrayList<String> permissionsList = new ArrayList<>();
            JSONArray permissionsArray = jsonObject.optJSONArray(ATTR_PERMISSIONS);
            if (permissionsArray != null) {
                for (int i = 0; i < permissionsArray.length(); i++) {
                    if (!permissionsArray.optString(i).isEmpty()) {
                        permissionsList.add(permissionsArray.optString(i));
                    }
                }
                driverPermissions = permissionsList.toArray(driverPermissions);
            }
        }

        // Picks the first contact whose role text contains "Primary"; with no match it falls back
        // to the first entry, so a non-empty list always yields a fleet manager.
        if (fleetManagers != null && fleetManagers.size() > 0) {
            for (Contact fleetManager : fleetManagers) {
                if (fleetManager.getFleetManagerRole().contains("Primary")) {
                    this.fleetManager = fleetManager;
                    break;
                }
            }
            if (fleetManager == null) {
                // Fleet manager doesn't have a primary contact explicitly stated
                // so just grab the first one in the list.
                fleetManager = fleetManagers.get(0);
            }
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field is read from the wrong slot.
     */
    protected UserProfile(Parcel in) {
        identityId = in.readString();
        employeeNumber = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        userName = in.readString();
        carrierId = in.readString();
        birthDate = in.readString();
        // writeToParcel writes "" for a null type, and valueOf("") throws
        // IllegalArgumentException, which is caught here so the type comes back as null.
        try {
            userType = UserType.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            userType = null;
        }
        personType = in.readString();
        hireDate = in.readString();
        title = in.readString();
        homeZipCode = in.readString();
        loadAlertSettings = in.readParcelable(LoadAlertSettings.class.getClassLoader());
        fleetManager = in.readParcelable(Contact.class.getClassLoader());
        award = in.readParcelable(ProfileAward.class.getClassLoader());
        profilePhotoUrl = in.readString();
        trainees = in.createTypedArrayList(Contact.CREATOR);
        trainers = in.createTypedArrayList(Contact.CREATOR);
        emergency = in.createTypedArrayList(Contact.CREATOR);
        phones = in.createTypedArrayList(ProfilePhone.CREATOR);
        emailAddresses = in.createTypedArrayList(ProfileEmail.CREATOR);
        fleetManagers = in.createTypedArrayList(Contact.CREATOR);
        driverTypes = in.createStringArray();

        // Points every restored child back at this new profile instance, skipping lists that came
        // back null.
        if (fleetManager != null) {
            fleetManager.setUserProfile(this);
        }
        if (trainees != null) {
            for (Contact trainee : trainees) {
                trainee.setUserProfile(this);
            }
        }
        if (trainers != null) {
            for (Contact trainer : trainers) {
                trainer.setUserProfile(this);
            }
        }
        if (emergency != null) {
            for (Contact emergencyContact : emergency) {
                emergencyContact.setUserProfile(this);
            }
        }
        if (fleetManagers != null) {
            for (Contact fleetManager : fleetManagers) {
                fleetManager.setUserProfile(this);
            }
        }
        // Phones whose id is empty are not linked back to the profile.
        if (phones != null) {
            for (ProfilePhone phone : phones) {
                if (!phone.getPhoneId().isEmpty()) {
                    phone.setUserProfile(this);
                }
            }
        }
        if (emailAddresses != null) {
            for (ProfileEmail email : emailAddresses) {
                email.setUserProfile(this);
            }
        }
    }

    /**
     * Android requires this static CREATOR to rebuild the object from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    /**
     * The order of writes here fixes the read order in the Parcel constructor; the enum goes by
     * name with "" written for null, and the flags are passed on to each nested writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        parcel.writeString(identityId);
        parcel.writeString(employeeNumber);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(userName);
        parcel.writeString(carrierId);
        parcel.writeString(birthDate);
        parcel.writeString(userType == null ? "" : userType.name());
        parcel.writeString(personType);
        parcel.writeString(hireDate);
        parcel.writeString(title);
        parcel.writeString(homeZipCode);
        parcel.writeParcelable(loadAlertSettings, arg1);
        parcel.writeParcelable(fleetManager, arg1);
        parcel.writeParcelable(award, arg1);
        parcel.writeString(profilePhotoUrl);
        parcel.writeTypedList(trainees);
        parcel.writeTypedList(trainers);
        parcel.writeTypedList(emergency);
        parcel.writeTypedList(phones);
        parcel.writeTypedList(emailAddresses);
        parcel.writeTypedList(fleetManagers);
        parcel.writeStringArray(driverTypes);
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when the key is absent or JSON null, and otherwise one Contact per array
     * element, giving an empty list for an empty array.
     */
    private List<Contact> getContactsFromJson(JSONObject jsonObject, String attrContacts) {
        if (jsonObject.has(attrContacts) && !jsonObject.isNull(attrContacts)) {
            List<Contact> contactList = new ArrayList<>();
            JSONArray contactsArray = jsonObject.optJSONArray(attrContacts);
            for (int i = 0; i < contactsArray.length(); i++) {
                contactList.add(new Contact(contactsArray.optJSONObject(i)));
            }
            return contactList;
        }
        return null;
    }

    /**
     * Treats both Java null and the literal text "null" as empty so display text never shows the
     * word null.
     */
    private String removeNull(String value) {
        if (value == null || "null".equals(value)) {
            return "";
        } else {
            return value;
        }
    }

    public List<AddressDb> getAddresses() {
        return addresses;
    }

    public ProfileAward getAward() {
        return award;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String[] getDriverPermissions() {
        return driverPermissions;
    }

    public String[] getDriverTypes() {
        return driverTypes;
    }

    public List<ProfileEmail> getEmailAddresses() {
        return emailAddresses;
    }

    public List<Contact> getEmergency() {
        return emergency;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Returns the manager picked by the JSON constructor or the value given to setFleetManager.
     */
    public Contact getFleetManager() {
        return fleetManager;
    }

    public List<Contact> getFleetManagers() {
        return fleetManagers;
    }


    /**
     * Joins the first and last names with a space and trims, so first "Ann" with last null gives
     * "Ann", and two missing names give "".
     */
    public String getFullDisplayName() {
        return String.format("%s %s",
                removeNull(firstName), removeNull(lastName)).trim();
    }

    public String getHireDate() {
        return hireDate;
    }

    public String getHomeZipCode() {
        return homeZipCode;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getLastName() {
        return lastName;
    }

    public LoadAlertSettings getLoadAlertSettings() {
        return loadAlertSettings;
    }

    public String getPersonType() {
        return personType;
    }

    public List<ProfilePhone> getPhones() {
        return phones;
    }

    public Bitmap getProfilePhoto() {
        return profilePhoto;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public String getTitle() {
        return title;
    }

    public List<Contact> getTrainees() {
        return trainees;
    }

    public List<Contact> getTrainers() {
        return trainers;
    }

    public String getUserName() {
        return userName;
    }

    public UserType getUserType() {
        return userType;
    }

    /**
     * org.json's isNull is true for both a missing key and an explicit JSON null, so either gives
     * false, as does an empty string value; any other value, including an empty array or object,
     * counts as present.
     */
    public boolean keyExists(JSONObject jsonObject, String key) {
        if (jsonObject.isNull(key)) {
            return false;
        }
        if (jsonObject.optString(key, "").equals("")) {
            return false;
        }
        return true;
    }

    public void setAddresses(List<AddressDb> addresses) {
        this.addresses = addresses;
    }

    public void setAward(ProfileAward award) {
        this.award = award;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setEmailAddresses(List<ProfileEmail> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public void setEmergency(List<Contact> emergency) {
        this.emergency = emergency;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Replaces the chosen manager directly, without consulting fleetManagers.
     */
    public void setFleetManager(Contact fleetManager) {
        this.fleetManager = fleetManager;
    }

    public void setFleetManagers(List<Contact> fleetManagers) {
        this.fleetManagers = fleetManagers;
    }

    public void setHireDate(String hireDate) {
        this.hireDate = hireDate;
    }

    public void setHomeZipCode(String homeZipCode) {
        this.homeZipCode = homeZipCode;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLoadAlertSettings(LoadAlertSettings loadAlertSettings) {
        this.loadAlertSettings = loadAlertSettings;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public void setPhones(List<ProfilePhone> phones) {
        this.phones = phones;
    }

    /**
     * The only way the in-memory bitmap is set.
     */
    public void setProfilePhoto(Bitmap profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrainees(List<Contact> trainees) {
        this.trainees = trainees;
    }

    public void setTrainers(List<Contact> trainers) {
        this.trainers = trainers;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }
}
