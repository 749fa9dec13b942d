/*
 * Contact record persisted by ORMLite in the contacts table and linked to a UserProfile through
 * the profile_id foreign column. Instances come from three paths: the empty constructor used by
 * the ORM, the JSON constructor that parses a server object, and the Parcel constructor fed by
 * writeToParcel, whose field order it must mirror. contactType classifies the record using the
 * integer codes declared as static fields.
 */
package com.quanelio.drivewerner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * This model represents a contact within the user's list of contacts. It stores the contact's first name last name email
 * address phone number id and emergency contact information.
 */

@DatabaseTable(tableName = "contacts")
public class Contact implements Parcelable {

	/**
	 * JSON keys read by the JSON constructor. The emergency keys are generic names such as name
	 * and number, and they are read from the same object as the contact's own fields.
	 */
	private static final String ATTR_EMAIL_ADDRESS = "emailAddress";

	private static final String ATTR_EMERGENCY_CONTACT_AREA_CODE = "areaCode";

	private static final String ATTR_EMERGENCY_CONTACT_FORMATTED_NUMBER = "formattedNumber";

	private static final String ATTR_EMERGENCY_CONTACT_ID = "emergencyContactId";

	private static final String ATTR_EMERGENCY_CONTACT_INTERNATIONAL_CODE = "internationalCode";

	private static final String ATTR_EMERGENCY_CONTACT_NAME = "name";

	private static final String ATTR_EMERGENCY_CONTACT_NUMBER = "number";

	private static final String ATTR_EMERGENCY_CONTACT_RELATION = "relation";

	private static final String ATTR_EMPLOYEE_NUMBER = "employeeNumber";

	private static final String ATTR_FIRST_NAME = "firstName";

	private static final String ATTR_FLEETMANAGER_FULLNAME = "fullName";

	private static final String ATTR_IDENTITY_ID = "identityId";

	private static final String ATTR_LAST_NAME = "lastName";

	private static final String ATTR_PHONE_NUMBER = "phoneNumber";

	private static final String ATTR_ROLE = "role";

	/**
	 * Public column name that matches the columnName of contactType, usable when building queries
	 * against the contacts table.
	 */
	public static final String CONTACT_TYPE_FIELD_NAME = "contact_type";

	/**
	 * Type codes stored in contactType. UNKNOWN (0) equals the int default, so a contact whose
	 * type is never set reads as unknown.
	 */
	public static int EMERGENCY = 4;

	public static int FLEET_MANAGER = 1;

	/**
	 * Rebuilds a Contact through the protected Parcel constructor; newArray is part of the
	 * Parcelable contract.
	 */
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

