/*
 * Minimal holder; row views are looked up by id on each bind.
 */
package com.quanelio.drivewerner.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TrailerInspectionRecyclerViewHolder (itemView: View): RecyclerView.ViewHolder(itemView)
