/*
 * Shows a feedback form for one stop location of a trip, built from a question template, and posts
 * the driver's answers with an overall rating, an optional category and a comment.
 * populateSiteFeedback fills the recycler adapter with a header row, one row per question through
 * addQuestion, and a comment row. It also registers listeners that write each change into
 * answerMap, overallRating, selectedCategory or comment, and most of them then call
 * updateSaveButton to re-evaluate the send controls. Both send controls post the gathered state
 * through LocationHelper; on success done is set and a dialog pops the fragment off the back
 * stack. The form state is written in onSaveInstanceState and read back in onCreate, so rows
 * rebuilt in onViewCreated show earlier answers, and the pending request is cancelled on pause and
 * stop.
 */
package com.quanelio.drivewerner.fragment.loads

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.LoadsSiteFeedbackRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.trackers.LocationFeedbackTracker
import com.quanelio.drivewerner.model.loads.StopLocation
import com.quanelio.drivewerner.model.location.FeedbackCategory
import com.quanelio.drivewerner.model.location.LocationFeedbackTemplate
import com.quanelio.drivewerner.model.location.QuestionAnswer
import com.quanelio.drivewerner.model.location.QuestionTemplate
import com.quanelio.drivewerner.network.api.location.LocationFeedbackResultRequest
import com.quanelio.drivewerner.network.helper.LocationHelper
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackCommentDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackFreeformDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackHeaderDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackMultipleChoiceDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackMultipleSelectDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackRateDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackTitleDataSource
import com.quanelio.drivewerner.recycler_view.loads_site_feedback.SiteFeedbackYesNoDataSource

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

class LoadsLocationFeedbackFragment : BaseFragment {

    /**
     * Set by newInstance or restored in onCreate; it supplies the question rows, the option values
     * used by the listeners and the feedback categories.
     */
    private lateinit var locationFeedbackTemplate: LocationFeedbackTemplate
    internal var selectedCategory: FeedbackCategory? = null
    internal lateinit var stopLocation: StopLocation
    internal var tripId: String? = null
    internal var overallRating: Float = 0.toFloat()
    internal var comment: String = ""
    internal var locationFeedbackResultRequest: LocationFeedbackResultRequest? = null
    /**
     * Becomes true only after a successful post; it survives recreation so initViews can show the
     * success dialog again.
     */
    internal var done: Boolean = false

    /**
     * Answers keyed by templateQuestionId, the same identifier each row reports back to its
     * listener. Entries are removed when an answer is cleared, so any entry present normally holds
     * a non-empty value, which updateSaveButton relies on.
     */
    internal var answerMap = HashMap<Int, QuestionAnswer>()

    private lateinit var mAdapter: LoadsSiteFeedbackRecyclerViewAdapter

    private lateinit var recyclerView: RecyclerView
    private lateinit var ibSend: ImageButton

    /**
     * Holds the camera output Uri between launching the camera and onActivityResult, which reads
     * it back for camera results.
     */
    private var imageUri: Uri? = null
    private var imageUris: ArrayList<Uri> = ArrayList()
    /**
     * Request code that lets onActivityResult tell camera results from gallery results.
     */
    private val CODE_CAMERA = 1
    private val onClickNewPhoto = View.OnClickListener { view ->
        val intent = Intent()
        // Specify we want a camera intent
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        // Get the file Uri
        imageUri = outputMediaFileUri
        // Tell the intent where to send the output
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // Launches only when some app can handle the capture intent; otherwise the user gets an
        // alert and imageUri keeps the new target Uri unused.
        if (IntentHelper.canHandleIntent(mActivity, intent)) {
            startActivityForResult(intent, CODE_CAMERA)
        } else {
            AlertDialogUtils.showAlertMessage("Your device can't handle this action.",
                    mActivity)
        }
    }

    private val CODE_GALLERY = 2
    /**
     * Opens a picker for any image type; the chosen Uri arrives as the result's data in
     * onActivityResult.
     */
    private val onClickScanDocument = View.OnClickListener { view ->
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        if (IntentHelper.canHandleIntent(mActivity, intent)) {
            startActivityForResult(intent, CODE_GALLERY)
        } else {
            AlertDialogUtils.showAlertMessage("Your device can't handle this action.",
                    mActivity)
        }
    }

