/*
 * Builds a form of dynamically inflated index-entry fields for one recipient, pre-fills them, and
 * drives their validation. onCreate resolves the recipient helper, onCreateView inflates
 * getViewsCount() TransField rows into the layout and keeps them in mTransFieldsList, and a
 * subclass then calls bindFieldConfigs to attach a FieldHelper to each row and apply argument,
 * registration and batch default values. validateFields runs each field's local check, shows a
 * progress dialog and either defers to a subclass's asynchronous operation or reports success at
 * once; SendIndexValidationRequest assembles and submits the web-service request whose response
 * feeds the failure dialogs built here. Barcode fields start a scanner activity whose result is
 * routed back to the matching row by view id in onActivityResult.
 */
package com.vellaria.transflodocscan.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.FieldHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.data.model.indexing.IndexFieldValidationRequestModel;
import com.vellaria.transflodocscan.data.model.indexing.IndexFieldValidationResponseModel;
import com.vellaria.transflodocscan.data.model.uploads.NameValueModel;
import com.vellaria.transflodocscan.processor.Processor;
import com.vellaria.transflodocscan.processor.SimpleObserver;
import com.vellaria.transflodocscan.processor.operations.impl.indexing.ValidateIndexFieldsOperation;
import com.vellaria.transflodocscan.ui.activities.barcode.BarCodeScannerActivity;
import com.vellaria.transflodocscan.ui.widgets.TransField;
import com.vellaria.transflodocscan.util.FontUtil;
import com.vellaria.transflodocscan.util.KeyboardUtil;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of fields interaction with user through {@link BaseTransfloFieldsFragment}.
 *
 *         <p/>
 *         Using abilities of {@code Processor} performs fields validation for index batch with Transflo
 *         Web services.
 */
public abstract class BaseTransfloFieldsFragment extends BaseFragment {

    /**
     * Interface listening actions on validation dialog view.
     */
    public interface OnValidationDialogListener {
        /**
         * Invoked by the positive "continue anyway" button of both dialog variants below.
         */
        void onContinue();

        /**
         * Invoked only by the negative button of the dialog variant that takes no invalid-field
         * map.
         */
        void onRetry();

        /**
         * Receives the position in mTransFieldsList of the first field named in the invalid-field
         * map, or -1 when no displayed field's id is a key of that map.
         */
        void onEdit(int position);
    }

    private static final String TAG = Log.getNormalizedTag(BaseTransfloFieldsFragment.class);

    /**
     * Output recipient text;
     */
    protected TextView destinationLabel;

    /**
     * Entered data host from user interactions.
     */
    protected List<TransField> mTransFieldsList;

    /**
     * Recipient data host.
     */
    protected RecipientHelper mRecipientHelper;

    /**
     * View which initialize and holds all user interaction objects.
     */
    private View mRoot;

    /**
     * Request code passed to startActivityForResult when a barcode button is pressed;
     * onActivityResult handles only results carrying this code.
     */
    private final int BARCODE_SCAN_REQUEST = 1;


