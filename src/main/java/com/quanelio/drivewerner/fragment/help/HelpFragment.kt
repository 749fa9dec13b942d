/*
 * Builds the help screen: three expandable question rows, a technical-details row and links for
 * password reset, email and phone support. Which question is open lives only in
 * HelpViewModel.selectedRow. Row clicks post a view id or null there, and the observer registered
 * in onViewCreated redraws all three rows from that value. The other links are handled in onClick.
 * Depending on the host activity, the reset link opens ChangePasswordFragment or
 * ResetPasswordFragment. The constructor flag enableForgotPassword preselects the password
 * question.
 */
package com.quanelio.drivewerner.fragment.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.login.ResetPasswordFragment
import com.quanelio.drivewerner.fragment.profile.ChangePasswordFragment
import com.quanelio.drivewerner.helper.AnimUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.helper.WernerUtils
import com.quanelio.drivewerner.viewmodel.help.HelpViewModel

class HelpFragment(private var enableForgotPassword: Boolean = false) : BaseFragment() , View.OnClickListener {
    /**
     * Set in onCreate only when the host is MainActivity. It picks which password fragment the
     * reset link opens.
     */
    private var isLoggedIn: Boolean = false
    private lateinit var helpViewModel : HelpViewModel

    // Tapping the open question closes it; tapping another one opens that one
    private val questionClickListener = object: View.OnClickListener{
        override fun onClick(v: View) {
            // Row state is keyed by the clicked view's id, and null means no row is open. Rows are
            // not changed here. The observer applies the posted value later on the main thread.
            val currId =  helpViewModel.selectedRow.value
            if(currId != null && currId == v.id){
                helpViewModel.selectedRow.postValue(null)
            }else{
                helpViewModel.selectedRow.postValue(v.id)
            }
        }
    }

    /**
     * Finds the details panel by comparing the view against the three question headers. Any other
     * view, such as question4, gives null, so only its icon changes.
     */
    private fun getDetailsForQuestion(it: View): View?{
        if( it == view!!.findViewById<View>(R.id.question1)){
            return view!!.findViewById<LinearLayout>(R.id.question1details)
        }
        if( it == view!!.findViewById<View>(R.id.question2)){
            return view!!.findViewById<LinearLayout>(R.id.question2details)
        }
        if( it == view!!.findViewById<View>(R.id.question3)){
            return view!!.findViewById<LinearLayout>(R.id.question3details)
        }
        return null
    }

    /**
     * Every call first collapses all three panels and resets their icons, then opens at most the
     * given row. For example, selecting question3 while question1 is open closes question1 and
     * expands question3. Passing null leaves all rows closed.
     */
    private fun handleQuestionClick(it: View?){

        AnimUtils.collapse(view!!.findViewById<LinearLayout>(R.id.question1details))
        AnimUtils.collapse(view!!.findViewById<LinearLayout>(R.id.question2details))
        AnimUtils.collapse(view!!.findViewById<LinearLayout>(R.id.question3details))
        showExpandIcon(view!!.findViewById<View>(R.id.question1).findViewById(R.id.ivIcon))
        showExpandIcon(view!!.findViewById<View>(R.id.question2).findViewById(R.id.ivIcon))
        showExpandIcon(view!!.findViewById<View>(R.id.question3).findViewById(R.id.ivIcon))

        if(it != null){
            showCollapseIcon( it!!.findViewById(R.id.ivIcon) )
            val v = getDetailsForQuestion(it )
            if(v != null) {
                AnimUtils.expand(v)
            }
        }
    }

    private fun initViews() {

        view!!.findViewById<TextView>(R.id.tvSendFeedback).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                WernerUtils.sendFeedback(mActivity)
            }
        })

        // All question headers reuse one row layout with tvText and ivIcon children. Only the text
        // differs, and it is set here.
        view!!.findViewById<View>(R.id.question1).findViewById<TextView>(R.id.tvText).text = getString(R.string.i_do_not_know_my_username)

        view!!.findViewById<View>(R.id.question2).findViewById<TextView>(R.id.tvText).text = getString(R.string.i_do_not_know_my_password)

        view!!.findViewById<View>(R.id.question3).findViewById<TextView>(R.id.tvText).text = getString(R.string.how_do_i_contact_support)

        setupQuestionsClickListener()

        view!!.findViewById<TextView>(R.id.tvResetPassword).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvEmailSupport).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvCallSupport).setOnClickListener(this)

        // question4 is outside the expand group. Its click goes to onClick and opens
        // TechnicalDetailsFragment.
        view!!.findViewById<RelativeLayout>(R.id.question4).setOnClickListener(this)

    }

    private fun setupQuestionsClickListener() {
        view!!.findViewById<View>(R.id.question1).setOnClickListener(questionClickListener)
        view!!.findViewById<View>(R.id.question2).setOnClickListener(questionClickListener)
        view!!.findViewById<View>(R.id.question3).setOnClickListener(questionClickListener)
    }

    private fun showCollapseIcon(ivIcon: ImageView) {
        ivIcon.setImageResource(R.drawable.ic_action_collapse_holo_light)
    }
    private fun showExpandIcon(ivIcon: ImageView) {
        ivIcon.setImageResource(R.drawable.ic_action_expand_holo_light)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tvResetPassword -> {
                // A logged-in user changes the current password. Otherwise the user gets the reset
                // flow.
                var frag: BaseFragment
                if(isLoggedIn){
                    frag = ChangePasswordFragment()
                }else{
                    frag = ResetPasswordFragment()
                }
                FragmentUtils.getInstance().pushFragment(
                    mActivity.supportFragmentManager,
                    R.id.rl_base_fragment_holder,
                    this, frag
                )
            }
            R.id.tvEmailSupport ->{
                // Hands both support addresses to IntentHelper to open an email.
                IntentHelper.makeEmail(activity, "servicedesk@fleet.example", "techsupport@fleet.example")
            }
            R.id.tvCallSupport ->{
                IntentHelper.makePhoneCallSupport(activity)
            }
            R.id.question4 ->{
                FragmentUtils.getInstance().pushFragment(
                    mActivity.supportFragmentManager,
                    R.id.rl_base_fragment_holder,
                    this, TechnicalDetailsFragment()
                )
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // A MainActivity host is treated as a logged-in session.
        if(mActivity is MainActivity){
            isLoggedIn = true
        }

        // Scoped to this fragment, so the selected row survives configuration changes.
        helpViewModel = ViewModelProviders.of(this).get(HelpViewModel::class.java)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {


        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        val v = inflater!!.inflate(com.quanelio.drivewerner.R.layout.fragment_help, container, false)


        return v
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(view, getString(R.string.fragment_title_help))

        initViews()

        // Posted before the observer exists. LiveData delivers its latest value once observed, so
        // question2 opens when the view first appears.
        if(enableForgotPassword){
            helpViewModel.selectedRow.postValue( view!!.findViewById<View>(R.id.question2).id )
        }

        // Bound to the view lifecycle, so the observer is removed with the view. A recreated view
        // receives the stored selection again.
        helpViewModel.selectedRow.observe(viewLifecycleOwner, object : Observer<Int>{
            override fun onChanged(it: Int?) {
                // Turns the stored id back into a view inside this fragment's layout. A null id
                // collapses every row.
                val v = if(it != null) view.findViewById<View>(it) else null
                handleQuestionClick(v)
            }
        })
    }
}
