package com.vellaria.transflodocscan.ui.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.helpers.FieldHelper;
import com.vellaria.transflodocscan.util.DateFormatter;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StringUtils;
import com.vellaria.transflodocscan.util.simplifiers.TextWatchers;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

public class TransField extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = Log.getNormalizedTag(TransField.class); // Logger's tag
    // Position of the '*' that gets rendered as a superscript
    private static final int START_SUPERSCRIPT_DEF_INDEX = 0;
    public static final String DATA_TYPE_ALL = "All";
    public static final String DATA_TYPE_NUMERIC = "Numeric";
    public static final String DATA_TYPE_STRING = "Alpha";
    public static final String DATA_TYPE_PHONE = "Phone";
    public static final String INTENTION_NONE = "None";
    public static final String INTENTION_DATE = "Date";
    public static final String INTENTION_BOOLEAN = "Boolean";
    public static final String INTENTION_BARCODE = "Barcode";
    public static final String INTENTION_PASSWORD = "Password";
    public static final int IME_ACTION_NONE = -1;
    public static final int IME_ACTION_SEND = EditorInfo.IME_ACTION_SEND;
    protected EditText mEditText;
    private RelativeLayout mEditTextWithImageButtonLayout;
    protected EditText mEditTextWithImageButton;
    private ImageButton mImageButton;
    private LayoutInflater mInflater;
    protected TextView mLabel;
    private String mDataType = null;
    private CheckedTextView mBooleanCheckedTextView;
    protected FieldHelper mFieldConfig;
    protected EditText mPasswordEditText;
    private RelativeLayout mPasswordTextWithCheckboxLayout;

    private boolean prePopulated = false;


    /**
     * Constructor that is called when inflating a view from XML.
     * @param context Interface to global information about an application environment.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public TransField(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run before init, because init attaches a watcher to mEditText.
        initViews(context, attrs);
        init(context, attrs);
    }

    /**
     * Constructor used when creating the view from code.
     * @param context Interface to global information about an application environment.
     */
    public TransField(Context context) {
        super(context);
        initViews(context, null);
        init();
    }

    /**
     * Constructor that is called when inflating a view from XML with a default style attribute.
     * @param context Interface to global information about an application environment.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     *                     resource that supplies default values for the view. Can be 0 to not look
     *                     for defaults.
     */
    public TransField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Disables state saving and formats phone numbers while they are typed.
     */
    private void init() {
        this.setSaveEnabled(false);

        // Only mEditText carries this watcher, so typing in the barcode or password field does not
        // update the config here.
        mEditText.addTextChangedListener(new TextWatchers.SimpleTextWatcher() {
            // Setting the text inside afterTextChanged fires this watcher again. The flag makes
            // that nested call return at once, so formatting cannot loop and the field config
            // keeps the text as typed, before formatting.
            private boolean formatted = false;

            @Override
            public void afterTextChanged(Editable editable) {
                if (formatted) {
                    formatted = false;
                    return;
                }

                // Update current value.
                if (mFieldConfig != null) {
                    mFieldConfig.setFieldValue(editable.toString());
                }

                // Format it as a phone number.
                if (DATA_TYPE_PHONE.equals(mDataType) && editable.length() != 0) {
                    formatted = true;
                    int cursorPosition = mEditText.getSelectionStart();
                    // Formatting can insert separators. A cursor that was at the end is moved to
                    // the new end; any other cursor keeps its old index.
                    boolean movedToEnd = cursorPosition == editable.length();
                    mEditText.setText(PhoneNumberUtils.formatNumber(editable.toString(), "US"));
                    int newLength = mEditText.getText().length();
                    if(movedToEnd) {
                        mEditText.setSelection(newLength);
                    } else {
                        mEditText.setSelection(Math.min(cursorPosition, newLength));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
    }

    /**
     * Reads the label from the XML attributes and finishes initialization.
     */
    private void init(Context context, AttributeSet attrs) {
        // The label attribute is read before the array is recycled; the array must not be used
        // after recycle.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TransField);
        setLabel(attributes.getString(R.styleable.TransField_label));
        attributes.recycle();
        init();
    }

    /**
     * The parameter is inverted: true means pre-populated, so the field becomes read-only (not
     * focusable, taps show a toast, image button hidden, grey text). It does nothing unless the
     * config is read-only-if-prepopulated, and mFieldConfig must already be set.
     */
    private void EnableEdition(boolean enable) {
        // Read only items
        if (!mFieldConfig.isReadOnlyIfPrepopulated()) {
            return;
        }

        mEditText.setFocusable(!enable);
        mEditText.setFocusableInTouchMode(!enable);

        mEditTextWithImageButtonLayout.setFocusable(!enable);
        mEditTextWithImageButtonLayout.setFocusableInTouchMode(!enable);
        mEditTextWithImageButton.setFocusable(!enable);
        mEditTextWithImageButton.setFocusableInTouchMode(!enable);

        mBooleanCheckedTextView.setFocusable(!enable);
        mBooleanCheckedTextView.setFocusableInTouchMode(!enable);


        if (enable) {
            mEditText.setOnClickListener(this);
            mEditTextWithImageButton.setOnClickListener(this);
            mBooleanCheckedTextView.setOnClickListener(this);
            mImageButton.setVisibility(GONE);
            mEditTextWithImageButton.setTextColor(Color.GRAY);
            mEditText.setTextColor(Color.GRAY);
        } else {
            mEditText.setOnClickListener(null);
            mEditTextWithImageButton.setOnClickListener(null);
            mBooleanCheckedTextView.setOnClickListener(null);
            mImageButton.setVisibility(VISIBLE);
            mEditTextWithImageButton.setTextColor(Color.BLACK);
            mEditText.setTextColor(Color.BLACK);

            // restore
            setConfigInput();
            mBooleanCheckedTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBooleanCheckedTextView.setChecked( !mBooleanCheckedTextView.isChecked());
                }
            });
        }

        invalidate();
    }

    private String getFieldType() {
        if (mFieldConfig == null) {
            return DATA_TYPE_ALL;
        } else {
            String type = mFieldConfig.getDataType();
            Log.i(TAG, "type = " + type);
            return type;
        }
    }

    private String getIntention() {
        if (mFieldConfig == null) {
            return INTENTION_NONE;
        } else {
            // An empty string instead of null keeps the equals calls on the result from throwing.
            return (null != mFieldConfig.getIntention())
                    ? mFieldConfig.getIntention()
                    : "";
        }
    }

    /**
     * @return A random id for a child view.
     */
    private int getNewId() {
        // Each child gets a random int id. Nothing else in this class reads these ids.
        SecureRandom rnd = new SecureRandom();
        return rnd.nextInt();
    }

    private String getTypeString() {
        String extraHintNumberFieldType;
        String fieldType = getFieldType();
        switch (fieldType) {
            case DATA_TYPE_NUMERIC:
                extraHintNumberFieldType = " digits";
                break;
            case DATA_TYPE_STRING:
            default:
                extraHintNumberFieldType = " chars";
                break;
        }

        return extraHintNumberFieldType;
    }

    /** Creates a relative layout with an {@link EditText} and {@link ImageButton} inside.*/
    private void initEditTextWithButton() {
        mInflater = LayoutInflater.from(getContext());
        // Inflating with this as the parent lets the XML layout params resolve, but the view is
        // added later by placeChildren. It starts hidden and is shown only for barcode fields.
        mEditTextWithImageButtonLayout = (RelativeLayout) mInflater.inflate(
                R.layout.layout_transfield_edittext_with_image_button,
                this,       // We are the parent.
                false);     // Don't attach to parent yet.
        mEditTextWithImageButtonLayout.setId(getNewId());
        mEditTextWithImageButtonLayout.setVisibility(View.GONE);

        mEditTextWithImageButton = (EditText) mEditTextWithImageButtonLayout.findViewById(R.id.edit_text);
        mImageButton = (ImageButton) mEditTextWithImageButtonLayout.findViewById(R.id.image_button);
        mImageButton.setId(getNewId());
        mImageButton.setScaleX(0.6f);
        mImageButton.setScaleY(0.6f);
    }

    private void initPasswordEditTextWithCheckBox() {
        mInflater = LayoutInflater.from(getContext());
        // Hidden until setFieldConfig sees a password intention.
        mPasswordTextWithCheckboxLayout = (RelativeLayout) mInflater.inflate(
                R.layout.layout_transfield_passwordtext_with_checkbox,
                this,       // We are the parent.
                false);     // Don't attach to parent yet.
        mPasswordTextWithCheckboxLayout.setId(getNewId());
        mPasswordTextWithCheckboxLayout.setVisibility(View.GONE);
        mPasswordEditText = (EditText) mPasswordTextWithCheckboxLayout.findViewById(R.id.password_edit_text);
        CheckBox passwordCheckbox = (CheckBox) mPasswordTextWithCheckboxLayout.findViewById(R.id.password_checkbox);
        passwordCheckbox.setId(getNewId());
        passwordCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
                    // Checked shows the password as plain text. Unchecked masks it again, with a
                    // numeric or text keyboard chosen by mDataType.
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    if(DATA_TYPE_NUMERIC.equals(mDataType)) {
                        mPasswordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    } else {
                        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Password input types switch the text to a monospace font, so the default
                    // typeface is set back.
                    mPasswordEditText.setTypeface(Typeface.DEFAULT);
                }

                // Keep the cursor at the end of the text.
                mPasswordEditText.setSelection(mPasswordEditText.length());
            }
        });
    }

    /**
     * If the label text starts with a '*', renders that character as a smaller superscript.
     *
     * @param cs The text for the label.
     * @return The label text, with the leading '*' styled if present.
     */
    protected CharSequence checkForSuperScript(String cs) {
        // Only a '*' at index 0 is styled. indexOf finds the first '*', so "Name*" is returned
        // unchanged, while "* Name" gets its first character as a superscript at 70% size.
        if (cs == null) return null;
        int i = cs.indexOf("*");
        if (i == START_SUPERSCRIPT_DEF_INDEX) {
            Spannable span = new SpannableString(cs);
            SuperscriptSpan spansuper = new SuperscriptSpan();
            RelativeSizeSpan spansize = new RelativeSizeSpan(0.7f);
            span.setSpan(spansuper, START_SUPERSCRIPT_DEF_INDEX, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(spansize, START_SUPERSCRIPT_DEF_INDEX, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return span;
        }
        else
            return cs;
    }

    /**
     * Examples, where required adds ", required": min 0, max 10, alpha gives "Up to 10 chars"; min
     * 3, max 0, numeric gives "3 digits min"; min 2, max 8 gives "From 2 to 8 chars". Both 0 gives
     * "Required" or "Optional". Date fields give "Date" and boolean fields get no hint.
     */
    protected String createHintDependsOnType(FieldHelper config) {
        String hintDependsOnType = null;

        if (config != null) {
            int min = config.getMinLength();
            int max = config.getMaxLength();

            String extraHintRequired="";
            if (config.isRequired()) {
                extraHintRequired=", required";
            }

            // The unit comes from mFieldConfig, not from the config parameter.
            String extraHintNumberFieldType = getTypeString();

            if (getIntention().equals(INTENTION_DATE)){
                hintDependsOnType = INTENTION_DATE + extraHintRequired ;
            } else if (getIntention().equals(INTENTION_BOOLEAN)) {
                hintDependsOnType = null ;
            } else {
                if ((min == 0) && (max == 0)) {
                    hintDependsOnType = config.isRequired() ? "Required" : "Optional";
                } else if (min == 0) {
                    hintDependsOnType = "Up to " + max + extraHintNumberFieldType + extraHintRequired;
                } else if (max == 0) {
                    hintDependsOnType = min + extraHintNumberFieldType	+ " min" + extraHintRequired;
                } else {
                    hintDependsOnType = "From " + min	+ " to " + max + extraHintNumberFieldType + extraHintRequired;
                }
            }

        }

        return hintDependsOnType;
    }

    /**
     * Gets the configuration of the {@link TransField} view.
     * @return Current {@link FieldHelper} object associated to the view.
     */
    public FieldHelper getFieldConfig() {
        return mFieldConfig;
    }

    /**
     * Stores the current value in the field config.
     * @return The field config holding the current value.
     */
    public FieldHelper getFieldValue() {
        // mFieldConfig must be set, and the current value is written into it without validation.
        mFieldConfig.setFieldValue(getValue());
        return mFieldConfig;
    }

    public ImageButton getImageButton() {
        return this.mImageButton;
    }

    public CharSequence getText() {
        // Barcode fields keep their text in mEditTextWithImageButton; every other intention reads
        // mEditText.
        EditText editText = getIntention().equals(INTENTION_BARCODE) ? mEditTextWithImageButton : mEditText;
        return editText.getText();
    }

    public String getValue() {
        String value;

        // Each intention reads from its own child view. Date text is converted to a timestamp, and
        // boolean fields yield "true" or "false".
        if (INTENTION_DATE.equals(getIntention())) {
            value = DateFormatter.fromDeliveryStringToDeliveryTimestmp(mEditText.getText().toString());
        } else if (INTENTION_BOOLEAN.equals(getIntention())) {
            value = String.valueOf(mBooleanCheckedTextView.isChecked());
        } else if (INTENTION_BARCODE.equals(getIntention())) {
            value = String.valueOf(mEditTextWithImageButton.getText().toString());
        } else if (INTENTION_PASSWORD.equals(getIntention())) {
            value = String.valueOf(mPasswordEditText.getText().toString());
        } else {
            value = mEditText.getText().toString();
        }

        return value;
    }

    /**
     * Creates the child views using a default style attribute and places them in the TransField.
     *
     * @param context Interface to global information about an application environment.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr Default style attribute for the edit text.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        mEditText = new EditText(context, attrs, defStyleAttr);
        mEditText.setId(getNewId());

        mLabel = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_transview_label, this, false);
        mLabel.setId(getNewId());

        mBooleanCheckedTextView = (CheckedTextView) LayoutInflater.from(context).inflate(
                R.layout.list_item_checked_field,
                this,
                false);
        mBooleanCheckedTextView.setId(getNewId());
        mBooleanCheckedTextView.setBackgroundResource(android.R.color.transparent);
        mBooleanCheckedTextView.setVisibility(View.GONE);
        mBooleanCheckedTextView.setOnClickListener(new CheckedTextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBooleanCheckedTextView.setChecked( !mBooleanCheckedTextView.isChecked());
            }
        });
        initEditTextWithButton();
        initPasswordEditTextWithCheckBox();

        // Every child view must exist before placeChildren adds them.
        placeChildren();
    }

    /**
     * Used for initialize both EditText and TextView, and then place all of the children in
     * the transfield!
     *
     * @param context Interface to global information about an application environment.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    protected void initViews(Context context, AttributeSet attrs) {
        mEditText = new EditText(context, attrs);
        mEditText.setId(getNewId());

        mLabel = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_transview_label, this, false);
        mLabel.setId(getNewId());

        mBooleanCheckedTextView = (CheckedTextView) LayoutInflater.from(context).inflate(
                R.layout.list_item_checked_field,
                this,
                false);
        mBooleanCheckedTextView.setId(getNewId());
        mBooleanCheckedTextView.setBackgroundResource(android.R.color.transparent);
        mBooleanCheckedTextView.setVisibility(View.GONE);
        // Tapping toggles the box; EnableEdition swaps this listener out while the field is
        // read-only.
        mBooleanCheckedTextView.setOnClickListener(new CheckedTextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBooleanCheckedTextView.setChecked( !mBooleanCheckedTextView.isChecked());
            }
        });
        initEditTextWithButton();
        initPasswordEditTextWithCheckBox();

        placeChildren();
    }

    /**
     * Fills the edit texts with the configured default value when one of them is empty and marks
     * the field as pre-populated.
     */
    private void setConfigDefaultValue(){
        if (mFieldConfig != null) {
            String defaultValue = mFieldConfig.getDefaultValue();
            if (!StringUtils.isEmpty(defaultValue)
                && (StringUtils.isEmpty(mEditText.getText().toString()) || StringUtils.isEmpty(mEditTextWithImageButton.getText().toString()))) {

                mEditText.setText(defaultValue);
                mEditTextWithImageButton.setText(defaultValue);

                setPrePopulated(true);
            }
        }
    }

    /**
     * If we have a field configuration set, adjusts the input type of the edit texts to the
     * field's data type.
     */
    private void setConfigInput() {
        if (mFieldConfig != null) {
            int type;
            String fieldType = getFieldType();
            switch (fieldType) {
                case DATA_TYPE_NUMERIC:
                    // Clearing the input type first makes the field drop text-style input before
                    // the digit-only listener is set. setKeyListener then applies the listener's
                    // own numeric input type.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        mEditText.setInputType(InputType.TYPE_NULL);
                        mEditTextWithImageButton.setInputType(InputType.TYPE_NULL);
                    }
                    // Digits only, no sign and no decimal point.
                    mEditText.setKeyListener( DigitsKeyListener.getInstance(false, false));
                    mEditTextWithImageButton.setKeyListener( DigitsKeyListener.getInstance(false, false));

                    break;
                case DATA_TYPE_STRING:
                    // Re-applies the current input type unchanged.
                    type = mEditText.getInputType();
                    mEditText.setInputType(type);

                    break;
                case DATA_TYPE_PHONE:
                    type = InputType.TYPE_CLASS_PHONE;
                    mEditText.setInputType(type);
                    mEditTextWithImageButton.setInputType(type);

                    break;
                case DATA_TYPE_ALL:
                // Only mEditText gets the date behaviour. It is made unfocusable so a tap opens
                // the picker instead of a keyboard.
                default: // Date fields open a date picker instead of the keyboard
                    if (getIntention().equals(INTENTION_DATE)) {
                        mEditText.setFocusable(false);
                        mEditText.setFocusableInTouchMode(false);
                        mEditText.setOnClickListener(onClickListener);
                    }

                    break;
            }
        }
    }

    /**
     * Sets the IME options of the edit texts.
     *
     * @param imeOptions The IME action to enable, or {@link #IME_ACTION_NONE} to leave them as is.
     */
    private void setImeAction(int imeOptions) {
        // The password edit text never gets IME options from here.
        if (imeOptions == IME_ACTION_NONE) return;
        mEditText.setImeOptions(imeOptions);
        mEditTextWithImageButton.setImeOptions(imeOptions);
    }

    /**
     * Places the children in a vertical {@link LinearLayout}: the label on top, followed by the
     * edit text, the boolean checkbox, the edit text with image button and the password layout.
     */
    protected void placeChildren() {
        // Initialize a linear layout and make it vertical.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        linearLayout.addView(mLabel, labelParams);

        RelativeLayout.LayoutParams nonNumericParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        linearLayout.addView(mEditText, nonNumericParams);

        RelativeLayout.LayoutParams booleanParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        linearLayout.addView(mBooleanCheckedTextView, booleanParams);

        RelativeLayout.LayoutParams imgBtnTxtParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        linearLayout.addView(mEditTextWithImageButtonLayout,imgBtnTxtParams);

        RelativeLayout.LayoutParams passwordTxtParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        linearLayout.addView(mPasswordTextWithCheckboxLayout,passwordTxtParams);

        addView(linearLayout, linearLayoutParams);
    }

    /**
     * Sets the configuration for the TransField object and shows the child views that fit the
     * field's intention.
     * @param config The {@link FieldHelper} object to be bound to the TransField.
     */
    public void setFieldConfig(FieldHelper config) {
        // The IME options are left as they are.
        setFieldConfig(config, IME_ACTION_NONE);
    }

    public void setFieldConfig(FieldHelper config, int imeOptions) {
        if (config == null) {
            // A null config is rejected here, so later code can use mFieldConfig without a null
            // check.
            throw new IllegalArgumentException("Configuration can't be null.");
        }

        mFieldConfig = config;
        // The data type is taken from the first config only. A later config does not change it
        // unless setFieldDataType is called.
        if (mDataType == null) {
            setFieldDataType(getFieldType());
        }

        // Boolean fields show their name on the checkbox and hide the label. They skip setTexts,
        // default values and IME options.
        if (getIntention().equals(INTENTION_BOOLEAN)) {
            mLabel.setVisibility(View.GONE);
            mEditText.setVisibility(View.GONE);
            mBooleanCheckedTextView.setVisibility(View.VISIBLE);
            mBooleanCheckedTextView.setText(
                    mFieldConfig.isRequired() ?
                            "* " + mFieldConfig.getFieldName() :
                            mFieldConfig.getFieldName());

            // parseBoolean treats anything other than "true" (any case) as false. The stored value
            // wins over the default, and with neither the box is unchecked.
            if (!TextUtils.isEmpty(mFieldConfig.getFieldValue())){
                mBooleanCheckedTextView.setChecked( Boolean.parseBoolean(mFieldConfig.getFieldValue()));
            } else if (!TextUtils.isEmpty(mFieldConfig.getDefaultValue())){
                mBooleanCheckedTextView.setChecked( Boolean.parseBoolean(mFieldConfig.getDefaultValue()));
            }else{
                mBooleanCheckedTextView.setChecked( false);
            }

        } else {
            if (getIntention().equals(INTENTION_BARCODE)){
                mBooleanCheckedTextView.setVisibility(View.GONE);
                mEditText.setVisibility(View.GONE);
                mEditTextWithImageButtonLayout.setVisibility(View.VISIBLE);
            } else if (getIntention().equals(INTENTION_PASSWORD)) {
                mBooleanCheckedTextView.setVisibility(View.GONE);
                mEditText.setVisibility(View.GONE);
                mPasswordTextWithCheckboxLayout.setVisibility(View.VISIBLE);
            }
            // Order matters: setTexts loads the stored value first, so the default below fills in
            // only when that value is empty.
            setTexts();
            setConfigDefaultValue();
            setImeAction(imeOptions);
        }
    }

    /**
     * Sets the data type for this field. This allows filtering the input to the field so only numeric
     * data may be entered or only any other kind of data.
     * @param type
     *            Data type for field. Use one of
     *            {@link #DATA_TYPE_ALL DATE_TYPE_ALL} (default),
     *            {@link #DATA_TYPE_NUMERIC DATA_TYPE_NUMERIC} or
     *            {@link #DATA_TYPE_STRING DATA_TYPE_STRING}.
     */
    public void setFieldDataType(String type) {
        mDataType = type;
        // Re-applies the input filtering for the new type straight away.
        setConfigInput();
    }

    public void setImeActionSend() {
        setImeAction(IME_ACTION_SEND);
    }

    /**
     * Sets the label to the TransField object.
     * @param resourceId The label's value within the resources.
     */
    public void setLabel(int resourceId) {
        mLabel.setText(resourceId);
    }

    /**
     * Sets a new label to the TransField view.
     * @param cs The label's value as String; a leading "*" is shown as a superscript.
     */
    public void setLabel(CharSequence cs) {
        if (cs == null)
            mLabel.setText(null);
        else {
            CharSequence valid = checkForSuperScript(cs.toString());
            mLabel.setText(valid);
        }
    }

    /**
     * Sets the given listener to be called when an action is performed on the current IME.
     * This sets the listener for both edit texts.
     * @param onEditorActionListener The listener to set.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        mEditTextWithImageButton.setOnEditorActionListener(onEditorActionListener);
        mEditText.setOnEditorActionListener(onEditorActionListener);
    }

    public boolean isPrePopulated() {
        return prePopulated;
    }

    public void setPrePopulated(boolean populated) {
        this.prePopulated = populated;
        EnableEdition(populated);
    }

    /**
     * Sets the text of the child edit texts.
     * @param resourceId The text resource to be placed into the child edit texts.
     */
    public void setText(int resourceId) {
        mEditTextWithImageButton.setText(resourceId);
        mEditText.setText(resourceId);
    }

    /**
     * Sets the text of the child edit texts and, for boolean fields, the checked state.
     * @param text The text for the TransField object.
     */
    public void setText(CharSequence text) {
        mEditText.setText(text);
        mEditTextWithImageButton.setText(text);
        if ((getFieldConfig() != null) && (getFieldConfig().getIntention() != null ) &&
                getFieldConfig().getIntention().equals(INTENTION_BOOLEAN)){
            try {
                // Boolean.valueOf yields false for any text other than "true" in any case.
                mBooleanCheckedTextView.setChecked(Boolean.valueOf(text.toString()));
            } catch (Exception e){
                Log.w("PARSE FAIL", e.toString());
            }
        }
    }

    /**
     * Sets the text of the child edit texts.
     * @param text The text for the TransField object.
     */
    public void setText(CharSequence text, TextView.BufferType BufferType) {
        // Unlike setText(CharSequence), this leaves the boolean checkbox unchanged.
        mEditTextWithImageButton.setText(text, BufferType);
        mEditText.setText(text, BufferType);
    }

    protected void setTexts() {
        if (mFieldConfig != null) {
            mEditText.setText(mFieldConfig.getFieldValue());
            mEditTextWithImageButton.setText(mFieldConfig.getFieldValue());
            mPasswordEditText.setText(mFieldConfig.getFieldValue());
            String hint = createHintDependsOnType(mFieldConfig);
            mEditText.setHint(hint);
            mEditTextWithImageButton.setHint(hint);
            mPasswordEditText.setHint(hint);
            CharSequence labelText = mFieldConfig.isRequired() ?
                    "* " + mFieldConfig.getFieldName() : mFieldConfig.getFieldName();
            setLabel(labelText);

            // An empty date defaults to today in display format. A stored value is converted from
            // timestamp form back to display form.
            if (INTENTION_DATE.equals(getIntention())){
                if (mFieldConfig.getFieldValue().isEmpty())
                    mEditText.setText(DateFormatter.formatDeliveryDate(new Date()));
                else {
                    mEditText.setText( DateFormatter.fromDeliveryStringToDeliveryTimestmpInvert(mFieldConfig.getFieldValue()));
                }
            }
        }
    }

    /**
     * Validates the current value against the field configuration and stores it if valid.
     *
     * @return Error message to be displayed to the user, or null if the value is valid.
     */
    public String validate() {
        if (mFieldConfig == null) {
            throw new IllegalStateException("Field configuration not set. Call setFieldConfig*() first.");
        }

        Context context = getContext();
        // Without a context no message can be built, so the value counts as valid but is not
        // stored.
        if (context == null) {
            return null;
        }

        String message;

        String value = getValue();
        // Date fields are measured on the converted timestamp string, not on the displayed text.
        int length = value.length();

        if (length == 0 && mFieldConfig.isRequired()){
            message = mFieldConfig.getFieldName() + " field " + context.getString(R.string.error_field_cant_be_empty);
            return message;
        } else {
            int min = mFieldConfig.getMinLength();
            if ((min > 0) && (length < min)) {
                message = mFieldConfig.getFieldName() + " " + context.getString(R.string.error_field_min_value, min);
                return message;
            }
            int max = mFieldConfig.getMaxLength();
            if ((max > 0) && (length > max)) {
                message = mFieldConfig.getFieldName() + " " + context.getString(R.string.error_field_max_value, max);
                return message;
            }

            // Field validates, store value now
            String fieldType = getFieldType();
            switch (fieldType) {
                case DATA_TYPE_NUMERIC:
                    // An empty numeric value passes here; emptiness is handled only by the
                    // required check.
                    if (!StringUtils.isDigitsOnly(value) && !StringUtils.isEmpty(value)) {
                        message = context.getString(R.string.error_field_only_digits) + " in " + mFieldConfig.getFieldName();
                        return message;
                    }
                    break;
                case DATA_TYPE_STRING:
                    if (!StringUtils.isAlphaOnly(value)) {
                        message = context.getString(R.string.error_field_only_letters) + " in " + mFieldConfig.getFieldName();
                        return message;
                    }
                    break;
                case DATA_TYPE_ALL:
                default:
                    break;
            }

            mFieldConfig.setFieldValue(getValue());
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        // Shown when a read-only, pre-populated field is tapped.
        Toast t = Toast.makeText(getContext(),
                getResources().getString(R.string.msg_field_read_only),
                Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Opens a date picker seeded from the current text and writes the chosen date back in delivery
     * format. Calendar and DatePickerDialog both count months from 0, so no conversion is needed.
     */
    class OnDateFieldClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

        /**
         * A single calendar is kept for the life of the listener. When the field text cannot be
         * parsed, the picker opens on the last picked date, or on the creation time if none was
         * picked.
         */
        private Calendar calendar;

        public OnDateFieldClickListener(){
            calendar = Calendar.getInstance();
        }

        @Override
        public void onClick (View v){

            if ( !TextUtils.isEmpty( mEditText.getText() )) {
                Date currentDate = DateFormatter.fromShortTimestampToDate(mEditText.getText().toString());
                if ( currentDate != null )
                    calendar.setTime(currentDate);
            }

            int year0 = calendar.get(Calendar.YEAR);
            int month0 = calendar.get(Calendar.MONTH);
            int day0 = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                    this, year0, month0, day0);

            datePickerDialog.show();

        }

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // Only the date fields change, and only the date is formatted, so the time of day left
            // in the calendar is never shown.
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

            String dateString = DateFormatter.formatDeliveryDate(calendar.getTime());

            mEditText.setText(dateString);
        }

    }

    /**
     * Field initializers run after super() returns but before the rest of the constructor body, so
     * this listener already exists when setConfigInput hands it to a date field.
     */
    private OnDateFieldClickListener onClickListener = new OnDateFieldClickListener();

}