    /**
     * Validation dialog instance provides user with appropriate information and allows consciously
     * continue or edit index fields.
     *
     * @param validationDialogListener Listener to interact with dialog events.
     * @return Configured validation dialog instance.
     */
    protected AlertDialog GetInvalidateFieldInformationDialog(
            final OnValidationDialogListener validationDialogListener) {
        // Uses getActivity() as the dialog context, so this must be called while the fragment is
        // attached.
        final AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(getActivity());

        // Title message.
        dialogBuilder.setMessage(R.string.dialog_title_field_validation_env_fail);

        dialogBuilder.setPositiveButton(R.string.dialog_btn_continue_anyway,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (validationDialogListener != null) {
                            validationDialogListener.onContinue();
                        }
                    }
                }
        );

        dialogBuilder.setNegativeButton(R.string.dialog_btn_retry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (validationDialogListener != null) {
                            validationDialogListener.onRetry();
                        }
                    }
                }
        );

        // Neither back nor an outside touch dismisses the dialog, so the user must pick continue
        // or retry; this variant offers no edit path.
        dialogBuilder.setCancelable(false);
        final AlertDialog result = dialogBuilder.create();
        result.setCanceledOnTouchOutside(false);

        return result;
    }

    /**
     * Validation dialog instance provides user with appropriate information and allows consciously
     * continue or edit index fields.
     *
     * @param invalidFieldsStringMap   Map, provided from web service, contains key, associated with
     *                                 field id and value, which is response message from Web service.
     * @param validationDialogListener Listener to interact with dialog events.
     * @return Configured validation dialog instance.
     */
    protected AlertDialog GetInvalidateFieldInformationDialog(
            final Map<String, String> invalidFieldsStringMap,
            final OnValidationDialogListener validationDialogListener) {
        final AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(getActivity());

        // Title message.
        dialogBuilder.setTitle(getResources().getQuantityString(R.plurals.dialog_message_field_validation,
                invalidFieldsStringMap.size(), invalidFieldsStringMap.size()));

        // Content message.
        String message = "";
        // Stays -1 when none of the displayed fields appears in the map, and that -1 is what
        // onEdit then receives.
        int invalidIndexFieldIndex = -1;

        {
            int index = 0;
            // Walks the fields in display order, so message lines and the recorded first index
            // follow the on-screen order; map keys that match no field get no message line,
            // although the title count above uses the full map size.
            for (final TransField model : mTransFieldsList) {
                if (invalidFieldsStringMap.containsKey(model.getFieldConfig().getFieldId())) {
                    final String invalidField = invalidFieldsStringMap.get(model.getFieldConfig().getFieldId());

                    // Lines are joined with "<br>" because the text is rendered through
                    // Html.fromHtml; for invalid fields named BOL and Zip the result is "-BOL:
                    // msg<br>-Zip: msg<br>", which shows as two lines.
                    message += "-" + model.getFieldConfig().getFieldName() + ": " + invalidField + "<br>";

                    // Only the first match is kept, so onEdit scrolls or focuses the topmost
                    // invalid field rather than the last one.
                    if (invalidIndexFieldIndex < 0) {
                        invalidIndexFieldIndex = index;
                    }
                }
                index++;
            }
        }

        dialogBuilder.setMessage(Html.fromHtml(message));

        dialogBuilder.setPositiveButton(R.string.dialog_btn_continue_anyway,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (validationDialogListener != null) {
                            validationDialogListener.onContinue();
                        }
                    }
                }
        );

        // Copied into a final local so the anonymous click listener can capture the value computed
        // by the loop.
        final int firstInvalidFieldPosition = invalidIndexFieldIndex;
        dialogBuilder.setNegativeButton(R.string.dialog_btn_edit_fields,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (validationDialogListener != null) {
                            validationDialogListener.onEdit(firstInvalidFieldPosition);
                        }
                    }
                }
        );

        dialogBuilder.setCancelable(false);
        final AlertDialog result = dialogBuilder.create();
        result.setCanceledOnTouchOutside(false);

        return result;
    }

    /**
     * Provides layout resource identifier.
     */
    protected int getLayoutResId() {
        // Any layout returned by an override must still contain tv_recipient_name and
        // ll_recipient_fields_container, because onCreateView looks both up and throws when the
        // container is missing.
        return R.layout.fragment_input_fields;
    }

    /**
     * Implementation must show the dialog with a progress message.
     */
    protected void showValidationDialog() {
        // Called by validateFields only after every field passed its local check; validateFields
        // does not hide this dialog itself.
        super.showProgressDialog(getString(R.string.dialog_progress_validating));
    }


    /**
     * Number of fields which will be displayed.
     */
    protected abstract int getViewsCount();

    /**
     * Called then index fields was validated successfully.
     */
    protected abstract void onValidationSuccess();

    /**
     * Validation errors, should be provided here.
     */
    protected abstract void onValidationFailed(final Throwable error);

    /**
     * Used to perform validation operation, representing by instance of the {@link SimpleObserver}.
     */
    protected boolean startValidatingOperationAsync() {
        // Returning false tells validateFields there is no asynchronous work, so it calls
        // onValidationSuccess immediately; an override returning true leaves reporting the outcome
        // to the subclass.
        return false;
    }

    /**
     * Fill values of the {@link FieldHelper} objects by particular data which will
     * be used for documents indexing.
     *
     * @param helpers List of helper values, created for particular objects by user selection.
     * @param batch   Batch of documents, which will be indexed.
     */
    @SuppressWarnings("ConstantConditions")
    protected void bindFieldConfigs(List<FieldHelper> helpers, BatchHelper batch) {
        // The arguments bundle is read without a null check, so this fragment must be created with
        // arguments holding these keys.
        final Bundle argumentsBundle = getArguments();

        // Getting data from bundle.
        final String bolNumber = argumentsBundle.getString("bol_number");
        final String loadId = argumentsBundle.getString("load_id");
        final String zipCode = argumentsBundle.getString("zip_code");

        // These empty-string copies are used only for the equality checks against the stored field
        // value below, while the original values are what get written into the field.
        final String s_bolNumber = StringUtils.isEmpty(bolNumber) ? "" : bolNumber;
        final String s_loadId = TextUtils.isEmpty(loadId) ? "" : loadId;
        final String s_zipCode = TextUtils.isEmpty(zipCode) ? "" : zipCode;

        // Getting all fields and apply them values.
        for (int i = 0; i < getViewsCount(); i++) {
            // helpers and mTransFieldsList are indexed in parallel by position, so both must
            // contain at least getViewsCount() entries and be in matching order.
            final FieldHelper currentHelperField = helpers.get(i);
            final TransField btf = mTransFieldsList.get(i);
            // The view id is read here so the barcode listener below can send it to the scanner
            // and the result can be matched back to this field.
            int id = btf.getId();
            btf.setFieldConfig(currentHelperField);

            final String usageType = currentHelperField.getUsageType();
            // A null stored value is treated as empty, so such a field counts as unpopulated for
            // every pre-fill rule below.
            final String fieldValue = (currentHelperField.getFieldValue() == null)
                    ? ""
                    : currentHelperField.getFieldValue();

            // Each branch fills the argument value only when the field has no stored value or
            // already holds that same value, and then marks it pre-populated; for usage type
            // "bolnumber" with argument "123", a stored "" becomes "123" and pre-populated, while
            // a stored "999" is kept and marked not pre-populated.
            if (usageType != null) {
                if ("bolnumber".equals(usageType)
                        && !StringUtils.isEmpty(bolNumber)) {
                    if (StringUtils.isEmpty(fieldValue) || fieldValue.equals(s_bolNumber)) {
                        btf.setText(bolNumber);
                        btf.setPrePopulated(true);
                    } else {
                        btf.setPrePopulated(false);
                    }
                } else if ("loadnumber".equals(usageType)
                        && !StringUtils.isEmpty(loadId)) {
                    if (StringUtils.isEmpty(fieldValue) || fieldValue.equals(s_loadId)) {
                        btf.setText(loadId);
                        btf.setPrePopulated(true);
                    } else {
                        btf.setPrePopulated(false);
                    }
                } else if ("zipcode".equals(usageType)
                        && !StringUtils.isEmpty(zipCode)) {
                    if (StringUtils.isEmpty(fieldValue) || fieldValue.equals(s_zipCode)) {
                        btf.setText(zipCode);
                        btf.setPrePopulated(true);
                    } else {
                        btf.setPrePopulated(false);
                    }
                }
            }

            // Only fields whose config intention is exactly "Barcode" get a scanner button
            // listener; other fields' image buttons are left unchanged.
            if (btf.getFieldConfig().getIntention().equals("Barcode")) {
                btf.getImageButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), BarCodeScannerActivity.class);
                        // The field's view id travels with the intent and onActivityResult expects
                        // it back under the same "BarCodeFieldId" key.
                        intent.putExtra("BarCodeFieldId", id);
                        startActivityForResult(intent, BARCODE_SCAN_REQUEST);
                    }
                });
            }

            // Registration fields are pre-filled from the recipient's registration values.
            BindRegistrationFieldValue(btf);

            // Batch defaults are applied last, so a non-empty default can overwrite text set by
            // the argument or registration steps when the stored value is empty or equals that
            // default.
            if (batch.getmIndexFieldDefaultValues() != null) {
                final String defaultField = batch.getIndexFieldDefaultValueById(currentHelperField.getFieldId());

                if (!StringUtils.isEmpty(defaultField)) {
                    // Check whether current field is already populated.
                    if (StringUtils.isEmpty(fieldValue) || fieldValue.equals(defaultField)) {
                        btf.setText(defaultField);
                        btf.setPrePopulated(true);
                    } else {
                        btf.setPrePopulated(false);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first so any pending progress-dialog hiding is processed before this fragment
        // registers for the activity's action bar callbacks.
        super.onActivityCreated(savedInstanceState);
        // Attach this fragment to the action bar callbacks of the hosting activity.
        initActionListener();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanned text is written into the field whose view id equals the "BarCodeFieldId"
        // extra; a missing extra yields -1 and nothing is changed, as does a result that is not
        // RESULT_OK.
        if (requestCode == BARCODE_SCAN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                int fieldId = data.getIntExtra("BarCodeFieldId", -1);
                if (fieldId != -1 && mTransFieldsList != null) {
                    TransField field = null;
                    for (TransField currentField : mTransFieldsList) {
                        if (currentField.getId() == fieldId) {
                            field = currentField;
                            break;
                        }
                    }
                    if (field != null) {
                        String barCodeString = data.getStringExtra("BarCodeScannedResults");
                        field.setText(barCodeString);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The recipient comes from saved state on recreation and from the arguments on first
        // creation, both under the same "recipient_model_extra" key.
        if (savedInstanceState == null) {
            final Bundle bundle = getArguments();

            if (bundle != null) {
                mRecipientHelper = bundle.getParcelable("recipient_model_extra");
            }
        } else {
            mRecipientHelper = savedInstanceState.getParcelable("recipient_model_extra");
        }

        if (mRecipientHelper == null) {
            // Falls back to the active recipient from Chest when neither source supplied one, so
            // the rest of the fragment works with a non-null recipient in the usual case.
            mRecipientHelper = Chest.getRecipientActived(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        mRoot = inflater.inflate(layoutResId, container, false);

        // The recipient name is prefixed with a single space, separating it from any prefix text
        // already in the layout.
        destinationLabel = (TextView) mRoot.findViewById(R.id.tv_recipient_name);

        // Filling the destination label, some prefix can be included before recipient name.
        destinationLabel.setText(" " + RecipientHelper.buildRecipientFullName(mRecipientHelper));
        FontUtil.setMediumTypeface(destinationLabel);

        // Dynamically creating views for required by model (dependent on web service data) amount
        // of elements.
        final LinearLayout containerLinearLayout =
                (LinearLayout) mRoot.findViewById(R.id.ll_recipient_fields_container);

        // Fields cannot be added without this container, so an incompatible layout fails here when
        // the view is first created.
        if (containerLinearLayout == null) {
            throw new IllegalArgumentException("Layout must contain linear layout with id: ll_recipient_fields_container");
        }

        final int VIEWS_COUNT = getViewsCount();
        mTransFieldsList = new ArrayList<TransField>(VIEWS_COUNT);
        View createdContentView;
        TransField btf;

        // Field ids are consecutive from 1, for example 1, 2, 3 for three fields, so they stay the
        // same when the view is rebuilt. onActivityResult matches scanned results
        // against these ids.
        for (int i = 0, id = 1; i < VIEWS_COUNT; i++, id++) {
            // Each row is inflated without a parent and then added to the container, which gives
            // it the container's default layout params.
            createdContentView = inflater.inflate(R.layout.layout_recipient_model_field, null);
            btf = (TransField) createdContentView.findViewById(R.id.et_field);
            btf.setId(id);
            containerLinearLayout.addView(createdContentView);
            mTransFieldsList.add(btf);

            // Add empty view in order to have space between fields.
            if (i < VIEWS_COUNT - 1) {
                // Spacers go only between rows, so three fields produce two spacers and none
                // follows the last field.
                containerLinearLayout
                        .addView(new View(getActivity()), new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(R.dimen.margin_and_half)
                        ));
            }
        }
        // Only the last field gets the Send IME action, so pressing Send on the keyboard from the
        // final field starts the same validation as the labeled action bar button.
        if (mTransFieldsList.size() > 0) {
            btf = mTransFieldsList.get(mTransFieldsList.size() - 1);
            btf.setImeActionSend();
            btf.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        validateFields();
                    }
                    // Returns true for every editor action, so actions other than Send are also
                    // consumed by this listener.
                    return true;
                }
            });
        }
        return mRoot;
    }

    @Override
    public void onLabeledButtonClicked() {
        // The action bar's labeled button is the other entry point into validateFields.
        validateFields();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment pauses, using the root view inflated in
        // onCreateView.
        KeyboardUtil.hideKeyboard(getBaseActivity(), mRoot);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the recipient here lets onCreate restore it after recreation without re-reading
        // the arguments.
        outState.putParcelable("recipient_model_extra", mRecipientHelper);
    }

    @Override
    public void onUpButtonClicked() {
        // super forwards the up click to the hosting activity; the keyboard is hidden afterwards.
        super.onUpButtonClicked();
        KeyboardUtil.hideKeyboard(getActivity(), mRoot);
    }

    /**
     * Applies only to fields whose config names a registration field, and copies the value from
     * the recipient's registration field whose id matches case-insensitively and whose value is
     * non-empty.
     */
    private void BindRegistrationFieldValue(TransField transField) {

        if (!StringUtils.isEmpty(transField.getFieldConfig().getmRegistrationField())) {

            for (FieldHelper regh : mRecipientHelper.getRegistrationFields()) {
                if (regh.getFieldId().toLowerCase().equals(transField.getFieldConfig().getFieldId().toLowerCase()) && !StringUtils.isEmpty(regh.getFieldValue())) {


                    // The registration value wins only when the field is empty or already equal to
                    // it; a registration value "D42" fills an empty field and marks it
                    // pre-populated, while a field holding "X1" is left as is and marked not
                    // pre-populated.
                    boolean locked = true;
                    if (!StringUtils.isEmpty(transField.getValue())){
                        if (!transField.getValue().equals(regh.getFieldValue())){
                            locked = false;
                        }
                    }

                    if (locked) {
                        transField.setText(regh.getFieldValue());
                    }
                    transField.setPrePopulated(locked);

                    // Stops at the first matching registration field, so later duplicates with the
                    // same id are ignored.
                    return;
                }
            }
        }
    }

    /**
     * Start fields validation by the {@link SimpleObserver}, pushing it through the
     * instance of the {@link ValidateIndexFieldsOperation}.
     *
     * @param mDriverIdCodeFieldName Name of the field, which is presented driver ID code.
     * @param fields                 List of index fields.
     * @param mObservable            Observable, allowed to push result message into.
     */
    @SuppressWarnings({"ConstantConditions", "SuspiciousMethodCalls"})
    protected void SendIndexValidationRequest(final String mDriverIdCodeFieldName,
                                              final List<NameValueModel> fields,
                                              final SimpleObserver<IndexFieldValidationResponseModel> mObservable) {
        final IndexFieldValidationRequestModel requestModel = new IndexFieldValidationRequestModel();
        final List<NameValueModel> registrationsNameValue = new ArrayList<NameValueModel>();
        String str_DriverId = "";
        // Registration fields with the "Password" intention are left out of the request's
        // registration list, yet they are still compared against the driver ID field name below.
        for (final FieldHelper registrationField : mRecipientHelper.getRegistrationFields()) {
            if (!registrationField.getIntention().equals("Password")) {
                registrationsNameValue.add(registrationField.getNameValueModel());
            }
            // The driver ID is matched by field name ignoring case; if several names match the
            // last one wins, and the value stays "" when none match.
            if (registrationField.getFieldName().toUpperCase().equals(mDriverIdCodeFieldName.toUpperCase())) {
                str_DriverId = registrationField.getFieldValue();
            }
        }

        requestModel.setRegistrationFields(registrationsNameValue);
        requestModel.setIndexFields(fields);
        // The recipient id is sent as the division id, and email and phone come from the stored
        // user helper.
        requestModel.setDivisionId(mRecipientHelper.getRecipientId());
        requestModel.setEmail(Chest.getUserHelper(getActivity()).getEmail());
        requestModel.setPhoneNumber(Chest.getUserHelper(getActivity()).getPhone());
        requestModel.setDriverId(str_DriverId);

        // A new Processor is created for each request and the operation's result is delivered to
        // the supplied observer.
        final Processor<IndexFieldValidationResponseModel> processor = new Processor<>();
        processor.performOperation(
                Processor.getId(),
                new ValidateIndexFieldsOperation(getActivity(), requestModel),
                mObservable);
    }

    /**
     * Common basic validation process. Shows appropriate message in context.
     */
    protected boolean validateFields() {
        Log.d(TAG, "Starting validation.");
        // Returns false without showing anything when the view has not been created yet, because
        // there are no fields to check.
        if (mRoot == null) {
            return false;
        }

        mRoot.clearFocus();

        for (final TransField btf : mTransFieldsList) {
            // A non-null result from validate is treated as the error message: it is shown as a
            // toast, the field loses its pre-populated mark, gets focus and the keyboard, and
            // validation stops at this first failing field.
            final String fieldValidation = btf.validate();

            if (fieldValidation != null) {
                showToast(fieldValidation);

                if (btf.isPrePopulated()) {
                    btf.setPrePopulated(false);
                }

                KeyboardUtil.showKeyboard(getActivity(), btf);
                btf.requestFocus();
                return false;
            }
        }

        // The progress dialog is shown before the asynchronous step starts; when there is no
        // asynchronous step, onValidationSuccess runs with the dialog still shown.
        showValidationDialog();
        KeyboardUtil.hideKeyboard(getActivity(), mRoot);

        if (!startValidatingOperationAsync()) {
            onValidationSuccess();
        }

        // True means only that every local field check passed, not that the server accepted the
        // values.
        return true;
    }


    public boolean hasEnteredData() {
        // With no fields created yet, the form counts as having no entered data.
        if (mTransFieldsList == null || mTransFieldsList.size() == 0) {
            return false;
        }

        for (TransField field : mTransFieldsList) {
            // Returns true as soon as any field holds a non-empty value, so a single typed
            // character is enough.
            if (!field.getValue().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
