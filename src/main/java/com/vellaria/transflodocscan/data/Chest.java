/*
 * Holds the app's key/value settings, its registration data and its session state in one
 * process-wide object backed by a private SharedPreferences file. init must run first: it builds
 * the single instance, loads the user and its recipients, picks an active recipient and creates a
 * lasting device id. The nested classes then read through that instance: their key constants embed
 * the authority string, and their getters read the stored values. The static get and put methods
 * check for the instance and pass each call to a private method that works on the preferences
 * under one lock. The user and active recipient stay cached in memory until refreshed.
 */
package com.vellaria.transflodocscan.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.helpers.ConfigHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.data.model.helpers.UserHelper;
import com.vellaria.transflodocscan.data.provider.ProviderHelper;
import com.vellaria.transflodocscan.util.BehaviorHelper;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StringUtils;

import java.util.UUID;

/**
 * Only one instance exists per process; the static methods reach it through sInstance, so nothing
 * here is usable before init.
 */
public class Chest
{
	/**
	 * Private log tag for this class.
	 */
	private static final String TAG = Log.getNormalizedTag(Chest.class);
	
	// ---------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------

	public static class BuildInfo
	{
		public static final String BUILD_DEBUG = "debug";

		public static boolean isDebugBuild()
		{
			return false;
		}
		
		public static String getClientVersion()
		{
			// These values are computed once in the constructor, so they need init to have run and
			// never change during the process.
			return sInstance.mAppVersion;
		}
		
		public static String getDeviceModel()
		{
			return sInstance.mDeviceModel;
		}
		
		public static String getDeviceOsVersion()
		{
			return sInstance.mDeviceOsVersion;
		}
	}

	public static class Constants
	{
		public static final int LIGHTEN = -1;
		public static final int DARKEN = 1;

		public static final String CONTENT_SCHEME = ContentResolver.SCHEME_CONTENT;
		public static final String FILE_SCHEME = ContentResolver.SCHEME_FILE;
		
		public static final String SCANNED_DOCUMENTS = "scanned_documents";
	}
	
	public static class Configs
	{
		/**
		 * Every preference key is prefixed with the authority string and "::" to keep keys apart.
		 * The prefix is read from sInstance when this class is first loaded, so touching any field
		 * here before init fails class initialization.
		 */
		public static final String CAMERA_FLASH_STATE = sInstance.mAuthority+"::camera_flash_state";
		public static final String AUTODETECT_BORDERS = sInstance.mAuthority+"::autodetect_borders";
		
		private static final String USE_EXTERNAL_CAMERA_APP = sInstance.mAuthority+"::use_external_camera_app";

		public static boolean getUseExternalCameraApp()
		{
			// When the key has never been written, the default comes from
			// BehaviorHelper.useExternalCamera().
			return sInstance.getBooleanInstance(USE_EXTERNAL_CAMERA_APP, BehaviorHelper.useExternalCamera());
		}

	}

	public static class ServerUris
	{
		private static final String API_VERSION = "/v3";
		private static final String URI_API = "/api";
		public static final String HOST_DEV = "http://webapp.scanservice-dev.example/svc1.scanservice.example";
		public static final String HOST_PROD = "https://svc.scanservice.example";

		/** The host in system property "drivewerner.scan.url" (a local stand-in), else HOST_PROD. */
		private static String getApiUri()
		{
            return System.getProperty("drivewerner.scan.url", HOST_PROD);
        }

		public static String getServiceUri()
		{

            return getApiUri() + URI_API + API_VERSION;
		}
	}
	
	public static class Extras
	{
		public static final String EXTRA_PHOTO_IMAGE = "photo_image_extra";
		public static final String EXTRA_BITONAL_IMAGE = "bitonal_image_extra";
		public static final String EXTRA_CROPPED_IMAGE = "cropped_image_extra";
		
		public static final String EXTRA_SHARPNESS_IMAGE = "bitonal_sharpness_extra";

		public static final String EXTRA_NOTIFICATION = "notification_extra";

		public static final String EXTRA_FROM_SCAN_PROCESS = "extra_navigate_view";
		// Get order data.
		public static final String EXTRA_BOL_NUMBER = "bol_number";
		public static final String EXTRA_LOAD_NUMBER = "load_id";
		public static final String EXTRA_ZIP_CODE = "zip_code";
		public static final String EXTRA_BATCH_MODEL = "upload_model_extra";
		public static final String EXTRA_THUMB_URI = "thumb_extra";
		public static final String EXTRA_UPLOAD_HELPER = "upload_helper_extra";
		public static final String EXTRA_IS_FIRST = "is_first";
		// Contains instructional page html
		public static final String EXTRA_INSTRUCTIONAL_PAGE_HTML = "extra_instructional_page_html";
		public static final String VALUE_FOR_DOC_SCAN = "doc_scan";
		public static final String VALUE_FOR_PHOTO_SCAN = "photo_scan";

