/*
 * Finds each row's views once and wires its listeners. The adapter calls the set...Listener
 * methods on every bind, and each call replaces the previous wiring, so a recycled holder never
 * reports to an older row. The rating, yes/no, multiple choice and freeform rows capture the
 * question id when wired; the comment row passes its adapter position in both slots. The two text
 * rows keep their TextWatcher so that it can be removed on rebind.
 */
package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.KeyboardHelper
import com.quanelio.drivewerner.model.location.FeedbackCategory

/**
 * View holders of the location feedback list. The listeners report (value, id, adapter position);
 * id is the template question id (the comment row has none and reports its position). Only
 * changes made by the user are reported, and none while the row has no adapter position.
 */
object SiteFeedbackViewHolders {

    /**
     * Readable names for the view type numbers. They match the data sources' getType() values: for
     * example, 2 is a rating row, 4 is a title row and 7 is a multiple selection row. Any number
     * outside 0 to 8 gives an empty string.
     */
    fun getTypeString(type: Int): String {
        return when (type) {
            0 -> "Header"
            1 -> "Yes No"
            2 -> "Rating"
            3 -> "Comments"
            4 -> "Title"
            5 -> "Images"
            6 -> "Multiple Choice"
            7 -> "Multiple Selection"
            8 -> "Freeform"
            else -> ""
        }
    }

    class ViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvAddress1: TextView = itemView.findViewById(R.id.tvAddress1)
        val tvAddress2: TextView = itemView.findViewById(R.id.tvAddress2)
        val rbRating: RatingBar = itemView.findViewById(R.id.rbRating)
        /**
         * Read when the rating changes, not when the holder is built, so the listener can be
         * assigned or replaced on each bind. While it is null, the change is dropped.
         */
        var ratingChangeListener: ((Float) -> Unit)? = null

        init {
            // The fromUser test skips calls caused by code setting the rating during bind, and
            // passes on only drags and taps.
            rbRating.setOnRatingBarChangeListener { _, rating, fromUser ->
                if (fromUser) ratingChangeListener?.invoke(rating)
            }
        }
    }

    class ViewHolderRating(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        val rbRating: RatingBar = itemView.findViewById(R.id.rbRating)

        fun setRatingChangeListener(listener: ((Float, Int, Int) -> Unit)?, id: Int) {
            // The bar holds one listener, so each bind replaces the old one. adapterPosition is
            // read when the event fires, so a row that has moved reports its current position.
            rbRating.setOnRatingBarChangeListener { _, rating, fromUser ->
                if (fromUser && adapterPosition != RecyclerView.NO_POSITION) listener?.invoke(rating, id, adapterPosition)
            }
        }
    }

    class ViewHolderYesNo(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        val rbYes: RadioButton = itemView.findViewById(R.id.rbYes)
        val rbNo: RadioButton = itemView.findViewById(R.id.rbNo)

        fun setOnYesNoChangeListener(listener: ((Boolean, Int, Int) -> Unit)?, id: Int) {
            // Click listeners run only on taps; setChecked called during bind triggers neither
            // branch.
            rbYes.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.invoke(true, id, adapterPosition)
            }
            rbNo.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.invoke(false, id, adapterPosition)
            }
        }
    }

    class ViewHolderComments(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sCommentCategoryValue: Spinner = itemView.findViewById(R.id.sCommentCategoryValue)
        val etCommentValue: EditText = itemView.findViewById(R.id.etCommentValue)
        private var textWatcher: TextWatcher? = null

        fun setCommentCategories(categories: List<FeedbackCategory>, selected: FeedbackCategory?,
                                 listener: ((FeedbackCategory, Int, Int) -> Unit)?) {
            // Detaches the previous binding's listener before the adapter and selection are
            // replaced.
            sCommentCategoryValue.onItemSelectedListener = null
            val adapter = ArrayAdapter(itemView.context, android.R.layout.simple_spinner_item, categories)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            sCommentCategoryValue.adapter = adapter
            // indexOf compares with equals. A null selection, or a category that is not in the
            // list, gives -1, and the spinner keeps its default, the first category.
            val selectedIdx = if (selected != null) categories.indexOf(selected) else -1
            if (selectedIdx >= 0) sCommentCategoryValue.setSelection(selectedIdx)
            sCommentCategoryValue.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                    // The comment row has no question id, so adapterPosition fills both the id
                    // slot and the position slot.
                    if (adapterPosition != RecyclerView.NO_POSITION) listener?.invoke(categories[position], adapterPosition, adapterPosition)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }

        /** Lets a long comment scroll inside the list. */
        fun setOnTouchListener() {
            etCommentValue.setOnTouchListener { v, event ->
                v.parent.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
                false
            }
        }

        /** Hides the keyboard once the comment loses focus. */
        fun setOnFocusChangeListener() {
            etCommentValue.setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) KeyboardHelper.hide(v)
            }
        }

        fun setOnTextChangeListener(listener: ((String, Int, Int) -> Unit)?) {
            // Removes the watcher added by the last bind, so text changes are not reported twice
            // or to an older listener.
            textWatcher?.let { etCommentValue.removeTextChangedListener(it) }
            textWatcher = SimpleWatcher { text ->
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.invoke(text, adapterPosition, adapterPosition)
            }
            // afterTextChanged also fires for text set by code, so filling the field after this
            // call reports that text to the listener.
            etCommentValue.addTextChangedListener(textWatcher)
        }
    }

    class ViewHolderTitle(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    }

    class ViewHolderImages(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llImages: LinearLayout = itemView.findViewById(R.id.llImages)
    }

    class ViewHolderMultipleSelection(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        val llChoices: LinearLayout = itemView.findViewById(R.id.llChoices)
        /**
         * layoutPosition is where the row is drawn right now. It can differ from adapterPosition
         * while adapter updates are pending.
         */
        val currentLayoutPosition: Int
            get() = layoutPosition
    }

    class ViewHolderMultipleChoice(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        val rgChoices: RadioGroup = itemView.findViewById(R.id.rgChoices)

        /** Reports the index (the button's tag) of the checked choice. */
        fun setOnMultipleChoiceSelectedListener(listener: ((Int, Int, Int) -> Unit)?, id: Int) {
            // Also fires when the group is checked by code or cleared. After clearCheck, checkedId
            // is -1, no view is found, and the null test skips the call.
            rgChoices.setOnCheckedChangeListener { group, checkedId ->
                val button = group.findViewById<View>(checkedId)
                if (listener != null && button != null && adapterPosition != RecyclerView.NO_POSITION) {
                    // Every RadioButton in the group must carry an Int tag, its choice index; any
                    // other tag makes this cast throw.
                    listener.invoke(button.tag as Int, id, adapterPosition)
                }
            }
        }
    }

    class ViewHolderFreeform(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        val etValue: EditText = itemView.findViewById(R.id.etValue)
        private var textWatcher: TextWatcher? = null

        fun setOnTextChangeListener(listener: ((String, Int, Int) -> Unit)?, id: Int) {
            // Same replacement as in the comment row: the old watcher goes before the new one is
            // added.
            textWatcher?.let { etValue.removeTextChangedListener(it) }
            textWatcher = SimpleWatcher { text ->
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.invoke(text, id, adapterPosition)
            }
            etValue.addTextChangedListener(textWatcher)
        }
    }

    /**
     * Reduces TextWatcher to a single callback that receives the full text after each edit. A null
     * Editable is passed on as an empty string.
     */
    private class SimpleWatcher(private val onChanged: (String) -> Unit) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            onChanged(s?.toString() ?: "")
        }
    }
}
