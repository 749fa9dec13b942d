/*
 * Holds the list of image URIs for the feedback photo row and writes it to a Parcel as a count
 * followed by each URI; the click callback stays in memory only.
 */
package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.recycler_view.DataSource

class SiteFeedbackImagesDataSource(val imageUris: List<Uri>) : DataSource(), Parcelable {
    override fun getType() = 5

    /**
     * The count read first bounds the loop, so a parcel written with three URIs gives back a list
     * of three; this class's loader is passed so Uri can be resolved when reading.
     */
    constructor(parcel: Parcel) : this(mutableListOf<Uri>().apply {
        for(i in 0 until parcel.readInt()) {
            val uri = parcel.readParcelable<Uri>(SiteFeedbackImagesDataSource::class.java.classLoader)
            add(uri)
        }
    }) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imageUris.size)
        for(imageUri in imageUris) {
            parcel.writeParcelable(imageUri, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SiteFeedbackImagesDataSource> {
        override fun createFromParcel(parcel: Parcel): SiteFeedbackImagesDataSource {
            return SiteFeedbackImagesDataSource(parcel)
        }

        override fun newArray(size: Int): Array<SiteFeedbackImagesDataSource?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Not written to the Parcel, so a restored instance starts with null.
     */
    var imageClick: ImageClick? = null

    /**
     * Callback type held in imageClick; it carries only an Int position.
     */
    interface ImageClick{
        fun onClick(position: Int)
    }

}