		public static final String HELPER_FOR_PHOTO_SCAN = "helper_photo_scan";

		public static final String EXTRA_FLAG = "some_very_special_flag";

		// Recipient object
		public static final String EXTRA_RECIPIENT_ID = "recipient_id_extra";
		public static final String EXTRA_RECIPIENT_MODEL = "recipient_model_extra";

		public static final String EXTRA_FOR = "uploads_for_extra";

		public static final String EXTRA_CHOSEN_DOCTYPE = "chosen_doctype_extra";

		public static final String EXTRA_CONFIRMATION_NUMBER = "extra_confirmation_number";

	}

	public static class SDKExtras
	{
		public static final String EXTRA_SCAN_NOTIFICATION = "extra_scan_notification";
	}

	public static class SDKConstants
	{
		public static final String APP_ID = "sdk_constant_app_id";
		public static final String LICENSE_KEY = "sdk_constant_license_key";
	}

	public static class RegistrationInfo
	{
		/**
		 * Used in the Basic headers below as the password when no stored password is present.
		 */
		private static final String TEMP_PASSWORD = "x9kt2Uq04ZBSuhqJS+VVWEFD6sKvUkE+UPiDC8g5g5n=";

		// Small set of info which should be stored in shared preferences
		public static final String REGISTRATION_SEND = sInstance.mAuthority+"::registration_was_send";
		/**
		 * Like the Configs keys, these are prefixed with the authority string and "::" at class
		 * load, so this class also needs init first.
		 */
		public static final String EMAIL_CONFIRMED = sInstance.mAuthority+"::email_was_confirmed";
		public static final String EMAIL = sInstance.mAuthority+"::registered_email";
		public static final String PASSWORD = sInstance.mAuthority+"::registered_password";
		public static final String FIRST_NAME = sInstance.mAuthority+"::registered_first_name";
		public static final String LAST_NAME = sInstance.mAuthority+"::registered_last_name";
		public static final String PHONE = sInstance.mAuthority+"::registered_phone";
		private static final String DEVICE_ID = sInstance.mAuthority+"::registered_device_id";
		public static final String DIVISION_ID_ACTIVED = sInstance.mAuthority+"::division_id_actived";

		/**
		 * Stores only the name, email and phone; the password is written on its own through
		 * setPassword, and a null user leaves the preferences untouched.
		 */
		public static void cacheUser(UserHelper user) {
			if (user == null) return;

			putString(FIRST_NAME, user.getFirstName());
			putString(LAST_NAME, user.getLastName());
			putString(EMAIL, user.getEmail());
			putString(PHONE, user.getPhone());
		}

		public static String getAuthorizationHeader()
		{
			String username = sInstance.getStringInstance(EMAIL);
			String enteredPassword = sInstance.getStringInstance(PASSWORD);
			
			// The header is "Basic " plus Base64, without line breaks, of "email:password". For
			// example "a@b" with password "pw" gives "Basic YUBiOnB3"; an empty or missing stored
			// password is replaced by TEMP_PASSWORD.
			return "Basic " + Base64.encodeToString(
					(username + ":" + ((StringUtils.isEmpty(enteredPassword)) ? TEMP_PASSWORD : enteredPassword)).getBytes(),
					Base64.NO_WRAP);
		}

		public static String getBaseAuthorizationHeader()
		{
			String username = sInstance.getStringInstance(EMAIL);

			// Same format as getAuthorizationHeader, but it always uses TEMP_PASSWORD and ignores
			// any stored password.
			return "Basic " + Base64.encodeToString((username + ":" +TEMP_PASSWORD).getBytes(), Base64.NO_WRAP);
		}

		public static String getEmail()
		{
			return sInstance.getStringInstance(EMAIL);
		}
		
		/**
		 * The value is loaded or generated in init and kept only in memory here; it matches the
		 * stored DEVICE_ID entry.
		 */
		public static String getInstanceId()
		{
			return sInstance.mInstanceId;
		}
		
		public static String getPassword() {
			return sInstance.getStringInstance(PASSWORD);
		}
		
		public static String getPhone() {
			return Chest.getString(PHONE);
		}

		public static boolean isEmailConfirmed()
		{
			return Chest.getBoolean(EMAIL_CONFIRMED, false);
		}

