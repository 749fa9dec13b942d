/*
 * Compound password field: a layout inflated into this RelativeLayout holds an EditText that
 * starts masked and an eye icon that toggles the masking on each tap. The constructor reads
 * android:hint from the XML attributes and moves the wrapper's content description onto the inner
 * field. addView routes children declared inside this view's XML tag into the inner content
 * layout, and the public setters forward to the EditText.
 */
package com.quanelio.drivewerner.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.WLog;

@Deprecated
public class EditTextWithShowLayout extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = WLog.makeLogTag(EditTextWithShowLayout.class);

    private EditText mEditText;
    private ImageView ivEye;
    private RelativeLayout mContentView;
    private CharSequence mHintText;

    /**
     * True while the text is masked; it starts masked to match the transformation set in the
     * constructor.
     */
    private boolean mHideText = true;

    public EditTextWithShowLayout(Context context) {
        this(context, null);
    }

    public EditTextWithShowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextWithShowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHintText = getHintText(context, attrs);

        // mContentView is still null here, so addView places the inflated layout directly in this
        // view.
        LayoutInflater.from(context).inflate(R.layout.view_edittext_with_show, this);

        mContentView = findViewById(R.id.rl_edit_show);
        mEditText = mContentView.findViewById(R.id.et_show);

        mEditText.setTypeface(Typeface.DEFAULT);
        mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditText.setHint(mHintText);
        if (getContentDescription() != null) {
            // The wrapper's description moves to the inner field in upper case and is then cleared
            // on the wrapper itself.
            mEditText.setContentDescription(getContentDescription().toString().toUpperCase());
        }
        setContentDescription("".toUpperCase());

        ivEye = mContentView.findViewById(R.id.iv_eye);
        ivEye.setOnClickListener(this);
    }

    /**
     * Returns the android:hint resource string if the attribute names a resource, otherwise its
     * literal value, and null when there are no attributes or no hint.
     */
    private String getHintText(Context context, AttributeSet attrs) {
        String namespace = "http://schemas.android.com/apk/res/android";
        String value = null;
        if (attrs == null) {
            return value;
        }

        int resId = attrs.getAttributeResourceValue(namespace, "hint", 0);
        if (resId != 0) { // if hint is a string resource
            value = context.getResources().getString(resId);

        } else { // hint is hardcoded
            value = attrs.getAttributeValue(namespace, "hint");
        }
        return value;
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // Children added before inflation finishes go to this layout; later ones, including XML
        // children added after the constructor, go into mContentView.
        if (mContentView == null) {
            super.addView(child, index, params);
        } else {
            mContentView.addView(child, index, params);
        }
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_eye) {
            mHideText = !mHideText;
            ivEye.setImageResource(mHideText ? R.drawable.ic_eye_off : R.drawable.ic_eye);
            // The masked state shows the eye-off icon with password dots; the unmasked state shows
            // the plain eye and the raw text.
            mEditText.setTransformationMethod(mHideText ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the transformation changes.
            mEditText.setSelection(mEditText.getText().length());
        }
    }

    /**
     * An int overload that styles the inner EditText, not this layout.
     */
    public void setBackground(int res) {
        mEditText.setBackgroundResource(res);
    }

    public void setContentViewPadding(int left, int top, int right, int bottom) {
        mContentView.setPadding(left, top, right, bottom);
    }

    public void setHint(String sequence) {
        mEditText.setHint(sequence);
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * Adds rather than replaces: each call registers another watcher on the field.
     */
    public void setTextChangeListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }
}
