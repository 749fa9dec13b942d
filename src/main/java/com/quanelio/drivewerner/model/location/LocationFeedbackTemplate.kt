/*
 * Holds a location feedback template: title, id, picture flag, feedback categories and question
 * templates, kept both as a list and as a map keyed by templateQuestionId. It is built either from
 * JSON, where the map is derived from the list after parsing, or restored from a Parcel.
 * writeToParcel and CREATOR.createFromParcel share one field order: question count and items, map
 * count and key/value pairs, title, id, picture flag, category count and categories. Because both
 * collections are written, the map is restored from the parcel rather than rebuilt.
 */
package com.quanelio.drivewerner.model.location

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.model.BaseModel

import org.json.JSONObject

class LocationFeedbackTemplate(var questionTemplates: MutableList<QuestionTemplate> = mutableListOf(),
                               var questionTemplateMap: MutableMap<Int, QuestionTemplate> = HashMap(),
                               private var title: String = "",
                               private var templateId: Int = 0,
                               private var isPictureEnabled: Boolean = false,
                               var feedbackCategories: MutableList<FeedbackCategory> = mutableListOf()) : BaseModel(), Parcelable {


    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_TEMPLATE_ID = "templateId"
        private const val KEY_IS_PICTURE_ENABLED = "isPictureEnabled"
        private const val KEY_FEEDBACK_CATEGORIES = "feedbackCategories"
        private const val KEY_QUESTION_TEMPLATES = "templateQuestions"

        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationFeedbackTemplate> {
            override fun createFromParcel(parcel: Parcel): LocationFeedbackTemplate {
                // Reads back in exactly the order writeToParcel wrote; a change on either side
                // must be mirrored on the other, or later fields are read from the wrong
                // positions.
                val questionTemplateCount = parcel.readInt()
                val questionTemplateList = ArrayList<QuestionTemplate>(questionTemplateCount)
                for (i in 0 until questionTemplateCount) {
                    questionTemplateList.add(parcel.readParcelable(LocationFeedbackTemplate::class.java.classLoader))
                }
                val questionTemplateMapCount = parcel.readInt()
                // LinkedHashMap keeps the order in which the pairs were written; the map is
                // restored as written, not rebuilt from the list.
                val questionTemplateMap = LinkedHashMap<Int, QuestionTemplate>(questionTemplateMapCount)
                for (i in 0 until questionTemplateMapCount) {
                    questionTemplateMap[parcel.readInt()] = parcel.readParcelable(LocationFeedbackTemplate::class.java.classLoader)
                }
                val title = parcel.readString()
                val templateId = parcel.readInt()
                // The picture flag travels as an int, 1 for true and 0 for false, so any non-zero
                // value reads as true.
                val isPictureEnabled = parcel.readInt() != 0
                val feedbackCategoriesCount = parcel.readInt()
                val categories = ArrayList<FeedbackCategory>(feedbackCategoriesCount)
                for (i in 0 until feedbackCategoriesCount) {
                    // Categories were written inline without a class marker, so they must be read
                    // with FeedbackCategory.CREATOR rather than readParcelable.
                    categories.add(FeedbackCategory.CREATOR.createFromParcel(parcel))
                }
                return LocationFeedbackTemplate(questionTemplateList, questionTemplateMap, title,
                        templateId, isPictureEnabled, categories)
            }

            override fun newArray(size: Int): Array<LocationFeedbackTemplate?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(jsonObject: JSONObject) : this() {
            title = getString(jsonObject, KEY_TITLE)
            templateId = getInt(jsonObject, KEY_TEMPLATE_ID)
            isPictureEnabled = getBoolean(jsonObject, KEY_IS_PICTURE_ENABLED)

            val categoryArray = getJSONArray(jsonObject, KEY_FEEDBACK_CATEGORIES)
            for (ii in 0 until categoryArray.length()) {
                feedbackCategories.add(FeedbackCategory(categoryArray.optJSONObject(ii)))
            }

            val questionArray = getJSONArray(jsonObject, KEY_QUESTION_TEMPLATES)
            for (ii in 0 until questionArray.length()) {
                questionTemplates.add(QuestionTemplate(questionArray.optJSONObject(ii)))
            }
            // Must run after the question list is filled; if it ran earlier, the map would stay
            // empty.
            buildMapFromList()
    }

    private fun buildMapFromList() {
        // Replaces the map instead of adding to it. Templates sharing a templateQuestionId
        // collapse to the last one: two templates with id 5 leave the list at 2 entries and the
        // map at 1.
        questionTemplateMap = HashMap()
        for (template in questionTemplates) {
            questionTemplateMap[template.templateQuestionId] = template
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(questionTemplates.size)
        for (questionTemplate in questionTemplates) {
            parcel.writeParcelable(questionTemplate, flags)
        }

        // The map size is written separately because, with duplicate ids, it can differ from the
        // list size.
        parcel.writeInt(questionTemplateMap.size)
        for ((key,value) in questionTemplateMap) {
            parcel.writeInt(key)
            parcel.writeParcelable(value, flags)
        }

        parcel.writeString(title)
        parcel.writeInt(templateId)
        parcel.writeInt(if (isPictureEnabled) 1 else 0)
        parcel.writeInt(feedbackCategories.size)
        for(category in feedbackCategories) {
            // Written directly with flags 0 and no class marker, which is the layout the reader
            // expects.
            category.writeToParcel(parcel, 0)
        }
    }
}