		public static UserHelper restoreUser() {
			// A stored password is what counts as being registered; without one no user is built,
			// even if name fields are cached. Any single field may still come back null.
			if (RegistrationInfo.getPassword() == null) return null;

			UserHelper user = new UserHelper();
			user.setFirstName(Chest.getString(FIRST_NAME));
			user.setLastName(Chest.getString(LAST_NAME));
			user.setEmail(Chest.getString(EMAIL));
			user.setPhone(Chest.getString(PHONE));

			return user;
		}

		public static void setPassword(String value) {
			Chest.putString(PASSWORD, value);
		}

		public static void setRegistrationSend(boolean value) {
			Chest.putBoolean(REGISTRATION_SEND, value);
		}

	}

	// ---------------------------------------------------------------
	// Singleton
	// ---------------------------------------------------------------
	
	private static Chest sInstance;
	
	/**
	 * A second call returns at once, so the first context and preferences name win for the life of
	 * the process.
	 */
	public static void init(Context context, String name)
	{
		if (sInstance != null)
		{
			return;
		}
		
		sInstance = new Chest(context, name);
		// sInstance is assigned just above, which getUserHelper needs because it reads and writes
		// sInstance directly. RefreshUserConfig clears mActiveRecipient, so the active recipient
		// can only be chosen after this line.
		sInstance.mUserHelper = getUserHelper(context);
		if (sInstance.mUserHelper != null)
		{
			// A stored non-empty division id takes priority and is looked up among the user's
			// recipients. Otherwise, a user with exactly one recipient gets that one, and its id
			// is saved for later launches. With zero or several recipients and no stored id, none
			// is active.
			if (sInstance.getStringInstance(RegistrationInfo.DIVISION_ID_ACTIVED) != null && !sInstance.getStringInstance(RegistrationInfo.DIVISION_ID_ACTIVED).isEmpty()) {
				sInstance.mActiveRecipient = sInstance.mUserHelper.getRecipient(sInstance.getStringInstance(RegistrationInfo.DIVISION_ID_ACTIVED));
			} else if (sInstance.mUserHelper.getRecipientsCount() == 1){
				sInstance.mActiveRecipient = sInstance.mUserHelper.getRecipients().get(0);
				sInstance.putStringInstance(RegistrationInfo.DIVISION_ID_ACTIVED, sInstance.mActiveRecipient.getRecipientId());
			}
		}
		
		// The id is generated once as an upper-case random UUID and saved, so it stays the same
		// across launches. After clear() removes it, the next init creates a new one.
		sInstance.mInstanceId = sInstance.getStringInstance(RegistrationInfo.DEVICE_ID);
		if (StringUtils.isEmpty(sInstance.mInstanceId))
		{
			sInstance.mInstanceId = UUID.randomUUID().toString().toUpperCase();
			sInstance.putStringInstance(RegistrationInfo.DEVICE_ID, sInstance.mInstanceId);
		}
	}

	// ---------------------------------------------------------------
	// Static interface
	// ---------------------------------------------------------------

	public static boolean clear()
	{
		if (sInstance == null)
		{
			// Each static accessor below makes the same check and raises this error rather than
			// failing later on a null instance.
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.clearInstance();
	}
	
	public static boolean delete(String key)
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.deleteInstance(key);
	}
	
