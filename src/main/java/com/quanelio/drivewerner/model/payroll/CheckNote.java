/*
 * Holds a single pay-check note text that is read from JSON under either of two keys.
 */
package com.quanelio.drivewerner.model.payroll;

import org.json.JSONObject;

public class CheckNote {

    private static final String ATTR_CHECK_NOTE = "checkNote";
    private static final String ATTR_NOTE = "note";

    private String note;

    public CheckNote() {
    }

    public CheckNote(JSONObject jsonObject) {
        // Prefers "note", falls back to "checkNote", and otherwise uses an empty string;
        // {"checkNote":"x"} gives "x", and when both keys are present the "note" value wins.
        this.note = !jsonObject.has(ATTR_NOTE) ? !jsonObject.has(ATTR_CHECK_NOTE) ? ""
                : jsonObject.optString(ATTR_CHECK_NOTE) : jsonObject.optString(ATTR_NOTE);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
