/*
 * Shows a dialog for choosing an inspection date filter as an index from 0 to 3, and hands that
 * choice back to the fragment that opened it. The starting index comes from newInstance or from
 * saved state, and initViews checks the matching radio button. Radio taps update choose, and the
 * apply button sends choose to the target fragment's onActivityResult under "radioChoose" before
 * closing the dialog.
 */
package com.quanelio.drivewerner.fragment.csa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.annotation.Keep

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseDialogFragment

@Keep
class InspectionsDateFilterFragment : BaseDialogFragment() {
    /**
     * Selected filter index: 0 is rbAllDate, 1 is rbZero, 2 is rbSix and 3 is rbTwelve. It is the
     * value that is saved, restored and returned on apply.
     */
    var choose: Int = 0
    private fun initViews() {
        view!!.findViewById<Button>(R.id.button_right).text = getString(R.string.apply_filter)
        view!!.findViewById<Button>(R.id.button_right).visibility = View.VISIBLE
        // A value outside 0..3 leaves every button unchecked. The check happens before the
        // listener below is attached, so setting it here does not call back into choose.
        when (choose) {
            0 -> view!!.findViewById<RadioButton>(R.id.rbAllDate).isChecked = true
            1 -> view!!.findViewById<RadioButton>(R.id.rbZero).isChecked = true
            2 -> view!!.findViewById<RadioButton>(R.id.rbSix).isChecked = true
            3 -> view!!.findViewById<RadioButton>(R.id.rbTwelve).isChecked = true
        }
        view!!.findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            choose = when (checkedId) {
                R.id.rbAllDate -> 0
                R.id.rbSix -> 2
                R.id.rbZero -> 1
                R.id.rbTwelve -> 3
                else -> throw IllegalStateException()
            }
        }
        view!!.findViewById<Button>(R.id.button_right).setOnClickListener {
            val intent = Intent()
            intent.putExtra("radioChoose", choose)
            // If no target fragment is set, the result goes nowhere, but the dialog still closes.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.row_inspection_dates, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("radioChoose", choose)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view, getString(R.string.dates), R.drawable.ic_cross_ffffff)
        if (savedInstanceState != null) {
            // Restored before initViews so that the checked button shows the value from before
            // recreation. If the key is missing, the current choose is kept.
            choose = savedInstanceState.getInt("radioChoose", choose)
        }
        initViews()
    }

    companion object {

        fun newInstance(radioChoose: Int): InspectionsDateFilterFragment {
            val fragment = InspectionsDateFilterFragment()
            fragment.choose = radioChoose
            return fragment
        }

    }
}