    /**
     * No-argument constructor so the framework can recreate the fragment; the fields normally set
     * by newInstance then come from the saved state in onCreate.
     */
    constructor(): super() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores only on recreation; on first creation the values set by newInstance are kept.
        if (savedInstanceState != null) {
            done = savedInstanceState.getBoolean("done")
            tripId = savedInstanceState
                    .getString("trip_id")
            // A missing parcel falls back to a template built from an empty JSON object rather
            // than leaving the lateinit field unset.
            locationFeedbackTemplate = savedInstanceState
                    .getParcelable("location_feedback_template")
                    ?: LocationFeedbackTemplate(JSONObject())
            stopLocation = savedInstanceState
                    .getParcelable("stop_location")
                    ?: StopLocation(JSONObject())
            overallRating = savedInstanceState.getFloat("overall_rating")
            // Defaults to an empty comment when the key is absent, matching the field's initial
            // value.
            comment = savedInstanceState.getString("comment", "")
            imageUris = savedInstanceState
                    .getParcelableArrayList("image_uris")
                    ?: ArrayList<Uri>()

            // Restores answers so addQuestion can pre-select each row from its stored value.
            answerMap = savedInstanceState
                    .getSerializable("answer_map") as HashMap<Int, QuestionAnswer>
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater
                .inflate(R.layout.fragment_loads_location_feedback, container, false)

        setupToolbar(view, "Location Feedback", R.drawable.ic_cross_ffffff)
        setupNavigationContentDescription(getString(R.string.cancel))

        return view
    }

    /**
     * Records the cancel event before the base class does its normal back handling.
     */
    override fun handleBack(): Boolean {
        LocationFeedbackTracker.instance.trackLocationFeedbackCanceled()
        return super.handleBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The order matters: the recycler and its rows are built first, and ibSend must be assigned
     * before updateSaveButton runs, since that method reads the lateinit field.
     */
    fun initViews(view: View) {
        setupToolbar(view, "Location Feedback", R.drawable.ic_cross_ffffff)
        setupNavigationContentDescription(getString(R.string.cancel))
        setupRecyclerView(view)
        populateSiteFeedback()

        // The toolbar's right-hand button is reused as a send control with a paper-airplane icon.
        ibSend = requireView().findViewById(R.id.ib_right)
        ibSend.setImageResource(R.drawable.ic_paper_airplane)
        ibSend.contentDescription = getString(R.string.send)

        // After a successful post followed by recreation, the success dialog is shown again so the
        // user can leave the form.
        if (done) {
            showSuccessDialog()
        }
        addFeedbackClickListener(ibSend)
        val button: Button = requireView().findViewById(R.id.button_send)
        addFeedbackClickListener(button)
        updateSaveButton()
    }

    private fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerview)
        // Hides the soft keyboard whenever the list is touched; returning false leaves the touch
        // to the recycler for scrolling and row input.
        recyclerView.setOnTouchListener(View.OnTouchListener { v, event ->
            ViewUtils.hideSoftKeyboard(mActivity)
            false
        })

        val layoutManager = LinearLayoutManager(mActivity)
        recyclerView.setLayoutManager(layoutManager)

