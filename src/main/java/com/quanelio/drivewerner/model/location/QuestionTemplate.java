/*
 * Parses a question template from JSON, giving its ID, title, text, a QuestionType and its answer
 * options, and parcels it. The JSON type string is mapped by getValue, and each element of the
 * options array becomes a QuestionAnswerOption. When parceled, the type travels as its enum
 * ordinal, so the Parcel constructor, writeToParcel and the declaration order of QuestionType must
 * stay in step.
 */
package com.quanelio.drivewerner.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionTemplate extends BaseModel implements Parcelable {

    private static final String KEY_TEMPLATE_QUESTION_ID = "templateQuestionId";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";
    private static final String KEY_QUESTION_TYPE = "questionType";
    private static final String KEY_QUESTION_ANSWER_OPTIONS = "questionAnswerOptions";

    private int templateQuestionId;
    private String title;
    private String text;
    private QuestionType questionType;
    /**
     * Initialized here because the JSON constructor only appends to it; the Parcel constructor
     * replaces it with the list read from the Parcel.
     */
    private List<QuestionAnswerOption> questionAnswerOptions = new ArrayList<>();

    protected QuestionTemplate(Parcel in) {
        templateQuestionId = in.readInt();
        title = in.readString();
        text = in.readString();
        int typeOrdinal = in.readInt();
        // Indexing values() assumes the int was written by writeToParcel from this same enum; a
        // non-negative value outside 0 to 4 would throw ArrayIndexOutOfBoundsException.
        questionType = typeOrdinal < 0 ? null : QuestionType.values()[typeOrdinal];
        questionAnswerOptions = in.createTypedArrayList(QuestionAnswerOption.CREATOR);
    }

    public QuestionTemplate(JSONObject jsonObject) {
        templateQuestionId = getInt(jsonObject, KEY_TEMPLATE_QUESTION_ID);
        title = getString(jsonObject, KEY_TITLE);
        text = getString(jsonObject, KEY_TEXT);
        // An unrecognised type string leaves questionType null instead of failing.
        questionType = getValue(getString(jsonObject, KEY_QUESTION_TYPE));
        JSONArray optionsJsonArray = getJSONArray(jsonObject, KEY_QUESTION_ANSWER_OPTIONS);
        // Options keep array order; a non-object element yields null from optJSONObject, which is
        // passed on to QuestionAnswerOption as is.
        for (int i = 0; i < optionsJsonArray.length(); i++) {
            questionAnswerOptions.add(new QuestionAnswerOption(optionsJsonArray.optJSONObject(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.templateQuestionId);
        dest.writeString(this.title);
        dest.writeString(this.text);
        // Paired with the ordinal read in the Parcel constructor, where -1 stands for no type. The
        // fifth item in both is the typed option list.
        dest.writeInt(this.questionType == null ? -1 : this.questionType.ordinal());
        dest.writeTypedList(this.questionAnswerOptions);
    }

    public static final Creator<QuestionTemplate> CREATOR = new Creator<QuestionTemplate>() {
        @Override
        public QuestionTemplate createFromParcel(Parcel in) {
            return new QuestionTemplate(in);
        }

        @Override
        public QuestionTemplate[] newArray(int size) {
            return new QuestionTemplate[size];
        }
    };

    public List<QuestionAnswerOption> getQuestionAnswerOptions() {
        return questionAnswerOptions;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public int getTemplateQuestionId() {
        return templateQuestionId;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    QuestionType getValue(String key) {
        // Matching ignores case: "YesNo" becomes "yesno" and gives YES_NO, while "Multiple_Choice"
        // matches nothing and gives null. key must be non-null.
        switch (key.toLowerCase()) {
            case "yesno":
                return QuestionType.YES_NO;
            case "range":
                return QuestionType.RANGE;
            case "freeform":
                return QuestionType.FREE_FORM;
            case "multiplechoice":
                return QuestionType.MULTIPLE_CHOICE;
            case "multipleselection":
                return QuestionType.MULTIPLE_SELECTION;
            default:
                return null;
        }
    }

    /**
     * Enum containing all available types of questions available in a {@link QuestionTemplate}.
     */
    public enum QuestionType {
        /**
         * Ordinals are written to Parcels, so the order of these constants is part of the Parcel
         * format; for example, MULTIPLE_CHOICE travels as 3.
         */
        YES_NO, RANGE, FREE_FORM, MULTIPLE_CHOICE, MULTIPLE_SELECTION
    }
}
