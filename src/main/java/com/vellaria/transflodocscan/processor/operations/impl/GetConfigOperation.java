/*
 * Fetches the configuration from the server, stores the raw text, and saves the behavior section
 * parsed from it. It then reloads the user config, caches the user model and removes stored
 * remote-registered recipients that the new config no longer lists. Only the steps after the
 * behavior save are wrapped, so any failure there, of any type, is reported as the external
 * storage error code.
 */
package com.vellaria.transflodocscan.processor.operations.impl;

import android.content.Context;

import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.configs.ConfigWrapper;
import com.vellaria.transflodocscan.data.model.helpers.ConfigHelper;
import com.vellaria.transflodocscan.data.provider.ProviderHelper;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.json.JsonHandler;
import com.vellaria.transflodocscan.processor.net.TransFloApi;
import com.vellaria.transflodocscan.processor.operations.Operation;
import com.vellaria.transflodocscan.util.BehaviorHelper;
import com.vellaria.transflodocscan.util.Log;

import java.util.List;

public class GetConfigOperation extends Operation<Boolean> {

    private static final String TAG = Log.getNormalizedTag(GetConfigOperation.class);

    public GetConfigOperation(Context context) {
        super(context);
    }

    @Override
    protected Boolean doWork() throws JustThrowable {
        String configData = TransFloApi.getConfig(mContext);

        ConfigHelper.SaveConfig(mContext, configData);  // keep the raw config

        // Parsing comes after the raw save. Any exception from parsing or persisting behaviors is
        // outside the try below, so it is not mapped to the storage error code.
        BehaviorHelper.persistBehaviors(new JsonHandler<ConfigWrapper>().fromJsonString(configData, ConfigWrapper.class)
                .getConfig().getBehavior()); // preserve behavior data
        try {
            // The order matters: the user config is refreshed first, so the cached model and the
            // recipient check both see the new data.
            Chest.RefreshUserConfig(mContext);
            ProviderHelper.cacheModel(mContext, Chest.getUserHelper(mContext));
            ManageRemoteRegisteredRecipients();
        } catch (Throwable t) {
            t.printStackTrace();
            throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
        }

        return true;

    }

    /**
     * Deletes stored remote-registered recipients that the current user config no longer contains.
     */
    private void ManageRemoteRegisteredRecipients() throws JustThrowable {
        List<String> recipientsRemoteRegistered = ProviderHelper.restoreRecipientsRemoteRegistered(mContext);
        if (recipientsRemoteRegistered.size() > 0) {
            for (String name : recipientsRemoteRegistered) {
                // The user helper is fetched again for each name, and a name is deleted only when
                // the refreshed config returns no recipient for it.
                if (Chest.getUserHelper(mContext).getRecipient(name) == null) {
                    ProviderHelper.deleteRecipient(mContext, name);
                }
            }
        }
    }
}
