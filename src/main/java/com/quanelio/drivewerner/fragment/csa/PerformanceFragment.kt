/*
 * Hosts a tabbed ViewPager of performance pages built by PerformanceFragmentPagerAdapter on the
 * child fragment manager. The selected page index is kept in currentPosition: the page listener
 * updates it, onSaveInstanceState stores it, onCreate restores it, and each rebuild of the pager
 * in onResume applies it. A fragment-scoped PerformanceViewModel keeps the isShowingNetworkError
 * flag, which handleNetworkError raises and its dialog clears. Permission results received here
 * are passed on to every child fragment.
 */
package com.quanelio.drivewerner.fragment.csa

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.PerformanceFragmentPagerAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.GetResourceUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.viewmodel.csa_inspections.PerformanceViewModel

@Keep
class PerformanceFragment : BaseFragment() {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    /**
     * Only this class can write it; other code can only read the current page.
     */
    var currentPosition: Int = 0
        private set
    lateinit var performanceVM: PerformanceViewModel

    /**
     * Runs on every onResume, so the adapter is created again each time. currentPosition carries
     * the selected page across these rebuilds.
     */
    private fun setupViewPageAndToolbar(view: View) {
        val manager = childFragmentManager
        viewPager = view.findViewById(R.id.viewpager)
        tabLayout = view.findViewById(R.id.sliding_tabs)
        // Lets the adapter look up strings through this fragment's getString.
        val adapter = PerformanceFragmentPagerAdapter(manager, object : GetResourceUtils() {
            override fun getString(resId: Int): String {
                return super@PerformanceFragment.getString(resId)
            }
        })
        viewPager?.apply {
            this.adapter = adapter
            // fix to restore fragment on orientation
            currentItem = currentPosition
            tabLayout?.let { layout ->
                layout.post {
                    layout.setupWithViewPager(this)
                }
            }
            // The first listener moves the tab indicator as the pager scrolls. The second one
            // stores the selected page in currentPosition.
            addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    currentPosition = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }

    /**
     * The flag stays true while the dialog is up and lives in the ViewModel, so it outlasts
     * fragment recreation. Only a positive click clears it, before positiveAction runs; a null
     * action just clears the flag.
     */
    fun handleNetworkError(networkAlertMessage: String?, positiveAction: (() -> Unit)?) {
        performanceVM.isShowingNetworkError = true
        SimpleMessageDialogFragment.newInstance(networkAlertMessage
                , getString(R.string.generic_error_title)
                , false
                , positiveListener = object : SimpleMessageDialogFragment.SerializableClickListenerInterface {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                performanceVM.isShowingNetworkError = false
                positiveAction?.invoke()
            }
        }).show(mActivity.supportFragmentManager, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Restored before any view exists, so the first onResume opens the pager on the saved
        // page.
        savedInstanceState?.let {
            currentPosition = it.getInt("POSITION")
        }
        // Scoped to this fragment, so the same ViewModel is returned after configuration changes.
        performanceVM = ViewModelProviders.of(this).get(PerformanceViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pager_view, container, false)
        val toolbarTitle = getString(R.string.fragment_title_safety)
        setupToolbar(view, toolbarTitle)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val manager = childFragmentManager
        val fragments = manager.fragments

        // Every child fragment, including the pager pages on this manager, gets each result
        // whatever its request code.
        for (fragment in fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // The pager is built here only when the view exists; it is not built in onCreateView.
        view?.let {
            setupViewPageAndToolbar(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the page index so that onCreate can restore it.
        outState.putInt("POSITION", currentPosition)
        super.onSaveInstanceState(outState)
    }

    companion object {

        private val LOG_TAG = WLog.makeLogTag(PerformanceFragment::class.java)
    }
}
