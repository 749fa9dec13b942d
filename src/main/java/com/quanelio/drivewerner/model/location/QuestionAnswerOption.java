/*
 * Describes one selectable answer for a question, with an ID, display text and value, built from
 * JSON through BaseModel's getInt and getString helpers and parceled in the order ID, text, value.
 */
package com.quanelio.drivewerner.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.BaseModel;

import org.json.JSONObject;

public class QuestionAnswerOption extends BaseModel implements Parcelable {

    private static final String KEY_QUESTION_ANSWER_OPTION_ID = "questionAnswerOptionId";
    private static final String KEY_TEXT = "text";
    private static final String KEY_VALUE = "value";

    private int questionAnswerOptionId;
    private String text;
    private String value;

    /**
     * Values for missing keys come from BaseModel's helpers, not from this class.
     */
    public QuestionAnswerOption(JSONObject jsonObject) {
        questionAnswerOptionId = getInt(jsonObject, KEY_QUESTION_ANSWER_OPTION_ID);
        text = getString(jsonObject, KEY_TEXT);
        value = getString(jsonObject, KEY_VALUE);
    }

    /**
     * Read order matches writeToParcel exactly; QuestionTemplate restores lists of these through
     * CREATOR, so this layout is also part of the template's Parcel layout.
     */
    protected QuestionAnswerOption(Parcel in) {
        questionAnswerOptionId = in.readInt();
        text = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.questionAnswerOptionId);
        dest.writeString(this.text);
        dest.writeString(this.value);
    }

    public static final Creator<QuestionAnswerOption> CREATOR = new Creator<QuestionAnswerOption>() {
        @Override
        public QuestionAnswerOption createFromParcel(Parcel in) {
            return new QuestionAnswerOption(in);
        }

        @Override
        public QuestionAnswerOption[] newArray(int size) {
            return new QuestionAnswerOption[size];
        }
    };

    public int getQuestionAnswerOptionId() {
        return questionAnswerOptionId;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
