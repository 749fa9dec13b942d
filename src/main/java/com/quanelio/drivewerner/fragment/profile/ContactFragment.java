/*
 * Shows one contact's details in a list; tapping the phone row starts a call and tapping the email
 * row starts an email. setContact must be called before the view is created, because onCreateView
 * reads the contact straight away. The contact is written to the saved-state bundle and read back
 * in onCreate, so it survives when the fragment is recreated.
 */
package com.quanelio.drivewerner.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.Contact;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

public class ContactFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(ContactFragment.class);
    private static final String ARGS_CONTACT = "contact";
    private ContactRecyclerViewAdapter mAdapter;

    /**
     * Stays null until setContact is called or the contact is restored from saved state.
     */
    private Contact contact;

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment restores the contact; otherwise the value passed to setContact
        // is kept.
        if (savedInstanceState != null) {
            contact = savedInstanceState.getParcelable(ARGS_CONTACT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_contact, container, false);
        // The toolbar title is the contact's first and last name separated by a space.
        String title = String.format("%s %s", contact.getFirstName(), contact.getLastName());
        setupToolbar(view, title);
        //Setup the list of items and adapter
        mAdapter = new ContactRecyclerViewAdapter(contact);
        mAdapter.setOnItemClickListener(new ContactRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Row 1 is the phone number, row 3 the e-mail address
                switch (position) {
                    case 1:
                        IntentHelper.makePhoneCall(mActivity, contact.getPhoneNumber());
                        break;
                    case 3:
                        IntentHelper.makeEmail(mActivity, contact.getEmailAddress());
                        break;
                }
            }
        });


        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        // Adds a divider between rows; the second argument is passed as given.
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads, so the contact must be Parcelable.
        outState.putParcelable(ARGS_CONTACT, contact);
    }
}
