/*
 * Pairs an integer question ID with an answer string and parcels the two, int first and then
 * string.
 */
package com.quanelio.drivewerner.model.location;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionAnswer implements Parcelable {

    int templateQuestionId;
    String answerValue;

    /**
     * Stores both values as given; nothing here ties the ID to a template or validates the answer.
     */
    public QuestionAnswer(int templateQuestionId, String answerValue) {
        this.templateQuestionId = templateQuestionId;
        this.answerValue = answerValue;
    }

    /**
     * Must read in writeToParcel's order; swapping the int and string reads would misread the
     * Parcel's contents.
     */
    protected QuestionAnswer(Parcel in) {
        templateQuestionId = in.readInt();
        answerValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.templateQuestionId);
        dest.writeString(this.answerValue);
    }

    public static final Creator<QuestionAnswer> CREATOR = new Creator<QuestionAnswer>() {
        @Override
        public QuestionAnswer createFromParcel(Parcel in) {
            return new QuestionAnswer(in);
        }

        @Override
        public QuestionAnswer[] newArray(int size) {
            return new QuestionAnswer[size];
        }
    };

    public String getAnswerValue() {
        return answerValue;
    }

    public int getTemplateQuestionId() {
        return templateQuestionId;
    }
}
