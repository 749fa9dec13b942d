/*
 * Shows a list of profile rows in a RecyclerView, each drawn by one of four holder kinds picked
 * from the item's rowType: a header, a hint, a split phone-number editor, or a label/value pair
 * with an icon. Callers fill the list through clear and addItem. getItemViewType hands each item's
 * rowType to both onCreateViewHolder and onBindViewHolder, so both pick the same holder class. The
 * holders report clicks, text edits and country-code picks through two optional listener
 * properties, keyed by the row's layout position, so the caller can map each edit back to its
 * ProfileItem with getItem.
 */
package com.quanelio.drivewerner.adapter

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.model.ProfileItem
import com.quanelio.drivewerner.model.profile.ProfilePhone

class ProfileInfoChangeRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list: its order is the row order, and each entry's rowType decides which holder
     * draws it.
     */
    private val mProfileItems = ArrayList<ProfileItem>()

    /**
     * Both listeners are read each time an event fires, so they can be set or replaced after
     * holders exist; while one is null its events are dropped.
     */
    var rowListener: OnRowClickListener? = null
    var textChangeListener: OnTextChangeListener? = null

    /**
     * A null view is skipped, which lets onBindViewHolder end with one shared call that only acts
     * for header and hint rows.
     */
    private fun setText(textView: TextView?, value: String) {
        textView?.text = StringUtils.removeNulls(value)
    }

    private fun setIcon(imageView: ImageView?, value: Int) {
        imageView?.setImageResource(value)
    }

    /**
     * Header and hint rows only pick a TextView here and get their label in the last line; phone
     * and pair rows are filled inside their own branch and leave textView null. Setting text on an
     * EditText runs its TextWatcher, so binding itself raises change callbacks to
     * textChangeListener.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = mProfileItems[position]
        val viewType = item.rowType

        var textView: TextView? = null
        when {
            // first header row
            viewType == ProfileItem.ROW_TYPE_FIRST_HEADER -> {
                textView = (viewHolder as ViewHolderHeader).tvLabel
            }
            // hint row
            viewHolder.itemViewType == ProfileItem.ROW_TYPE_HINT -> {
                textView = (viewHolder as ViewHolderHint).tvName
            }
            // phone number row
            viewHolder.itemViewType == 11 -> {
                val viewHolderPhoneNumber = viewHolder as ViewHolderPhoneNumber
                viewHolderPhoneNumber.areaCode.inputType = InputType.TYPE_CLASS_NUMBER
                viewHolderPhoneNumber.phoneNumber.inputType = InputType.TYPE_CLASS_NUMBER
                viewHolderPhoneNumber.areaCode.contentDescription = "PHONE EDITABLE INPUT"
                viewHolderPhoneNumber.phoneNumber.contentDescription = "PHONE EDITABLE INPUT"

                // Only a 10-character value is split: "5551234567" gives area code "555" and
                // number "1234567". Any other length clears both fields.
                if (item.value.length == 10) {
                    setText(viewHolderPhoneNumber.areaCode, item.value.slice(0..2))
                    setText(viewHolderPhoneNumber.phoneNumber, item.value.slice(3..9))
                } else {
                    setText(viewHolderPhoneNumber.areaCode, "")
                    setText(viewHolderPhoneNumber.phoneNumber, "")
                }
                setText(viewHolderPhoneNumber.tvSubValue, item.subtitle)
                setText(viewHolderPhoneNumber.tvLabel, item.label)
                // Index 1 is chosen only when the stored code equals MEXICO's; every other value,
                // empty included, gives index 0, so the order of the country_codes array must
                // match.
                if (item.internationalCode == ProfilePhone.CountryCode.MEXICO.countryCode) {
                    viewHolderPhoneNumber.countryCode.setSelection(1)
                } else {
                    viewHolderPhoneNumber.countryCode.setSelection(0)
                }
            }
            else -> {
                // Any rowType not handled above lands here, email type 12 included, so those rows
                // must use the key/value layout.
                val holder = viewHolder as ViewHolderPair

                setText(holder.tvLabel, item.label)

                setText(holder.etValue, item.value)
                // Both branches run on every bind because holders are recycled: a locked row's
                // secure icon and disabled field would otherwise carry over to an editable row.
                if (item.isEditable.not()) {
                    holder.setEditable(false)
                    setIcon(holder.imageView, R.drawable.ic_action_secure_holo_light)
                } else {
                    holder.setEditable(true)
                    holder.imageView.setImageDrawable(holder.defaultIcon)
                }

                // divider and tvSubValue are only touched when the layout provided them.
                if (holder.tvSubValue != null) {
                    if (item.subtitle.isNotEmpty()) {
                        holder.tvSubValue?.visibility = View.VISIBLE
                        setText(holder.tvSubValue, item.subtitle)
                    } else {
                        holder.tvSubValue?.visibility = View.GONE
                    }
                }
                if (holder.divider != null) {
                    if (item.label.isNotEmpty()) {
                        holder.divider?.visibility = View.VISIBLE
                    } else {
                        // INVISIBLE rather than GONE keeps the divider's space in the layout.
                        holder.divider?.visibility = View.INVISIBLE
                    }
                }

                // email row
                if (holder.itemViewType == 12) {
                    // Holders are pooled per view type, so a holder set up for email here is only
                    // reused for other type-12 rows.
                    holder.etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    holder.etValue.contentDescription = "EMAIL EDITABLE INPUT"
                }
            }
        }
        // Only header and hint rows reach this with a non-null view.
        setText(textView, item.label)
    }

    /**
     * Must map view types the same way as onBindViewHolder's casts; a type routed to a different
     * holder class here would fail the cast there.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // 1: first header, 5: hint, 11: phone number, anything else: key/value pair
        return when (viewType) {
            ProfileItem.ROW_TYPE_FIRST_HEADER -> ViewHolderHeader(
                inflater.inflate(
                    R.layout.row_first_header_generic,
                    viewGroup,
                    false
                )
            )
            ProfileItem.ROW_TYPE_HINT -> ViewHolderHint(inflater.inflate(R.layout.row_profile_info_hint, viewGroup, false))
            11 -> ViewHolderPhoneNumber(inflater.inflate(R.layout.row_profile_phone_number, viewGroup, false))
            else -> ViewHolderPair(inflater.inflate(R.layout.row_key_value_icon, viewGroup, false))
        }
    }

    /**
     * Empties the list without notifying the RecyclerView; the display catches up on the next
     * addItem, which notifies.
     */
    fun clear() {
        mProfileItems.clear()
    }

    /**
     * Each add refreshes the whole list.
     */
    fun addItem(item: ProfileItem) {
        mProfileItems.add(item)
        notifyDataSetChanged()
    }

    fun getItem(position: Int) = mProfileItems[position]

    override fun getItemViewType(position: Int): Int = getItem(position).rowType

    override fun getItemCount() = mProfileItems.size


    private inner class ViewHolderHeader(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val tvLabel: TextView = itemView.findViewById<View>(R.id.tvLabel) as TextView
    }

    inner class ViewHolderHint(rootView: View) : RecyclerView.ViewHolder(rootView) {
        var tvName: TextView = rootView.findViewById<View>(R.id.tvName) as TextView
            private set
    }

    inner class ViewHolderPair internal constructor(rootView: View) : RecyclerView.ViewHolder(rootView) {
        var divider: View? = itemView.findViewById(com.vellaria.transflodocscan.R.id.divider)
            private set
        val tvLabel: TextView = itemView.findViewById<View>(R.id.tvLabel) as TextView
        val etValue: EditText = itemView.findViewById<View>(R.id.etValue) as EditText
        val imageView: ImageView = itemView.findViewById<View>(R.id.imageView) as ImageView
        /**
         * Kept from the inflated layout so an editable row can restore it after a recycled holder
         * showed the secure icon.
         */
        val defaultIcon = imageView.drawable

        init {
            // the end button is looked up but not used further
            val ibEndButton = itemView.findViewById<View>(R.id.ibEndButton) as ImageButton
        }

        var tvSubValue: TextView? = itemView.findViewById<View>(R.id.tvSubValue) as TextView
            private set

        init {
            // Wired once per holder; the callbacks read the listeners and layoutPosition at event
            // time, so they stay correct after rebinding.
            setUpClickListener(etValue)
        }

        private fun setUpClickListener(editText: EditText) {
            editText.setOnClickListener { rowListener?.onItemClick(it, layoutPosition) }
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    textChangeListener?.onTextChange(itemView, editable, layoutPosition)
                }

                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            })
        }

        /**
         * Disabling the EditText locks the value and also stops clicks from reaching rowListener.
         */
        fun setEditable(value: Boolean) {
            etValue.isEnabled = value
        }
    }

    inner class ViewHolderPhoneNumber internal constructor(rootView: View) : RecyclerView.ViewHolder(rootView) {
        init {
            val divider = itemView.findViewById<View>(R.id.divider)
        }

        var countryCode: Spinner = itemView.findViewById(R.id.spinnerCountryCode)
            private set
        val tvLabel: TextView = itemView.findViewById(R.id.tvLabel)
        val areaCode: EditText = itemView.findViewById(R.id.etAreaCode)
        val phoneNumber: EditText = itemView.findViewById(R.id.etPhoneNumber)
        val tvSubValue: TextView = itemView.findViewById(R.id.tvSubValue)

        init {
            // The two flags tell the listener which field changed: the area code sends (true,
            // false), the phone number (false, true).
            setUpClickListener(areaCode, true, false)
            setUpClickListener(phoneNumber, false, true)
            setupSpinner(countryCode.context)
        }

        private fun setUpClickListener(editText: EditText, isAreaCode: Boolean, isPhoneNumber: Boolean) {
            editText.setOnClickListener { rowListener?.onItemClick(it, layoutPosition) }
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    textChangeListener?.let {
                        it.onPhoneNumberChange(itemView, editable, layoutPosition, isAreaCode, isPhoneNumber, editText)
                    }
                }

                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            })
        }

        /**
         * Loads country_codes into the spinner and reports each pick as its index plus the row's
         * layout position; that index is the same one onBindViewHolder sets as 0 or 1, so its
         * setSelection can also reach onCountryCodeChange.
         */
        fun setupSpinner(context: Context) {
            val phoneCodes = ArrayAdapter.createFromResource(
                context,
                R.array.country_codes,
                android.R.layout.simple_spinner_dropdown_item
            )
            phoneCodes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            countryCode.adapter = phoneCodes
            countryCode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    textChangeListener?.onCountryCodeChange(position, layoutPosition)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    interface OnRowClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Every position passed here is the holder's layout position, usable with getItem.
     */
    interface OnTextChangeListener {
        fun onTextChange(view: View, editable: Editable, position: Int)
        fun onPhoneNumberChange(
            view: View,
            editable: Editable,
            position: Int,
            isAreaCode: Boolean,
            isPhoneNumber: Boolean,
            editText: EditText
        )

        fun onCountryCodeChange(selectedIndex: Int, position: Int)
    }

}
