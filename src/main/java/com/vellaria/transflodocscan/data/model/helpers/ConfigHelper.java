/*
 * Stores the app's JSON configuration in private internal storage and merges its recipient entries
 * into a user. ReadConfig opens the file, joins its lines with convertStreamToString, parses them
 * through JsonHandler into a ConfigWrapper and returns the wrapped ConfigModel. SaveConfig
 * overwrites the same file with a caller-supplied string. Both are static synchronized, so they
 * lock the class and a read never interleaves with a write. ApplyConfig turns the config's
 * recipients into RecipientHelper objects and installs them as the user's full recipient list.
 */
package com.vellaria.transflodocscan.data.model.helpers;

import android.content.Context;

import com.vellaria.transflodocscan.data.model.configs.ConfigModel;
import com.vellaria.transflodocscan.data.model.configs.ConfigWrapper;
import com.vellaria.transflodocscan.data.model.recipients.RecipientConfigModel;
import com.vellaria.transflodocscan.processor.json.JsonHandler;
import com.vellaria.transflodocscan.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ConfigHelper {

	public static final String CONFIG_PATH = "config.json";

	/**
	 * Rebuilds the user's recipient list in config order. An id the user already has updates that
	 * helper and sets the flag false, while an unknown id gets a new helper with the flag true.
	 * Recipients the config omits are dropped, because the list is replaced wholesale. A null user
	 * does nothing, and config must be non-null.
	 */
	public static void ApplyConfig(ConfigModel config, UserHelper user_object) {
		RecipientHelper recipient_helper;
		boolean is_registered;
		List<RecipientHelper> recipientList = new ArrayList<RecipientHelper>();

		if (user_object == null) {
			return;
		}

		for (RecipientConfigModel recipient_config : config.getRecipients()) {
			recipient_helper = user_object.getRecipient(recipient_config.getRecipientId());

			if (recipient_helper != null) {
				recipient_helper.append(recipient_config);
				is_registered = false;
			} else {
				recipient_helper = new RecipientHelper(recipient_config.getRecipientId());
				recipient_helper.append(recipient_config);
				is_registered = true;
			}

			recipient_helper.setRemoteRegistered(is_registered);
			recipientList.add(recipient_helper);
		}

		user_object.setRecipients(recipientList);
	}

	public static synchronized ConfigModel ReadConfig(Context context) {
		ConfigModel config = new ConfigModel();
		FileInputStream fis;
		String response;
		ConfigWrapper wrapper;

		try {
			// A missing file throws here and is caught below, so the fresh ConfigModel created
			// above is returned.
			fis = context.openFileInput(CONFIG_PATH);
			response = convertStreamToString(fis);
			fis.close();
			wrapper = new JsonHandler<ConfigWrapper>().fromJsonString(response, ConfigWrapper.class);
			config = wrapper.getConfig();
		} catch (Exception e) {
			Log.e(e.getMessage(), "");
		}

		return config;
	}

	public static synchronized void SaveConfig(Context context, String data) {
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;

		try {
			try {
				// MODE_PRIVATE replaces any existing file content rather than appending.
				fos = context.openFileOutput(CONFIG_PATH, Context.MODE_PRIVATE);
				if (fos != null) {
					writer = new OutputStreamWriter(fos);
					writer.write(data);
					writer.flush();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (writer != null) {
					writer.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * readLine drops line terminators, so lines are joined with no separator: "a\nb" becomes "ab".
	 * The stream it was given is closed before returning.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }
}
