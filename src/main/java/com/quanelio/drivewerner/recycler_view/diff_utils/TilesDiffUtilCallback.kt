/*
 * Tells DiffUtil how two snapshots of home tiles differ: tiles are matched by identifier, then a
 * matched pair is checked for changes in the fields the tile shows.
 */
package com.quanelio.drivewerner.recycler_view.diff_utils

import androidx.recyclerview.widget.DiffUtil
import com.quanelio.drivewerner.model.HomeItem

class TilesDiffUtilCallback(private val oldArray: Array<HomeItem>, private val newArray: Array<HomeItem>): DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldArray.size
    }

    override fun getNewListSize(): Int {
        return newArray.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldArray[oldItemPosition].identifier == newArray[newItemPosition].identifier
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldArray[oldItemPosition]
        val newItem = newArray[newItemPosition]
        // DiffUtil only asks this for pairs that areItemsTheSame matched; if only
        // notificationCount goes from 2 to 3, this returns false and the tile is rebound where it
        // is, not moved.
        return oldItem.imageId == newItem.imageId && oldItem.name == newItem.name && oldItem.notificationCount == newItem.notificationCount && oldItem.url == newItem.url
    }
}
