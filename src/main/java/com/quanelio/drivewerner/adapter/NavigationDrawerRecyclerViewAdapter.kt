/*
 * Feeds a RecyclerView with the rows of a navigation drawer: a profile header, clickable entries
 * with an icon, title and optional notification count, and dividers. Items keep their insertion
 * order in an internal list filled by addItem and emptied by clearItems. getItemViewType maps each
 * item's class to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills header and clickable rows. A tap on a clickable row looks up the item at
 * that row's current position and passes it to the listener, if one is set.
 */
package com.quanelio.drivewerner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.uppercase
import com.quanelio.drivewerner.model.navigation_drawer.NavigationDrawerItem
import com.quanelio.drivewerner.model.navigation_drawer.NavigationDrawerItemClickable
import com.quanelio.drivewerner.model.navigation_drawer.NavigationDrawerItemDivider
import com.quanelio.drivewerner.model.navigation_drawer.NavigationDrawerItemHeader
import java.util.Locale

class NavigationDrawerRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While this is null, taps on clickable rows do nothing. It is read at click time, so a
     * listener set after the rows are bound still applies.
     */
    private var navigationDrawerOnClickListener: NavigationDrawerOnClickListener? = null

    /**
     * This is the backing list in display order. RecyclerView positions index straight into it for
     * the count, the view type, binding and clicks.
     */
    private val navigationDrawerItems = ArrayList<NavigationDrawerItem>()

    private fun setupClickableItem(holder: NavigationDrawerClickableViewHolder, navigationDrawerItemClickable: NavigationDrawerItemClickable) {
        // Populate row with view data
        holder.tvNavigationDrawerIcon.setImageResource(navigationDrawerItemClickable.imageId)
        holder.tvNavigationDrawerTitle.text = navigationDrawerItemClickable.title
        holder.tvNavigationDrawerTitle.contentDescription = navigationDrawerItemClickable.title.uppercase()

        // Only show the count when there are notifications
        holder.tvNavigationDrawerNotificationCount.visibility = View.GONE
        // The count is hidden first because holders are reused: a row that showed a count for an
        // earlier item would otherwise keep it. A count of 3 shows "3", while a count of 0 or
        // below leaves the view hidden.
        if (navigationDrawerItemClickable.notificationCount > 0) {
            holder.tvNavigationDrawerNotificationCount.visibility = View.VISIBLE
            holder.tvNavigationDrawerNotificationCount.text = String.format(Locale.getDefault(), "%d", navigationDrawerItemClickable.notificationCount)
        }
    }

    private fun setupHeaderItem(holder: NavigationDrawerHeaderViewHolder, navigationDrawerItemHeader: NavigationDrawerItemHeader) {
        // Populate row data with view information
        holder.tvProfileTitle.text = navigationDrawerItemHeader.fullName
        holder.tvProfileUsername.text = navigationDrawerItemHeader.username
    }

    fun addItem(navigationDrawerItem: NavigationDrawerItem) {
        navigationDrawerItems.add(navigationDrawerItem)
    }

    fun clearItems() {
        navigationDrawerItems.clear()
    }

    override fun getItemCount(): Int {
        return navigationDrawerItems.size
    }

    /**
     * A header maps to 0, a clickable item to 1 and a divider to 2. Any other NavigationDrawerItem
     * subtype also gets 2 and is shown as a divider.
     */
    override fun getItemViewType(position: Int): Int {
        val `object` = navigationDrawerItems[position]

        return if (`object` is NavigationDrawerItemHeader)
            ViewType.HEADER
        else if (`object` is NavigationDrawerItemClickable)
            ViewType.CLICKABLE
        else if (`object` is NavigationDrawerItemDivider)
            ViewType.DIVIDER
        else
            ViewType.DIVIDER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val `object` = navigationDrawerItems[position]

        // A row is bound only when the holder type and the item type match. Divider rows have
        // nothing to fill and stay as inflated.
        if (holder is NavigationDrawerHeaderViewHolder && `object` is NavigationDrawerItemHeader)
            setupHeaderItem(holder, `object`)
        else if (holder is NavigationDrawerClickableViewHolder && `object` is NavigationDrawerItemClickable)
            setupClickableItem(holder, `object`)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Inflate a different view based on the view type
        when (viewType) {
            ViewType.HEADER -> {
                val view = inflater.inflate(R.layout.row_navigation_drawer_header, parent, false)
                return NavigationDrawerHeaderViewHolder(view)
            }
            ViewType.CLICKABLE -> {
                val view = inflater.inflate(R.layout.row_navigation_drawer_clickable, parent, false)
                return NavigationDrawerClickableViewHolder(view)
            }
            ViewType.DIVIDER -> {
                val view = inflater.inflate(R.layout.row_navigation_drawer_divider, parent, false)
                return NavigationDrawerDividerViewHolder(view)
            }
            else -> {
                // This mirrors the fallback in getItemViewType: an unknown view type gets a
                // divider row instead of failing.
                val view = inflater.inflate(R.layout.row_navigation_drawer_divider, parent, false)
                return NavigationDrawerDividerViewHolder(view)
            }
        }
    }

    fun setClickableOnClickListener(navigationDrawerOnClickListener: NavigationDrawerOnClickListener?) {
        this.navigationDrawerOnClickListener = navigationDrawerOnClickListener
    }

    interface NavigationDrawerOnClickListener {
        fun onClick(item: NavigationDrawerItem)
    }

    internal class NavigationDrawerHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvProfileTitle: TextView = itemView.findViewById(R.id.tvNavigationDrawerProfileTitle)
        val tvProfileUsername: TextView = itemView.findViewById(R.id.tvNavigationDrawerProfileUsername)
    }

    /**
     * The class is inner so that onClick can read the adapter's item list and listener.
     */
    internal inner class NavigationDrawerClickableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvNavigationDrawerIcon: ImageView = itemView.findViewById(R.id.ivNavigationDrawerIcon)
        val tvNavigationDrawerTitle: TextView = itemView.findViewById(R.id.tvNavigationDrawerTitle)
        val tvNavigationDrawerNotificationCount: TextView = itemView.findViewById(R.id.tvNavigationDrawerNotificationCount)

        init {
            // The alpha is set once, at creation, so every clickable icon draws at 54% opacity
            // whichever item is later bound.
            this.tvNavigationDrawerIcon.alpha = 0.54f
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // adapterPosition is NO_POSITION (-1) when the row no longer maps to an adapter
            // position. Returning here keeps -1 out of the list index.
            if (position == RecyclerView.NO_POSITION) return
            navigationDrawerOnClickListener?.onClick(navigationDrawerItems[position])
        }
    }

    internal class NavigationDrawerDividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Add more or change default to match view types to layouts
    private interface ViewType {
        /**
         * These values must stay distinct and must match both getItemViewType and
         * onCreateViewHolder.
         */
        companion object {
            const val HEADER = 0
            const val CLICKABLE = 1
            const val DIVIDER = 2
        }
    }

    companion object
}
