/*
 * Holds a row view together with its view type and parent.
 */
package com.quanelio.drivewerner.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class RowItemRecyclerViewHolder(
    view: View,
    val type: Int,
    val parent: ViewGroup
) : RecyclerView.ViewHolder(view)
