/*
 * Holds the result of a version check read from a JSON object: a validity flag plus two link hrefs
 * nested under "_links", one to get a token and one to upgrade. All parsing goes through the
 * getBoolean, getJSONObject and getString helpers inherited from BaseModel.
 */
package com.quanelio.drivewerner.model;

import org.json.JSONObject;

public class VersionStatus extends BaseModel {

    private static final String ATTR_VALID = "valid";

    private static final String ATTR_LINKS = "_links";
    private static final String ATTR_HREF = "href";

    private static final String ATTR_GET_TOKEN = "getToken";
    private static final String ATTR_UPGRADE = "upgrade";

    private boolean status;

    private String upgradeLink;

    private String getTokenLink;

    /**
     * With no server reply the status defaults to valid and both links stay null.
     */
    public VersionStatus() {
        status = true;
    }

    public VersionStatus(JSONObject object) {
        status = getBoolean(object, ATTR_VALID);
        // The links object is fetched once and reused for both nested href lookups.
        JSONObject linksObject = getJSONObject(object, ATTR_LINKS);

        JSONObject getTokenObject = getJSONObject(linksObject, ATTR_GET_TOKEN);
        getTokenLink = getString(getTokenObject, ATTR_HREF);

        JSONObject upgradeObject = getJSONObject(linksObject, ATTR_UPGRADE);
        upgradeLink = getString(upgradeObject, ATTR_HREF);
    }

    public String getGetTokenLink() {
        return getTokenLink;
    }

    public boolean getStatus() {
        return status;
    }

    public String getUpgradeLink() {
        return upgradeLink;
    }

    public void setGetTokenLink(String getTokenLink) {
        this.getTokenLink = getTokenLink;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setUpgradeLink(String upgradeLink) {
        this.upgradeLink = upgradeLink;
    }
}