        mAdapter = LoadsSiteFeedbackRecyclerViewAdapter()
        recyclerView.adapter = mAdapter
    }

    private fun populateSiteFeedback() {
        // Rows are added only to an empty adapter, so the form is not built twice.
        if (mAdapter.size() <= 0) {
            // The header gets the current overallRating, so a restored rating is shown instead of
            // zero.
            val dataSource = SiteFeedbackHeaderDataSource(stopLocation.locationName,
                    stopLocation.address.addressLines,
                    stopLocation.address.cityState,
                    overallRating)
            // Changes to the overall rating update the field and re-evaluate the send controls.
            mAdapter.addOverallRating(
                    dataSource, { cRating ->
                overallRating = cRating
                updateSaveButton()
            })

            val questionTemplates = locationFeedbackTemplate.questionTemplates
            // Without questions, neither the section title nor the per-question listeners are
            // added; only the header and comment rows appear.
            if (questionTemplates.isNotEmpty()) {
                mAdapter.addItem(SiteFeedbackTitleDataSource("Specific Questions"))

                for (questionTemplate in questionTemplates) {
                    addQuestion(questionTemplate)
                }

                // A yes/no answer stores the value of option 0 for yes and option 1 for no, or an
                // empty string when that option is missing. For example, unchecking stores the
                // value at index 1 under the question's identifier.
                mAdapter.setOnYesNoChangeListener(
                        { checked, identifier, position ->
                            val questionTemplate = locationFeedbackTemplate
                                    .questionTemplateMap[identifier]
                            val yesValue = questionTemplate
                                    ?.questionAnswerOptions?.getOrNull(0)?.value ?: ""
                            val noValue = questionTemplate
                                    ?.questionAnswerOptions?.getOrNull(1)?.value ?: ""
                            answerMap[identifier] = QuestionAnswer(identifier, if (checked) yesValue else noValue)
                            updateSaveButton()
                        })

                // A positive rating is stored as its string form, so 4.5 becomes "4.5". A rating
                // of 0 removes the entry, so a cleared rating stops counting towards enabling
                // send.
                mAdapter.setOnRatingChangeListener(
                        { rating, identifier, position ->
                            if (rating > 0) {
                                answerMap[identifier] = QuestionAnswer(identifier, rating.toString())
                            } else if (answerMap.containsKey(identifier)) {
                                answerMap.remove(identifier)
                            }
                            updateSaveButton()
                        })

                // Non-empty text is stored as typed; emptied text removes the entry rather than
                // storing an empty string.
                mAdapter.setOnFreeformChangeListener(
                        { freeformText, identifier, position ->
                            if (freeformText.isNotEmpty()) {
                                answerMap[identifier] = QuestionAnswer(identifier, freeformText)
                            } else if (answerMap.containsKey(identifier)) {
                                answerMap.remove(identifier)
                            }
                            updateSaveButton()
                        })

                // The listener reports the index of the chosen option, which is mapped to that
                // option's value; an index with no matching option stores an empty string.
                mAdapter.setOnMultipleChoiceSelectedListener(
                        { selectedAnswerValue, identifier, position ->
                            val questionTemplate = locationFeedbackTemplate
                                    .questionTemplateMap[identifier]
                            val rValue = questionTemplate
                                    ?.questionAnswerOptions?.getOrNull(selectedAnswerValue)?.value
                                    ?: ""
                            answerMap[identifier] = QuestionAnswer(identifier, rValue)
                            updateSaveButton()
                        })

                // Multiple selection is kept as one comma-joined string of option values, rebuilt
                // on every toggle from the previous stored string.
                mAdapter.setOnMultipleSelectSelectedListener(
                        { answerSelected, answerChecked, identifier, position ->
                            val questionTemplate = locationFeedbackTemplate
                                    .questionTemplateMap[identifier]
                            val prevAnswer = answerMap[identifier]
                            val answerValue = prevAnswer?.answerValue ?: ""
                            val answers = if (answerValue.isEmpty()) {
                                ArrayList<String>()
                            } else {
                                // Splitting and dropping trailing empty pieces turns "A,B," into
                                // [A, B], so a trailing comma does not produce an empty entry.
                                ArrayList(answerValue.split(",")
                                        .dropLastWhile({ it.isEmpty() }))
                            }
                            val value = questionTemplate
                                    ?.questionAnswerOptions?.getOrNull(answerSelected)?.value ?: ""
                            // Checking appends the option's value and unchecking removes its first
                            // occurrence. For example, with "A,B" stored, checking C gives
                            // "A,B,C", and then unchecking A gives "B,C".
                            if (answerChecked) {
                                answers.add(value)
                            } else {
                                answers.remove(value)
                            }

                            // When the last selection is unchecked, the entry is removed, so an
                            // empty string is never stored.
                            if (answers.size > 0) {
                                answerMap[identifier] = QuestionAnswer(identifier, TextUtils.join(",", answers))
                            } else if (answerMap.containsKey(identifier)) {
                                answerMap.remove(identifier)
                            }
                            updateSaveButton()
                        })
            }

            mAdapter.addItem(SiteFeedbackTitleDataSource("Comments"))

            // The comment row gets the template's categories plus the current category and
            // comment, so restored values show up.
            mAdapter.addItem(SiteFeedbackCommentDataSource(
                    locationFeedbackTemplate.feedbackCategories, selectedCategory, comment))
            // Picking a category only records it; it does not re-evaluate the send controls,
            // because the enable rule does not look at the category.
            mAdapter.setOnFeedbackCategoryChangeListener({ feedbackCategory, position, itemType ->
                selectedCategory = feedbackCategory
            })

            // The lambda parameter shadows the field, so the assignment needs the qualified this
            // to reach the fragment's comment.
            mAdapter.setOnCommentChangeListener({ comment, position, itemType ->
                this@LoadsLocationFeedbackFragment.comment = comment
                updateSaveButton()
            })

            // A full refresh after all the rows have been added.
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Builds one row for a question and pre-fills it from answerMap, so answers typed before
     * recreation reappear.
     */
    private fun addQuestion(questionTemplate: QuestionTemplate) {
        val templateQuestionId = questionTemplate.templateQuestionId
        // A placeholder with id -1 and an empty value stands for "not answered yet"; every branch
        // checks answerValue for emptiness before using it.
        val answer = answerMap[templateQuestionId] ?: QuestionAnswer(-1, "")
        val questionType = questionTemplate.questionType
        // A question with no type gets no row at all.
        if (questionType != null) {
            when (questionType) {
                QuestionTemplate.QuestionType.YES_NO -> {
                    val questionAnswerOptions = questionTemplate.questionAnswerOptions
                    var yesText = ""
                    var noText = ""
                    var rYes: String? = ""
                    // The elvis operator binds tighter than >=, so this reads as (size or 0) >= 2.
                    // With fewer than two options, the texts and rYes stay empty.
                    if (questionAnswerOptions?.size ?: 0 >= 2) {
                        yesText = questionAnswerOptions!![0].text
                        rYes = questionAnswerOptions[0].value
                        noText = questionAnswerOptions[1].text
                    }
                    // null means neither choice is shown selected; otherwise yes is selected only
                    // when the stored value equals the first option's value.
                    var yesChecked: Boolean? = null
                    if (!StringUtils.isNullOrEmpty(answer.answerValue)) {
                        yesChecked = answer.answerValue == rYes
                    }
                    mAdapter.addItem(
                            SiteFeedbackYesNoDataSource(questionTemplate.title, questionTemplate.text,
                                    yesText, noText, yesChecked, questionTemplate.templateQuestionId))
                }
                QuestionTemplate.QuestionType.MULTIPLE_CHOICE -> {
                    val options = ArrayList<String>()
                    // -1 means no option is selected; otherwise it is the index of the option
                    // whose value equals the stored answer.
                    var prevRating = -1
                    val answerOptions = questionTemplate.questionAnswerOptions
                    if (answerOptions != null) {
                        for (j in answerOptions.indices) {
                            val questionAnswerOption = answerOptions[j]
                            options.add(questionAnswerOption.text)

                            if (!StringUtils.isNullOrEmpty(answer.answerValue)
                                    && answer.answerValue == questionAnswerOption.value) {
                                prevRating = j
                            }
                        }
                    }
                    mAdapter.addItem(SiteFeedbackMultipleChoiceDataSource(
                            questionTemplate.title, questionTemplate.text, options, prevRating,
                            questionTemplate.templateQuestionId))
                }
                QuestionTemplate.QuestionType.MULTIPLE_SELECTION -> {
                    val options = ArrayList<String>()
                    val checkedOptions = ArrayList<Int>()
                    val answerOptions = questionTemplate.questionAnswerOptions
                    if (answerOptions != null) {
                        for (j in answerOptions.indices) {
                            val questionAnswerOption = answerOptions[j]
                            options.add(questionAnswerOption.text)
                            // An option is shown checked when its value is one of the entries in
                            // the stored comma-joined string.
                            if (!StringUtils.isNullOrEmpty(answer.answerValue)
                                    && answer.answerValue.split(",").contains(
                                            questionAnswerOption.value!!)) {
                                checkedOptions.add(j)
                            }
                        }
                    }
                    mAdapter.addItem(
                            SiteFeedbackMultipleSelectDataSource(
                                    questionTemplate.title, questionTemplate.text, options,
                                    checkedOptions, questionTemplate.templateQuestionId))
                }
                QuestionTemplate.QuestionType.RANGE -> {
                    // A missing or unparsable answer leaves the row at 0; a stored "3.0" shows as
                    // 3.
                    var rating = 0f
                    if (!StringUtils.isNullOrEmpty(answer.answerValue)) {
                        try {
                            rating = java.lang.Float.parseFloat(answer.answerValue)
                        } catch (e: NumberFormatException) {
                            WLog.e(TAG, "Couldn't parse cRating")
                        }

                    }
                    mAdapter.addItem(
                            SiteFeedbackRateDataSource(
                                    questionTemplate.title, questionTemplate.text, rating,
                                    questionTemplate.templateQuestionId))
                }
                QuestionTemplate.QuestionType.FREE_FORM -> mAdapter.addItem(
                        SiteFeedbackFreeformDataSource(
                                questionTemplate.title, questionTemplate.text,
                                if (!StringUtils.isNullOrEmpty(answer.answerValue)) answer.answerValue else "",
                                questionTemplate.templateQuestionId))
            }
        }
    }

    private fun addFeedbackClickListener(button: View) {
        button.setOnClickListener {
            // Copies the map's answers into a list; the order follows HashMap iteration, not the
            // order of the template's questions.
            val answers = ArrayList<QuestionAnswer>()
            for (questionTemplateId in answerMap.keys) {
                val questionAnswer = answerMap[questionTemplateId]
                if (questionAnswer != null) {
                    answers.add(questionAnswer)
                }
            }

            // The progress dialog stays up until the onComplete callback dismisses it.
            showProgressDialog()
            // The returned request is kept so cancelRequests can cancel it when the fragment
            // pauses or stops.
            locationFeedbackResultRequest =
                    LocationHelper.getInstance().postFeedback(mApplication, tripId, stopLocation.locationCode,
                            selectedCategory?.identifier, comment, ArrayList(), answers, overallRating,
                            object : LocationHelper.CompletePostFeedbackRequest {
                                override fun onComplete() {
                                    dismissProgressDialog()
                                }

                                // Shows the server's message under the generic error title; done
                                // stays false, so the user can send again.
                                override fun onError(errorMessage: String) {
                                    AlertDialogUtils.showAlertMessage(
                                            resources.getString(R.string.generic_error_title),
                                            errorMessage, mActivity)
                                }

                                override fun onSuccess() {
                                    done = true
                                    // The analytics label tells apart the large bottom button and
                                    // the toolbar icon, based on which view got the listener.
                                    val actionLabel = if (button.id == R.id.button_send)
                                        R.string.send_feedback_big_button
                                    else
                                        R.string.send_feedback_top_button
                                    LocationFeedbackTracker.instance
                                            .trackLocationFeedbackSent(resources.getString(actionLabel))
                                    showSuccessDialog()
                                }
                            })
        }
    }

    /**
     * Send is enabled when any answer has a value, or the comment is non-empty, or the overall
     * rating is above 0. For example, no answers, an empty comment and a rating of 0 disable it,
     * and setting the rating to 1 enables it.
     */
    private fun updateSaveButton() {
        var enableSend = false
        for (id in answerMap.keys) {
            if (!StringUtils.isNullOrEmpty(answerMap[id]?.answerValue)) {
                enableSend = true
                break
            }
        }
        if (enableSend) {
            enableSend = true
        } else {
            enableSend = !StringUtils.isNullOrEmpty(comment) || overallRating > 0
        }

        val button: Button = requireView().findViewById(R.id.button_send)
        button.isEnabled = enableSend
        // The toolbar icon always stays visible and is only dimmed to 30% opacity when send is
        // disabled.
        ibSend.visibility = View.VISIBLE
        ibSend.alpha = if (enableSend) 1.0f else 0.3f

        // With the feature on, exactly one of the two bottom buttons shows: the real send button
        // when it is enabled, the disabled-looking one otherwise. With the feature off, both are
        // hidden and only the toolbar icon remains.
        if (MainActivity.hasFeature("location-feedback")) {
            requireView().findViewById<Button>(R.id.button_send).visibility =
                    if (requireView().findViewById<Button>(R.id.button_send).isEnabled)
                        View.VISIBLE
                    else
                        View.GONE
            requireView().findViewById<Button>(R.id.button_send_disabled).visibility =
                    if (requireView().findViewById<Button>(R.id.button_send).isEnabled)
                        View.GONE
                    else
                        View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.button_send).visibility = View.GONE
            requireView().findViewById<Button>(R.id.button_send_disabled).visibility = View.GONE
        }
    }

    /**
     * Cancelled or failed activities are ignored. For gallery results the Uri comes from the
     * returned data; camera results keep the imageUri set when the camera was launched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_GALLERY) {
                imageUri = data?.data
            }
            if (imageUri != null) {
                // New images go to the front of the list, so the newest comes first.
                imageUris.add(0, imageUri!!)

                // Refreshes the adapter's last row, which populateSiteFeedback adds as the comment
                // row, and scrolls to it.
                mAdapter.notifyItemChanged(mAdapter.size() - 1)
                recyclerView.scrollToPosition(mAdapter.size() - 1)
                updateSaveButton()
            } else {
                Toast.makeText(mActivity, "Failed to attach image", Toast.LENGTH_SHORT)
                        .show()
            }
        }
    }

    /**
     * The authority must match the FileProvider declared for this package. The value is null when
     * no output file could be prepared, and the camera is then given a null output Uri.
     */
    private val outputMediaFileUri: Uri?
        get() {
            val file = outputMediaFile
            return if (file != null)
                FileProvider.getUriForFile(
                        mActivity,
                        mActivity.packageName + ".fileprovider", file)
            else
                null
        }

    private val outputMediaFile: File?
        get() {
            // To be safe, you should check that the SDCard is mounted
            // using Environment.getExternalStorageState() before doing this.
            val mediaStorageDir: File = File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), ".CameraCache.png")
            // This location works best if you want the created images to be shared
            // between applications and persist after your app has been uninstalled.

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // If the directory cannot be created, no file path is returned, which makes
                // outputMediaFileUri null.
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(TAG, "failed to create directory")
                    return null
                }
            }

            // Create a media file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(Date())
            val mediaFile: File
            // File names carry a timestamp to the second, so two captures within the same second
            // map to the same path. The file itself is not created here; the camera app writes it.
            mediaFile = File(mediaStorageDir.path + File.separator
                            + "WERN_" + timeStamp + ".jpg")

            return mediaFile
        }

    /**
     * Cancelling in both onPause and onStop is harmless, because the isCanceled check turns the
     * second call into a no-op.
     */
    override fun onStop() {
        super.onStop()
        cancelRequests()
    }

    override fun onPause() {
        super.onPause()
        cancelRequests()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("done", done)
        outState.putString("trip_id", tripId)
        outState.putParcelable("location_feedback_template", locationFeedbackTemplate)
        outState.putParcelable("stop_location", stopLocation)
        outState.putFloat("overall_rating", overallRating)
        outState.putString("comment", comment)
        outState.putParcelableArrayList("image_uris", imageUris)

        outState.putSerializable("answer_map", answerMap)
    }

    private fun cancelRequests() {
        // Nothing happens when no request was ever made or it is already cancelled.
        if (locationFeedbackResultRequest != null && !locationFeedbackResultRequest!!.isCanceled) {
            locationFeedbackResultRequest!!.cancel()
        }
    }

    companion object {
        private val TAG = WLog.makeLogTag(LoadsLocationFeedbackFragment::class.java)

        /**
         * Sets the fields directly instead of through an arguments bundle; after recreation they
         * come from the saved instance state.
         */
        fun newInstance(locationFeedbackTemplate: LocationFeedbackTemplate, stopLocation: StopLocation,
                        tripId: String): LoadsLocationFeedbackFragment {
            val fragment = LoadsLocationFeedbackFragment()
            fragment.locationFeedbackTemplate = locationFeedbackTemplate
            fragment.stopLocation = stopLocation
            fragment.tripId = tripId
            return fragment
        }
    }

    /**
     * Pressing the dialog's button pops the back stack, closing the form after a successful post.
     */
    internal fun showSuccessDialog() {
        AlertDialogUtils.showAlertMessage(resources.getString(R.string.success),
                resources.getString(R.string.location_feedback_submitted), mActivity,
                DialogInterface.OnClickListener { dialog, which ->
                    mActivity.supportFragmentManager.popBackStack()
                })
    }
}
