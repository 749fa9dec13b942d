/*
 * Holds an ordered list of site-feedback rows, each a DataSource whose numeric type picks both the
 * layout built in onCreateViewHolder and the branch in onBindViewHolder. Binding copies row fields
 * into the views and hands each holder one of the adapter's listener fields together with the
 * row's id. The public setters wrap a caller's callback so that an edit is first written back into
 * the row model at the reported position and then forwarded. Because bind reads the listener
 * fields at bind time, setters and addOverallRating should run before rows are bound; holders
 * bound earlier keep the old listener until they are rebound.
 */
package com.quanelio.drivewerner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.AndroidUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.location.FeedbackCategory
import com.quanelio.drivewerner.recycler_view.DataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackCommentDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackFreeformDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackHeaderDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackImagesDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackMultipleChoiceDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackMultipleSelectDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackRateDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackTitleDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackViewHolders
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackYesNoDataSource

class LoadsSiteFeedbackRecyclerViewAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val TAG = WLog.makeLogTag(LoadsSiteFeedbackRecyclerViewAdapter::class.java)
    }

    /**
     * Row models in display order; adapter positions index straight into this list, and the
     * listener wrappers below use the reported position to find the model to update.
     */
    private val mDataSource = mutableListOf<DataSource>()


    // ======================================================================================
    // ======================================================================================
    // === Add Item Methods (Creates new sections in list) ==================================
    // ======================================================================================
    // ======================================================================================

    fun addItem(item: DataSource) {
        // Only appends to the list; no notify call is made here, so a list already shown is not
        // refreshed by this alone.
        mDataSource.add(item)
     }

    /**
     * Appends the header row and sets the single overall-rating listener; a second call replaces
     * the earlier listener.
     */
    fun addOverallRating(item: SiteFeedbackHeaderDataSource, function: ((Float) -> Unit)?) {
        addItem(item)
        // The wrapper writes into the captured header item rather than looking it up by position,
        // then forwards the value to the optional caller function.
        onOverallRatingChangeListener = { newVal ->
            item.rating = newVal
            function?.invoke(newVal)
        }

    }



    // ======================================================================================
    // ======================================================================================
    // === Item Access ======================================================================
    // ======================================================================================
    // ======================================================================================

    fun getItem(position: Int): DataSource {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mDataSource[position]
    }


    // ======================================================================================
    // ======================================================================================
    // === Recycler View Calls ==============================================================
    // ======================================================================================
    // ======================================================================================

    override fun getItemCount(): Int {
        // An empty trailing images section is not shown
        val images = mDataSource.lastOrNull() as? SiteFeedbackImagesDataSource
        // True only when the last row is an images section with no URIs; an empty list gives a
        // null cast and so false.
        val subtractImage = images?.imageUris?.isEmpty() == true
        // Example: five rows whose last is an images row with an empty list gives 4, hiding that
        // row; with one image it gives 5.
        return mDataSource.size - if (subtractImage) 1 else 0
    }

    /**
     * The DataSource type code is returned unchanged, so it must be one of the codes that
     * onCreateViewHolder maps (0 to 8).
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type


    /**
     * Each branch casts the holder and the model to the classes that onCreateViewHolder pairs with
     * the same type code, so a model whose type does not match its class fails with a
     * ClassCastException here.
     */
    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // For example, row 3 gets "Row 3-" followed by the type string that
        // SiteFeedbackViewHolders returns for its type.
        h.itemView.contentDescription = "Row $position-${SiteFeedbackViewHolders.getTypeString(mDataSource[position].type)}"

        when (mDataSource[position].type) {
            0 -> {
                h as SiteFeedbackViewHolders.ViewHolderHeader
                val item = mDataSource[position] as SiteFeedbackHeaderDataSource
                h.tvName.text = item.name
                h.tvName.contentDescription = item.name
                h.tvAddress1.text = item.address1
                h.tvAddress1.contentDescription = item.address1
                h.tvAddress2.text = item.address2
                h.tvAddress2.contentDescription = item.address2
                // Null unless addOverallRating was called before this row was bound.
                h.ratingChangeListener = onOverallRatingChangeListener
                h.rbRating.rating = item.rating

                h.rbRating.contentDescription = "Rating"
            }
            2 -> {
                h as SiteFeedbackViewHolders.ViewHolderRating
                val item = mDataSource[position] as SiteFeedbackRateDataSource
                h.tvTitle.text = item.title
                h.tvTitle.contentDescription = item.title
                h.tvDesc.text = item.description
                h.tvDesc.contentDescription = item.description
                // The holder receives the wrapped rating listener and this row's id; the wrapper
                // stores the new rating in the model at the position it is given.
                h.setRatingChangeListener(onRatingChangeListener, item.id)
                h.rbRating.rating = item.rating
                h.rbRating.contentDescription = "Rating"
            }
            1 -> {
                h as SiteFeedbackViewHolders.ViewHolderYesNo
                val item = mDataSource[position] as SiteFeedbackYesNoDataSource
                h.tvTitle.text = item.title
                h.tvTitle.contentDescription = item.title
                h.tvDesc.text = item.description
                h.tvDesc.contentDescription = item.description
                h.rbYes.text = item.yesText
                h.rbYes.contentDescription = item.yesText
                h.rbNo.text = item.noText
                h.rbNo.contentDescription = item.noText
                // Listener is attached before the checked states below are restored.
                h.setOnYesNoChangeListener(onYesNoChangeListener, item.id)
                // Reset both buttons, since a recycled holder keeps its checked state.
                h.rbYes.isChecked = false
                h.rbNo.isChecked = false
                // isYes is nullable: true checks yes, false checks no, and null leaves both
                // buttons cleared.
                when (item.isYes) {
                    true -> h.rbYes.isChecked = true
                    false -> h.rbNo.isChecked = true
                    else -> Unit
                }
                // An empty label hides that answer, so a row can offer a single choice.
                if(item.noText.isEmpty()) h.rbNo.visibility = View.GONE else h.rbNo.visibility = View.VISIBLE
                if(item.yesText.isEmpty()) h.rbYes.visibility = View.GONE else h.rbYes.visibility = View.VISIBLE
            }
            3 -> {
                h as SiteFeedbackViewHolders.ViewHolderComments
                val item = mDataSource[position] as SiteFeedbackCommentDataSource
                // Categories, the stored selection and the wrapped category listener go to the
                // holder together.
                h.setCommentCategories(item.feedbackCategories, item.selectedCategory, onFeedbackCategoryChangeListener)
                h.setOnTouchListener()
                h.setOnFocusChangeListener()
                // Text listener is attached before setText below, so it is in place when the
                // stored comment is put back into the field.
                h.setOnTextChangeListener(onCommentChangeListener)
                h.sCommentCategoryValue.contentDescription = "Feedback Category"
                h.etCommentValue.setText(item.comment)
                h.etCommentValue.contentDescription = "Comment"
            }
            4 -> {
                h as SiteFeedbackViewHolders.ViewHolderTitle
                val item = mDataSource[position] as SiteFeedbackTitleDataSource
                h.tvTitle.text = item.title
                h.tvTitle.contentDescription = item.title
            }
            5 -> {
                h as SiteFeedbackViewHolders.ViewHolderImages
                val item = mDataSource[position] as SiteFeedbackImagesDataSource
                // The holder may be recycled from another images row, so the old image views are
                // dropped before rebuilding.
                h.llImages.removeAllViews()
                item.imageUris.forEachIndexed { index, uri ->
                    val imageView = ImageView(h.llImages.context)
                    imageView.contentDescription = "Image $index"
                    with(Picasso.get().load(uri)) {
                        // Picasso keeps the aspect ratio when one dimension is 0, so images are
                        // scaled to 200 dp high.
                        resize(0, AndroidUtils.convertDpToPixel(200f, h.llImages.context).toInt())
                        into(imageView)
                    }
                    h.llImages.addView(imageView)
                    imageView.setOnClickListener {
                        // The index is looked up at click time; if the same URI appears twice,
                        // both views report the first one's index.
                        item.imageClick?.onClick(item.imageUris.indexOf(uri))
                    }

                }
            }
            7 -> {
                h as SiteFeedbackViewHolders.ViewHolderMultipleSelection
                val item = mDataSource[position] as SiteFeedbackMultipleSelectDataSource
                h.tvTitle.text = item.title
                h.tvTitle.contentDescription = item.title
                h.tvDesc.text = item.description
                h.tvDesc.contentDescription = item.description
                // Checkboxes are rebuilt on every bind so a recycled holder shows this row's
                // choices.
                h.llChoices.removeAllViews()
                item.choices.forEachIndexed { index, s ->
                    val cb = View.inflate(h.llChoices.context, R.layout.view_checkbox, null) as AppCompatCheckBox
                    cb.contentDescription = "Option $index"
                    // Example: row 4, option 2 gets id 402, keeping ids of options in different
                    // rows apart; the tag keeps the plain option index.
                    cb.id = position * 100 + index
                    cb.tag = index
                    // Each option is full width and 48 dp tall.
                    cb.layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, AndroidUtils.convertDpToPixel(48f, cb.context).toInt())
                    cb.text = s
                    h.llChoices.addView(cb)
                    // Stored selections are restored before the change listener is attached, so
                    // restoring them does not write to the model or call the listener.
                    if (item.selectedIdxes.contains(index)) cb.isChecked = true
                    // No wrapper exists for this type, so the model update happens here instead of
                    // in setOnMultipleSelectSelectedListener.
                    cb.setOnCheckedChangeListener { _, isChecked ->
                        val model = mDataSource[h.currentLayoutPosition]
                        (model as SiteFeedbackMultipleSelectDataSource).setSelectedIdx(index, isChecked)

                        // The row id comes from the model captured at bind time, while the
                        // position is read at click time.
                        onMultipleSelectSelectedListener?.invoke(index, isChecked, item.id, h.currentLayoutPosition)
                    }
                }
            }
            6 -> {
                h as SiteFeedbackViewHolders.ViewHolderMultipleChoice
                val item = mDataSource[position] as SiteFeedbackMultipleChoiceDataSource
                h.tvTitle.text = item.title
                h.tvTitle.contentDescription = item.title
                h.tvDesc.text = item.description
                h.tvDesc.contentDescription = item.description
                // The holder is given a null listener while the radio buttons are rebuilt and the
                // stored choice is checked; the real listener is passed only afterwards.
                h.setOnMultipleChoiceSelectedListener(null, item.id)
                h.rgChoices.removeAllViews()
                item.choices.forEachIndexed { index, s ->
                    val rb = View.inflate(h.rgChoices.context, R.layout.view_radio_button, null) as RadioButton
                    rb.contentDescription = "Option $index"
                    // Same id scheme as the checkboxes: row 2, option 1 gets id 201.
                    rb.id = position * 100 + index
                    rb.tag = index
                    rb.layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, AndroidUtils.convertDpToPixel(48f, rb.context).toInt())
                    rb.text = s
                    h.rgChoices.addView(rb)
                    // selectedIdx is compared with each index; a value matching no choice leaves
                    // every button unchecked.
                    if (item.selectedIdx == index) {
                        rb.isChecked = true
                    }
                }
                // Reattached with the wrapped listener, which stores the chosen index in the model
                // before forwarding.
                h.setOnMultipleChoiceSelectedListener(onMultipleChoiceSelectedListener, item.id)
            }
            8 -> {
                h as SiteFeedbackViewHolders.ViewHolderFreeform
                val item = mDataSource[position] as SiteFeedbackFreeformDataSource
                // Listener is set before the stored answer is written into the field.
                h.setOnTextChangeListener(onFreeformChangeListener, item.id)
                h.tvTitle.text = item.title
                h.tvTitle.contentDescription = item.title
                h.tvDesc.text = item.description
                h.tvDesc.contentDescription = item.description

                h.etValue.setText(item.answer)
                h.etValue.contentDescription = "Answer"
            }
        }
    }

    /**
     * Inflates the row layout that matches the type code, attached to the parent later by
     * RecyclerView; an unknown code throws NotImplementedError.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> {
                val v = inflater.inflate(R.layout.row_loads_site_feedback_header, parent, false)
                SiteFeedbackViewHolders.ViewHolderHeader(v)
            }
            2 -> {
                val v = inflater.inflate(R.layout.row_loads_site_feedback_rating, parent, false)
                SiteFeedbackViewHolders.ViewHolderRating(v)
            }
            1 -> {
                val v = inflater.inflate(R.layout.row_loads_site_feedback_yes_no, parent, false)
                SiteFeedbackViewHolders.ViewHolderYesNo(v)
            }
            3 -> {
                val v = inflater.inflate(R.layout.row_loads_site_feedback_comments, parent, false)
                SiteFeedbackViewHolders.ViewHolderComments(v)
            }
            4 -> {
                val v = inflater.inflate(R.layout.row_loads_site_feedback_title, parent, false)
                SiteFeedbackViewHolders.ViewHolderTitle(v)
            }
            5 -> {
                val v = inflater.inflate(R.layout.row_loads_site_feedback_images, parent, false)
                SiteFeedbackViewHolders.ViewHolderImages(v)
            }
            7 -> {
                val v = inflater.inflate(R.layout.row_loads_site_feedback_multiple_selection, parent, false)
                SiteFeedbackViewHolders.ViewHolderMultipleSelection(v)
            }
            6 -> {
                val v = inflater.inflate(R.layout.row_loads_site_feedback_multiple_choice, parent, false)
                SiteFeedbackViewHolders.ViewHolderMultipleChoice(v)
            }
            8 -> {
                val v = inflater.inflate(R.layout.row_loads_site_feedback_freeform, parent, false)
                SiteFeedbackViewHolders.ViewHolderFreeform(v)
            }

            else -> throw NotImplementedError()
        }
    }


    // ======================================================================================
    // ======================================================================================
    // === On Change Listeners ==============================================================
    // ======================================================================================
    // ======================================================================================

    private var onOverallRatingChangeListener: ((Float) -> Unit)? = null
    /**
     * These fields stay null until their setter runs, and onBindViewHolder passes whatever value
     * they hold when a row is bound.
     */
    private var onCommentChangeListener: ((String, Int, Int) -> Unit)? = null
    private var onYesNoChangeListener: ((Boolean, Int, Int) -> Unit)? = null
    private var onFeedbackCategoryChangeListener: ((FeedbackCategory, Int, Int) -> Unit)? = null
    private var onRatingChangeListener: ((Float, Int, Int) -> Unit)? = null
    private var onMultipleChoiceSelectedListener: ((Int, Int, Int) -> Unit)? = null
    private var onMultipleSelectSelectedListener: ((Int, Boolean, Int, Int) -> Unit)? = null
    private var onFreeformChangeListener: ((String, Int, Int) -> Unit)? = null

    /**
     * The wrapper treats the third argument as an index into mDataSource, stores the new comment
     * in that comment model, then forwards all three values to the caller's listener, which may be
     * null.
     */
    fun setOnCommentChangeListener(listener: ((String, Int, Int) -> Unit)?) {
        onCommentChangeListener = { newVal, item, position ->
            val model = mDataSource[position]
            (model as SiteFeedbackCommentDataSource).comment = newVal
            listener?.invoke(newVal, item, position)
        }
    }

    /**
     * Same pattern as comments: the chosen category is saved in the comment model at the given
     * position before the caller is told.
     */
    fun setOnFeedbackCategoryChangeListener(listener: ((FeedbackCategory, Int, Int) -> Unit)?) {
        onFeedbackCategoryChangeListener = { newVal, item, position ->
            val model = mDataSource[position]
            (model as SiteFeedbackCommentDataSource).selectedCategory = newVal
            listener?.invoke(newVal, item, position)
        }
    }

    /**
     * Saves the yes/no answer into the model at the given position, then forwards.
     */
    fun setOnYesNoChangeListener(listener: ((Boolean, Int, Int) -> Unit)?) {
        onYesNoChangeListener = { newVal, item, position ->
            val model = mDataSource[position]
            (model as SiteFeedbackYesNoDataSource).isYes = newVal
            listener?.invoke(newVal, item, position)
        }
    }

    /**
     * Saves the rating into the model at the given position, then forwards.
     */
    fun setOnRatingChangeListener(listener: ((Float, Int, Int) -> Unit)?) {
        onRatingChangeListener = { newVal, item, position ->
            val model = mDataSource[position]
            (model as SiteFeedbackRateDataSource).rating = newVal
            listener?.invoke(newVal, item, position)
        }
    }

    /**
     * Saves the selected index into the model at the given position, then forwards.
     */
    fun setOnMultipleChoiceSelectedListener(listener: ((Int, Int, Int) -> Unit)?) {
        onMultipleChoiceSelectedListener = { newVal, item, position ->
            val model = mDataSource[position]
            (model as SiteFeedbackMultipleChoiceDataSource).selectedIdx = newVal
            listener?.invoke(newVal, item, position)
        }
    }

    fun setOnMultipleSelectSelectedListener(listener: ((Int, Boolean, Int, Int) -> Unit)?) {
        // Stored unwrapped because the checkbox handler in onBindViewHolder already updates the
        // model itself.
        onMultipleSelectSelectedListener = listener
    }

    /**
     * Saves the freeform answer into the model at the given position, then forwards.
     */
    fun setOnFreeformChangeListener(listener: ((String, Int, Int) -> Unit)?) {
        onFreeformChangeListener = { newVal, item, position ->
            val model = mDataSource[position]
            (model as SiteFeedbackFreeformDataSource).answer = newVal
            listener?.invoke(newVal, item, position)
        }
    }

    /**
     * Counts every row, including a trailing empty images row that getItemCount leaves out.
     */
    fun size(): Int = mDataSource.size
}