		@Override
		public Contact createFromParcel(Parcel parcel) {
			return new Contact(parcel);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}

	};

	/**
	 * Column holding the owning UserProfile's id, named by the userProfile field's annotation.
	 */
	public static final String PROFILE_ID_FIELD_NAME = "profile_id";

	public static int TRAINEE = 2;

	public static int TRAINER = 3;

	// The unknown contact type.
	public static int UNKNOWN = 0;

	/**
	 * Primary key that stays 0 until the ORM assigns it on insert, so a contact built from JSON
	 * has id 0 until it is saved.
	 */
	@DatabaseField(canBeNull = false, generatedId = true)
	private int id;

	@DatabaseField(canBeNull = true)
	private String firstName;

	@DatabaseField(canBeNull = true)
	private String lastName;

	@DatabaseField(canBeNull = true)
	private String emailAddress;

	@DatabaseField(canBeNull = true)
	private String phoneNumber;

	@DatabaseField(canBeNull = true)
	private String employeeNumber;

	@DatabaseField(canBeNull = true)
	private String identityId;

	/**
	 * Holds one of the type codes above. The JSON constructor never sets it, so JSON-built
	 * contacts stay UNKNOWN until setContactType is called.
	 */
	@DatabaseField(canBeNull = true, columnName = CONTACT_TYPE_FIELD_NAME)
	private int contactType;

	/**
	 * Stored as the profile's id; foreignAutoRefresh makes the ORM load the full profile when a
	 * contact is queried. It is not written to the Parcel, so an unparcelled contact has a null
	 * userProfile.
	 */
	@DatabaseField(foreign = true, columnName = PROFILE_ID_FIELD_NAME, foreignAutoRefresh = true)
	private UserProfile userProfile;

	@DatabaseField(canBeNull = true)
	private String emergencyRelation;

	@DatabaseField(canBeNull = true)
	private String emergencyFormattedNumber;

	@DatabaseField(canBeNull = true)
	private String emergencyId;

	@DatabaseField(canBeNull = true)
	private String emergencyInternationalCode;

	@DatabaseField(canBeNull = true)
	private String emergencyNumber;

	@DatabaseField(canBeNull = true)
	private String emergencyAreaCode;

	@DatabaseField(canBeNull = true)
	private String emergencyName;

	/**
	 * No setter exists for role or fleetManagerFullName, so these values come only from JSON, the
	 * Parcel, or the database.
	 */
	@DatabaseField(canBeNull = true)
	private String role;

	@DatabaseField(canBeNull = true)
	private String fleetManagerFullName;

	/**
	 * No-argument constructor that ORMLite uses to instantiate rows read from the table.
	 */
	public Contact() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
	 * the same position in both methods, or every later value shifts into the wrong field.
	 */
	protected Contact(Parcel parcel) {
		super();
		id = parcel.readInt();
		firstName = parcel.readString();
		lastName = parcel.readString();
		emailAddress = parcel.readString();
		phoneNumber = parcel.readString();
		employeeNumber = parcel.readString();
		identityId = parcel.readString();
		contactType = parcel.readInt();
		emergencyRelation = parcel.readString();
		emergencyFormattedNumber = parcel.readString();
		emergencyId = parcel.readString();
		emergencyInternationalCode = parcel.readString();
		emergencyNumber = parcel.readString();
		emergencyAreaCode = parcel.readString();
		emergencyName = parcel.readString();
		role = parcel.readString();
		fleetManagerFullName = parcel.readString();

	}

	/**
	 * A null object leaves every field null. Otherwise the contact's own fields become "" when
	 * their key is missing or JSON null, whereas the emergency fields stay null when their key is
	 * absent.
	 */
	public Contact(JSONObject jsonObject) {

		if (jsonObject != null) {

			// optString on a JSON null yields the text "null", so the has and isNull check maps
			// both an absent key and a null value to "".
			firstName = jsonObject.has(ATTR_FIRST_NAME) && !jsonObject.isNull(ATTR_FIRST_NAME) ? jsonObject.optString(
					ATTR_FIRST_NAME, "") : "";

			lastName = jsonObject.has(ATTR_LAST_NAME) && !jsonObject.isNull(ATTR_LAST_NAME) ? jsonObject.optString(
					ATTR_LAST_NAME, "") : "";

			emailAddress = jsonObject.has(ATTR_EMAIL_ADDRESS) && !jsonObject.isNull(ATTR_EMAIL_ADDRESS) ? jsonObject
					.optString(ATTR_EMAIL_ADDRESS, "") : "";

			phoneNumber = jsonObject.has(ATTR_PHONE_NUMBER) && !jsonObject.isNull(ATTR_PHONE_NUMBER) ? jsonObject
					.optString(ATTR_PHONE_NUMBER, "") : "";

			employeeNumber = jsonObject.has(ATTR_EMPLOYEE_NUMBER) && !jsonObject.isNull(ATTR_EMPLOYEE_NUMBER) ? jsonObject
					.optString(ATTR_EMPLOYEE_NUMBER, "") : "";

			identityId = jsonObject.has(ATTR_IDENTITY_ID) && !jsonObject.isNull(ATTR_IDENTITY_ID) ? jsonObject
					.optString(ATTR_IDENTITY_ID, "") : "";

			role = jsonObject.has(ATTR_ROLE) && !jsonObject.isNull(ATTR_ROLE) ? jsonObject.optString(ATTR_ROLE, "") : "";

			fleetManagerFullName = jsonObject.has(ATTR_FLEETMANAGER_FULLNAME)
					&& !jsonObject.isNull(ATTR_FLEETMANAGER_FULLNAME) ? jsonObject.optString(ATTR_FLEETMANAGER_FULLNAME,
					"") : "";

			// Emergency keys are checked only for presence, and a JSON null comes back from
			// optString as "null", which removeNull turns into "". Example: {"name": null} gives
			// emergencyName "", while a missing name key leaves it null.
			if (jsonObject.has(ATTR_EMERGENCY_CONTACT_NAME)) {
				emergencyName = removeNull(jsonObject.optString(ATTR_EMERGENCY_CONTACT_NAME, ""));
			}

			if (jsonObject.has(ATTR_EMERGENCY_CONTACT_ID)) {
				emergencyId = removeNull(jsonObject.optString(ATTR_EMERGENCY_CONTACT_ID, ""));
			}

			if (jsonObject.has(ATTR_EMERGENCY_CONTACT_INTERNATIONAL_CODE)) {
				emergencyInternationalCode = removeNull(jsonObject.optString(
						ATTR_EMERGENCY_CONTACT_INTERNATIONAL_CODE, ""));
			}

			if (jsonObject.has(ATTR_EMERGENCY_CONTACT_AREA_CODE)) {
				emergencyAreaCode = removeNull(jsonObject.optString(ATTR_EMERGENCY_CONTACT_AREA_CODE, ""));
			}

			if (jsonObject.has(ATTR_EMERGENCY_CONTACT_NUMBER)) {
				emergencyNumber = removeNull(jsonObject.optString(ATTR_EMERGENCY_CONTACT_NUMBER, ""));
			}

			if (jsonObject.has(ATTR_EMERGENCY_CONTACT_RELATION)) {
				emergencyRelation = removeNull(jsonObject.optString(ATTR_EMERGENCY_CONTACT_RELATION, ""));
			}

			if (jsonObject.has(ATTR_EMERGENCY_CONTACT_FORMATTED_NUMBER)) {
				emergencyFormattedNumber = removeNull(jsonObject.optString(ATTR_EMERGENCY_CONTACT_FORMATTED_NUMBER, ""));
			}

		}
	}

	/**
	 * Maps null and the exact text "null" to ""; any other value, including "Null" or " null ", is
	 * returned unchanged.
	 */
	private String removeNull(String value) {
		return value == null || "null".equals(value) ? "" : value;
	}

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public int getContactType() {
		return contactType;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getEmergencyAreaCode() {
		return emergencyAreaCode;
	}

	public String getEmergencyFormattedNumber() {
		return emergencyFormattedNumber;
	}

	public String getEmergencyId() {
		return emergencyId;
	}

	public String getEmergencyInternationalCode() {
		return emergencyInternationalCode;
	}

	public String getEmergencyName() {
		return emergencyName;
	}

	public String getEmergencyNumber() {
		return emergencyNumber;
	}

	public String getEmergencyRelation() {
		return emergencyRelation;
	}

	public String getEmployeeNumber() {
		return employeeNumber;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getFleetManagerFullName() {
		return fleetManagerFullName;
	}

	/**
	 * Returns the value read from the "role" key, whatever contactType this contact has.
	 */
	public String getFleetManagerRole() {
		return role;
	}

	public int getId() {
		return id;
	}

	public String getIdentityId() {
		return identityId;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setEmergencyAreaCode(String emergencyAreaCode) {
		this.emergencyAreaCode = emergencyAreaCode;
	}

	public void setEmergencyFormattedNumber(String emergencyFormattedNumber) {
		this.emergencyFormattedNumber = emergencyFormattedNumber;
	}

	public void setEmergencyId(String emergencyId) {
		this.emergencyId = emergencyId;
	}

	public void setEmergencyInternationalCode(String emergencyInternationalCode) {
		this.emergencyInternationalCode = emergencyInternationalCode;
	}

	public void setEmergencyName(String emergencyName) {
		this.emergencyName = emergencyName;
	}

	public void setEmergencyNumber(String emergencyNumber) {
		this.emergencyNumber = emergencyNumber;
	}

	public void setEmergencyRelation(String emergencyRelation) {
		this.emergencyRelation = emergencyRelation;
	}

	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	/**
	 * Writes 17 values, 2 ints and 15 strings, in the order the Parcel constructor reads them
	 * back. userProfile is not written and flags is unused.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeString(firstName);
		parcel.writeString(lastName);
		parcel.writeString(emailAddress);
		parcel.writeString(phoneNumber);
		parcel.writeString(employeeNumber);
		parcel.writeString(identityId);
		parcel.writeInt(contactType);
		parcel.writeString(emergencyRelation);
		parcel.writeString(emergencyFormattedNumber);
		parcel.writeString(emergencyId);
		parcel.writeString(emergencyInternationalCode);
		parcel.writeString(emergencyNumber);
		parcel.writeString(emergencyAreaCode);
		parcel.writeString(emergencyName);
		parcel.writeString(role);
		parcel.writeString(fleetManagerFullName);
	}
}
