package com.quanelio.drivewerner.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.BaseActivity
import com.quanelio.drivewerner.fragment.inspection.InspectionImagesFragment
import com.quanelio.drivewerner.fragment.inspection.InspectionTaskSummaryViewModel
import com.quanelio.drivewerner.helper.AndroidUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.model.inspection.InspectionSection
import com.quanelio.drivewerner.model.inspection.InspectionSectionTask
import com.quanelio.drivewerner.model.inspection.Media
import com.quanelio.drivewerner.model.inspection.ui.HeaderUIModel
import com.quanelio.drivewerner.model.inspection.ui.TwoTextUIModel
import com.quanelio.drivewerner.model.inspection.ui.TwoTextVerticalUIModel
import com.quanelio.drivewerner.view.MultiStateView

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

class TrailerInspectionRecyclerViewAdapter(
    tasksIn: ArrayList<Any>, contextIn: Context
): RecyclerView.Adapter<TrailerInspectionRecyclerViewHolder>() {

    /**
     * Holds the caller's list by reference, not a copy, so changes made by the caller show up here
     * once the adapter is notified.
     */
    private var tasks: ArrayList<Any> = tasksIn
    private var context: Context = contextIn

    /**
     * The numbers here must match those returned by getItemViewType; any other number gets an
     * empty placeholder View.
     */
    private fun buildView(viewType: Int, inflater: LayoutInflater, parent: ViewGroup): View {
        return when(viewType) {
            0 -> inflater.inflate(R.layout.row_inspection_section, parent, false)
            1 -> inflater.inflate(R.layout.row_inspection_section_task, parent, false)
            2 -> inflater.inflate(R.layout.row_header_generic, parent, false)
            3 -> inflater.inflate(R.layout.row_left_right_generic, parent, false)
            4 -> inflater.inflate(R.layout.row_inspection_task_summary, parent, false)
            5 -> inflater.inflate(R.layout.row_two_textview_vertical, parent, false)
            else -> View(context)
        }
    }

    private fun inflateImages(view: View, task: InspectionSectionTask) {
        // Rows are recycled and the help toggle can re-run this, so old thumbnails are cleared
        // first; otherwise each bind or expand would append duplicates.
        view.findViewById<LinearLayout>(R.id.llImages).removeAllViews()

        for (media: Media in task.media) {
            val logViewLayout: LayoutInflater = LayoutInflater.from(view.findViewById<LinearLayout>(R.id.llImages).context)
            val imageView: ImageView = logViewLayout.inflate(R.layout.image_view, null) as ImageView

            // Each thumbnail is resized to 48dp square, with 8dp rounded corners and a 4dp margin,
            // converted to pixels for this view's display.
            val imageDimensionPx: Int = AndroidUtils.convertDpToPixel(48F, view.context).toInt()
            val imageBorderRadiusPx: Int = AndroidUtils.convertDpToPixel(8F, view.context).toInt()
            val imageBorderMarginPx: Int = AndroidUtils.convertDpToPixel(4F, view.context).toInt()
            Picasso.with(view.findViewById<LinearLayout>(R.id.llImages).context).load(media.thumbnailUrl)
                .resize(imageDimensionPx, imageDimensionPx)
                .transform(RoundedCornersTransformation(imageBorderRadiusPx, imageBorderMarginPx))
                .into(imageView)

            // Opens the image viewer at this media's position. indexOf returns the first equal
            // entry, so duplicate media open at the first match.
            imageView.setOnClickListener {
                (ViewUtils.getActivity(view.context) as BaseActivity).run {
                    FragmentUtils.getInstance().pushFragmentWithAnimation(
                        this.supportFragmentManager, R.id.contentPane, this.getCurrentFragment(),
                        InspectionImagesFragment.newInstance(task.media, task.media.indexOf(media)),
                        intArrayOf(R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out,
                            R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out))
                }
            }

            view.findViewById<LinearLayout>(R.id.llImages).addView(imageView)
        }
    }

    private fun setupHeaderView(holder1: TrailerInspectionRecyclerViewHolder, item: Any) {
        val header: HeaderUIModel = item as HeaderUIModel

        holder1.itemView.findViewById<TextView>(R.id.tvLabel).text = header.title
    }

    private fun setupInspectionSectionTaskView(holder: TrailerInspectionRecyclerViewHolder, task: InspectionSectionTask) {
        // General Info
        holder.itemView.findViewById<TextView>(R.id.tvPosition).text = task.position.toString()
        holder.itemView.findViewById<TextView>(R.id.tvName).text = task.name

        // Specific View
        var isHelpTextExpanded = task.isHelpTextExpanded
        // The listener is replaced on every bind, so it always toggles the task currently bound to
        // this row.
        holder.itemView.findViewById<ImageView>(R.id.ivQuestion).setOnClickListener {
            task.isHelpTextExpanded = !isHelpTextExpanded
            isHelpTextExpanded = !isHelpTextExpanded

            holder.itemView.findViewById<TextView>(R.id.tvHelpText).visibility = if (isHelpTextExpanded) { View.VISIBLE } else { View.GONE }
            holder.itemView.findViewById<LinearLayout>(R.id.llImages).visibility = if (isHelpTextExpanded) { View.VISIBLE } else { View.GONE }

            // Thumbnails are built only on expand and rebuilt on every expand. Collapsing hides
            // them without removing them.
            if (task.media != null && isHelpTextExpanded == true) {
                inflateImages(holder.itemView, task)
            }
        }

        // Visibility and images are set on every bind so recycled rows do not keep another task's
        // expanded state.
        holder.itemView.findViewById<LinearLayout>(R.id.llImages).visibility = if (isHelpTextExpanded) { View.VISIBLE } else { View.GONE }

        if (task.media != null && isHelpTextExpanded == true) {
            inflateImages(holder.itemView, task)
        }

        holder.itemView.findViewById<TextView>(R.id.tvHelpText).text = task.helpTextBulleted
        holder.itemView.findViewById<TextView>(R.id.tvHelpText).visibility = if (isHelpTextExpanded) { View.VISIBLE } else { View.GONE }

        // Replaced per bind so state changes reach the task now bound to this row, not the one it
        // previously showed.
        holder.itemView.findViewById<MultiStateView>(R.id.vMultiState).setOnChangeListener(task.multiStateChangeListener)
        holder.itemView.findViewById<MultiStateView>(R.id.vMultiState).setSelectedState(task.multiStateType)
    }

    private fun setupInspectionSectionView(holder: TrailerInspectionRecyclerViewHolder, item: Any) {
        val section: InspectionSection = item as InspectionSection
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = section.title
    }

    private fun setupInspectionTaskSummaryView(holder: TrailerInspectionRecyclerViewHolder, item: Any) {
        val inspectionTaskSummary: InspectionTaskSummaryViewModel = item as InspectionTaskSummaryViewModel

        holder.itemView.findViewById<TextView>(R.id.tvOkCount).text = inspectionTaskSummary.okCount.toString()
        holder.itemView.findViewById<TextView>(R.id.tvIssueCount).text = inspectionTaskSummary.issueCount.toString()

        // The divider and skipped block are hidden when nothing was skipped. The count text is
        // still filled in.
        val isSkipVisible: Boolean = inspectionTaskSummary.skippedCount != 0

        holder.itemView.findViewById<View>(R.id.rowInspectionTaskSummaryDividerView).visibility = if (isSkipVisible) { View.VISIBLE } else { View.GONE }
        holder.itemView.findViewById<LinearLayout>(R.id.llSkippedInfo).visibility = if (isSkipVisible) { View.VISIBLE } else { View.GONE }
        holder.itemView.findViewById<TextView>(R.id.tvSkippedCount).text = inspectionTaskSummary.skippedCount.toString()
    }

    private fun setupTwoTextVerticalView(holder: TrailerInspectionRecyclerViewHolder, item: Any) {
        val viewModel = item as TwoTextVerticalUIModel

        holder.itemView.findViewById<TextView>(R.id.rowTwoTextViewVerticalNameTextView).text = viewModel.name
        holder.itemView.findViewById<TextView>(R.id.rowTwoTextViewVerticalValueTextView).text = viewModel.value
    }

    private fun setupTwoTextView(holder: TrailerInspectionRecyclerViewHolder, item: Any) {
        val twoText = item as TwoTextUIModel

        holder.itemView.findViewById<TextView>(R.id.tvLeft).text = twoText.name
        holder.itemView.findViewById<TextView>(R.id.tvRight).text = twoText.value
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    /**
     * Each number must match a layout case in buildView. Items of any other type report 0 and so
     * get the section row layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item: Any = tasks[position]
        return when (item) {
            is InspectionSectionTask -> 1
            is InspectionSection -> 0
            is HeaderUIModel -> 2
            is TwoTextUIModel -> 3
            is InspectionTaskSummaryViewModel -> 4
            is TwoTextVerticalUIModel -> 5
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: TrailerInspectionRecyclerViewHolder, position: Int) {
        val item: Any = tasks[position]
        // Items with no matching branch are left unbound and keep whatever the recycled view
        // showed.
        when (item) {
            is InspectionSectionTask -> {
                setupInspectionSectionTaskView(holder, item)
            }
            is InspectionSection -> {
                setupInspectionSectionView(holder, item)
            }
            is HeaderUIModel -> {
                setupHeaderView(holder, item)
            }
            is TwoTextUIModel -> {
                setupTwoTextView(holder, item)
            }
            is InspectionTaskSummaryViewModel -> {
                setupInspectionTaskSummaryView(holder, item)
            }
            is TwoTextVerticalUIModel -> {
                setupTwoTextVerticalView(holder, item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailerInspectionRecyclerViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = buildView(viewType, inflater, parent)
        return TrailerInspectionRecyclerViewHolder(view)
    }

    companion object
}
