/*
 * A dialog fragment that shows a static help layout under a toolbar titled "Points Explanation",
 * with a close icon. It takes no arguments and returns no result.
 */
package com.quanelio.drivewerner.fragment.csa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseDialogFragment

class InspectionHelpFragment : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.row_inspection_help, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is a literal string rather than a string resource.
        setupToolbar(view, "Points Explanation", R.drawable.ic_cross_ffffff)
    }
}