	public static boolean getBoolean(String key, boolean defaultValue)
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.getBooleanInstance(key, defaultValue);
	}
	
	public static float getFloat(String key, float defaultValue)
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.getFloatInstance(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue)
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.getIntInstance(key, defaultValue);
	}

	public static String getString(String key)
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.getStringInstance(key);
	}

	public static String getString(String key, String defaultValue)
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.getStringInstance(key, defaultValue);
	}
	
	public static boolean putBoolean(String key, boolean value)
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.putBooleanInstance(key, value);
	}
	
	public static boolean putInt(String key, int value)
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.putIntInstance(key, value);
	}
	
	public static boolean putString(String key, String value)
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("You must call init(context) first!");
		}
		return sInstance.putStringInstance(key, value);
	}

	// ---------------------------------------------------------------
	// Dynamic implementation
	// ---------------------------------------------------------------

	// members
	private final Object lock = new Object();
	
	private SharedPreferences sharedPreferences = null;

	private String mInstanceId;
	private String mAuthority;
	private UserHelper mUserHelper;

	private String mAppVersion;

	private RecipientHelper mActiveRecipient;

	private String mDeviceModel;
	private String mDeviceOsVersion;

	private Chest(Context context, String name)
	{
		// MODE_PRIVATE keeps the file readable only by this app. The name comes from the first
		// init call.
		sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		mAuthority = context.getString(R.string.config_authority);
		
		mUserHelper = null;
		mActiveRecipient = null;

		// If the package info cannot be found, the version falls back to "1.0" and construction
		// still completes.
		try {
			mAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mAppVersion = "1.0";
		}

		// Spaces are turned into hyphens and the result is lower-cased. For example, manufacturer
		// "Foo Co" and model "X 2" give "android_foo-co_x-2".
		mDeviceModel = "android_"+(Build.MANUFACTURER + "_" + Build.MODEL).replace(" ", "-").toLowerCase();
		// For example, API level 33 gives "android_level.33".
		mDeviceOsVersion = "android_level."+(Build.VERSION.SDK_INT);

		Log.i(TAG, "device model: "+mDeviceModel);
		Log.i(TAG, "device os version: "+mDeviceOsVersion);
	}
	
	private boolean clearInstance()
	{
		synchronized (lock)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// commit writes to storage synchronously and returns whether it succeeded. This
			// removes every key, including the device id and registration data.
			return editor.clear().commit();
		}
	}
	
	private boolean deleteInstance(String key)
	{
		synchronized (lock)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Removing a key that does not exist still commits and is not an error.
			return editor.remove(key).commit();
		}
	}

	private boolean getBooleanInstance(String key, boolean defaultValue)
	{
		synchronized (lock)
		{
			return sharedPreferences.getBoolean(key, defaultValue);
		}
	}
	
	private float getFloatInstance(String key, float defaultValue)
	{
		synchronized (lock)
		{
			return sharedPreferences.getFloat(key, defaultValue);
		}
	}
	
	private int getIntInstance(String key, int defaultValue)
	{
		synchronized (lock)
		{
			return sharedPreferences.getInt(key, defaultValue);
		}
	}

	private String getStringInstance(String key)
	{
		// A missing key returns null, which is why callers such as init test for null or empty.
		return getStringInstance(key, null);
	}
	
	private String getStringInstance(String key, String defaultValue)
	{
		synchronized (lock)
		{
			return sharedPreferences.getString(key, defaultValue);
		}
	}

	private boolean putBooleanInstance(String key, boolean value)
	{
		synchronized (lock)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			return editor.putBoolean(key, value).commit();
		}
	}
	
	private boolean putIntInstance(String key, int value)
	{
		synchronized (lock)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			return editor.putInt(key, value).commit();
		}
	}
	
	private boolean putStringInstance(String key, String value)
	{
		synchronized (lock)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			return editor.putString(key, value).commit();
		}
	}

	public static UserHelper getUserHelper(Context context){
		// The user is loaded lazily on the first call and then served from memory until
		// RefreshUserConfig replaces it. Unlike the accessors above, this does not check that init
		// has run.
		if (sInstance.mUserHelper == null) {
            RefreshUserConfig(context);
		}
		return sInstance.mUserHelper;
	}

    public static void RefreshUserConfig(Context context) {
        // The user is restored through ProviderHelper and the stored config is applied to it
        // before it is cached.
        UserHelper user = ProviderHelper.restoreUser(context);
        ConfigHelper.ApplyConfig(ConfigHelper.ReadConfig(context), user);
        sInstance.mUserHelper = user;
        // The active recipient is cleared because it may belong to the previous user object;
        // getRecipientActived resolves it again.
        sInstance.mActiveRecipient = null;
    }

	public static RecipientHelper getRecipientActived(Context context) {
		// A user with exactly one recipient always gets that recipient, and its id is saved again
		// on each call, whatever id was stored before.
		if (sInstance.mUserHelper != null && sInstance.mUserHelper.getRecipientsCount() == 1) {
			setRecipientActived(sInstance.mUserHelper.getRecipients().get(0));
			sInstance.putStringInstance(RegistrationInfo.DIVISION_ID_ACTIVED, sInstance.mActiveRecipient.getRecipientId());
		} else {
			// With several or no recipients, the stored division id is looked up on the user. The
			// user may be reloaded if none is cached, and the cached active recipient is
			// overwritten with the lookup result.
			setRecipientActived(Chest.getUserHelper(context).getRecipient(Chest.getString(RegistrationInfo.DIVISION_ID_ACTIVED)));
		}
		return sInstance.mActiveRecipient;
	}

	public static void setRecipientActived(RecipientHelper recipientActived) {
		// This only changes memory. Unlike the single-recipient path above, it does not save the
		// recipient's id, so it is not kept across launches.
		sInstance.mActiveRecipient = recipientActived;
	}
}
