/*
 * Lists technical details in a RecyclerView whose entries come from
 * TechnicalDetailsViewModel.helpItems. On every resume the fragment asks the view model for API
 * reachability and version status. Observers registered in onCreateView rewrite the matching
 * entries and refresh the adapter. The adapter itself is attached later, in onViewCreated via
 * initViews.
 */
package com.quanelio.drivewerner.fragment.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration
import com.quanelio.drivewerner.adapter.TechnicalDetailsRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.WernerUtils
import com.quanelio.drivewerner.model.VersionStatus
import com.quanelio.drivewerner.model.settings.technical_details.TechnicalDetailsExpanded
import com.quanelio.drivewerner.model.settings.technical_details.TechnicalDetailsOneValue
import com.quanelio.drivewerner.viewmodel.help.TechnicalDetailsViewModel

class TechnicalDetailsFragment : BaseFragment() {

    lateinit var viewModel: TechnicalDetailsViewModel


    private fun callApiStatusRequest() {
        viewModel.retrieveApiStatus()
    }

    private fun callVersionCheckRequest() {
        viewModel.retrieveVersionStatus()
    }

    private fun initViews() {

        view!!.findViewById<TextView>(R.id.tvTechDetailsSendFeedback).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                WernerUtils.sendFeedback(mActivity)
            }
        })

        // A vertical list with divider lines between entries.
        view!!.findViewById<RecyclerView>(R.id.rvTechDetails).layoutManager = LinearLayoutManager(mActivity)
        view!!.findViewById<RecyclerView>(R.id.rvTechDetails).addItemDecoration(
            SimpleDividerItemDecoration(
                mActivity,
                true
            )
        )

        setupHelpItems()

    }


    private fun setUpLiveDataObservers() {

        // Uses the fragment as lifecycle owner, so results are delivered while the fragment is
        // started, even across view rebuilds.
        viewModel.getApiStatusLiveData().observe(this, object: Observer<Boolean>{
            override fun onChanged(status: Boolean) {
                val statusItem = viewModel.apiStatusItem
                // Only the value text of the existing status entry changes. A true status shows
                // the reachable string, and false shows the not-reachable one.
                statusItem.value = if(status) getString(R.string.reachable) else getString(R.string.not_reachable)
                view!!.findViewById<RecyclerView>(R.id.rvTechDetails).adapter?.notifyDataSetChanged()
            }
        })


        // The first item shows the app version, with an update prompt when a newer version exists
        viewModel.getVersionStatusLiveData().observe(this, object: Observer<VersionStatus>{
            // Index 0 is always the version entry. A null or empty upgradeLink gives a
            // single-value row. Any link gives an expanded row whose tap opens the store update.
            override fun onChanged(status: VersionStatus) {

                if(StringUtils.isNullOrEmpty(status.upgradeLink)){
                    viewModel.helpItems.set(
                        0, TechnicalDetailsOneValue(getString(R.string.version), viewModel.getAppVersionString())
                    )
                }else{
                    viewModel.helpItems.set(0,
                        TechnicalDetailsExpanded(getString(R.string.version), viewModel.getAppVersionString(),
                            getString(R.string.a_newer_version_is_available),
                            getString(R.string.tap_to_update),
                            object : View.OnClickListener{
                                override fun onClick(view: View) {
                                    IntentHelper.updateInStore(mActivity)
                                }
                            })
                    )
                }

                // A full refresh is needed because the item at index 0 may change type, not just
                // text.
                view!!.findViewById<RecyclerView>(R.id.rvTechDetails).adapter?.notifyDataSetChanged()
            }
        })

    }

    private fun setupHelpItems() {
        // The adapter reads viewModel.helpItems, so later edits appear only after
        // notifyDataSetChanged.
        view!!.findViewById<RecyclerView>(R.id.rvTechDetails).adapter = TechnicalDetailsRecyclerViewAdapter(viewModel.helpItems)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(TechnicalDetailsViewModel::class.java)
        setHasOptionsMenu(true)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // With a null parent, layout_* attributes on the root element of the layout are not
        // applied.
        val v = inflater!!.inflate(R.layout.fragment_help_technical_details, null, false)

        setupToolbar(v, getString(R.string.fragment_title_support_technical_details))

        // Registered before initViews attaches the adapter. That is why the observers call adapter
        // with a safe call, which does nothing while no adapter exists.
        setUpLiveDataObservers()


        return v
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    /**
     * Both requests repeat on each resume, so returning to this screen refreshes reachability and
     * version state.
     */
    override fun onResume() {
        super.onResume()
        callApiStatusRequest()
        callVersionCheckRequest()
    }

    companion object {
        private val TAG = WLog.makeLogTag(TechnicalDetailsFragment::class.java)
    }
}
