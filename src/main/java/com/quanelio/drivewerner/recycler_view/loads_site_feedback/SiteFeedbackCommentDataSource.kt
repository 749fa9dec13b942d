/*
 * Holds the category list, the chosen category and the comment text for one feedback list row, and
 * writes them to a Parcel and rebuilds them in the same field order.
 */
package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.location.FeedbackCategory
import com.quanelio.drivewerner.recycler_view.DataSource

class SiteFeedbackCommentDataSource(val feedbackCategories: List<FeedbackCategory>,
                                    var selectedCategory: FeedbackCategory?,
                                    var comment: String) : DataSource(), Parcelable {
    /**
     * The data sources in this package each return a different fixed type value: 0, 3, 5, 6 and 8.
     */
    override fun getType() = 3

    /**
     * Reads in the order writeToParcel writes: a count, that many categories, a 0/1 flag, the
     * selected category only when the flag is nonzero, then the comment.
     */
    constructor(parcel: Parcel) : this(mutableListOf<FeedbackCategory>().apply {
        for(i in 0 until parcel.readInt()){
            add(FeedbackCategory.CREATOR.createFromParcel(parcel) as FeedbackCategory)

        }
    }, if(parcel.readInt() != 0) FeedbackCategory.CREATOR.createFromParcel(parcel) as FeedbackCategory else null,
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(feedbackCategories.size)
        for(category in feedbackCategories) {
            category.writeToParcel(parcel, 0)
        }
        val category = selectedCategory
        // Nothing is written for a null selection, so the flag tells the reader whether a category
        // follows; with two categories and no selection the parcel holds 2, the two categories, 0,
        // then the comment.
        if(category != null) {
            parcel.writeInt(1)
            category.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }

        parcel.writeString(comment)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SiteFeedbackCommentDataSource> {
        override fun createFromParcel(parcel: Parcel): SiteFeedbackCommentDataSource {
            return SiteFeedbackCommentDataSource(parcel)
        }

        override fun newArray(size: Int): Array<SiteFeedbackCommentDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
