package com.quanelio.drivewerner.view

import android.content.Context
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quanelio.drivewerner.R

/**
 * View that represents the Banner.
 */
class Banner(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private val message : TextView
    private val primaryAction : Button
    private val alternateAction : Button

    init {
        inflate(context, R.layout.view_banner, this)

        message = findViewById(R.id.tvMessage)
        primaryAction = findViewById(R.id.bActionPrimary)
        alternateAction = findViewById(R.id.bActionAlt)

        // Indices into R.styleable.Banner
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.Banner)
        // The positional indices follow the entry order of R.styleable.Banner, so adding or
        // reordering attributes there shifts every index below. The message is hidden while blank.
        message.text = attributes.getString(3)
        message.visibility = if (message.text.isNotBlank()) View.VISIBLE else View.GONE

        primaryAction.text = attributes.getString(4)
        // Each button stays GONE unless its visibility attribute is set to true, even when it has
        // text.
        primaryAction.visibility = if (attributes.getBoolean(2, false))
            View.VISIBLE
        else
            View.GONE

        alternateAction.text = attributes.getString(0)
        alternateAction.visibility = if (attributes.getBoolean(1, false))
            View.VISIBLE
        else
            View.GONE
        // Recycle only after every attribute has been read; the array cannot be used afterwards.
        attributes.recycle()

        // Needed so that link spans in the message respond to taps.
        message.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Clears the contents of the banner and all click listeners
     */
    fun clear() {
        setMessage(SpannedString(""))
        setPrimaryActionButtonText("")
        setPrimaryActionButtonVisibility(false)
        setAlternateActionButtonText("")
        setAlternateActionButtonVisibility(false)

        // Empty listeners are set instead of null, so the buttons stay clickable but taps do
        // nothing.
        primaryAction.setOnClickListener{}
        alternateAction.setOnClickListener{}
    }

    /**
     * Sets the click listener to be called when the user clicks in the alternate action button
     */
    fun setAlternateActionButtonClickListener(listener: OnClickListener) {
        alternateAction.setOnClickListener(listener)
    }

    /**
     * Sets the text to be displayed in the alternate action button
     */
    fun setAlternateActionButtonText(buttonText: String) {
        alternateAction.text = buttonText
    }

    /**
     * Sets the visibility of the alternate action button
     */
    fun setAlternateActionButtonVisibility(visible: Boolean) {
        alternateAction.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Sets the complex spanned message that is displayed
     */
    fun setMessage(message: Spanned) {
        this.message.text = message
        // Whitespace-only or empty text hides the message, so SpannedString("") in clear()
        // collapses it.
        this.message.visibility = if (this.message.text.isNotBlank()) View.VISIBLE else View.GONE
    }

    /**
     * Sets the click listener to be called when the user clicks in the primary action button
     */
    fun setPrimaryActionButtonClickListener(listener: OnClickListener) {
        primaryAction.setOnClickListener(listener)
    }

    /**
     * Sets the text to be displayed in the primary action button
     */
    fun setPrimaryActionButtonText(buttonText: String) {
        primaryAction.text = buttonText
    }

    /**
     * Sets the visibility of the primary action button
     */
    fun setPrimaryActionButtonVisibility(visible: Boolean) {
        primaryAction.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
