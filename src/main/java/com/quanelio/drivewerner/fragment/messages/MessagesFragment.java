/*
 * Shows the signed-in user's message inbox as a list and lets the user open a thread or start a
 * new message. Each resume loads the routing-type map from the local database, sends the inbox
 * request and then rebuilds the list view with a fresh adapter that receives that map. The inbox
 * response later fills that adapter. Routing types are fetched from the API in onCreate and stored
 * with createOrUpdate, and a resume fetches them again whenever the table is empty. Pending
 * requests are cancelled in both onPause and onStop.
 */
package com.quanelio.drivewerner.fragment.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.MessagesRecyclerViewAdapter;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.messages.MessagePoc;
import com.quanelio.drivewerner.model.messages.MessageResponseList;
import com.quanelio.drivewerner.model.messages.MessageThread;
import com.quanelio.drivewerner.model.messages.MessagesInboxItem;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.message.InboxRequest;
import com.quanelio.drivewerner.network.api.message.PocsRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MessagesFragment extends BaseFragment {

    public static final String TAG = WLog.makeLogTag(MessagesFragment.class);
    /**
     * Recreated by setupListView on every resume; the inbox callback and refreshAdapter both use
     * whichever instance is current.
     */
    private MessagesRecyclerViewAdapter adapter;
    private InboxRequest inboxRequest;
    private PocsRequest routingTypesRequest;
    private APIRequest messageThreadRequest;
    /**
     * Maps a routing type to its description and is built only by getRoutingTypesFromDatabase, so
     * it stays null until the database holds at least one row.
     */
    private HashMap<Integer, String> routingTypes;
    private TextView tvEmptyView;

    /**
     * Appends rows without clearing, so a caller that wants a fresh list clears the adapter first.
     * A header row is added only for a non-empty title. An inbox that is null, has null threads or
     * has no threads gets one empty row carrying emptyMessage instead. For example, a title of ""
     * and three threads yields exactly three thread rows.
     */
    private void addMessagesListToAdapter(MessageResponseList messageInbox, String listTitle, String emptyMessage) {
        if(listTitle != null && listTitle.length() > 0)
            adapter.addSectionHeaderItem(new MessagesInboxItem(listTitle));

        if(messageInbox == null || messageInbox.getThreads() == null || messageInbox.getThreads().size() == 0)
            adapter.addEmptyItem(new MessagesInboxItem(emptyMessage, 2));
        else
            for(MessageThread messageThread : messageInbox.getThreads())
                adapter.addItem(new MessagesInboxItem(messageThread));
        // Notifies once after all rows are added rather than once per row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each request field may still be null if that request was never created, and the cancelled
     * check skips requests already cancelled by an earlier pause, since both onPause and onStop
     * call this.
     */
    private void cancelRequests() {
        if(inboxRequest != null && !inboxRequest.isCanceled())
            inboxRequest.cancel();
        if(routingTypesRequest != null && !routingTypesRequest.isCanceled())
            routingTypesRequest.cancel();
        if(messageThreadRequest != null && !messageThreadRequest.isCanceled())
            messageThreadRequest.cancel();
    }

    private void getMessageInbox() {
        // Precondition: the host activity is a MainActivity. With no current user nothing is sent
        // and no progress dialog is shown.
        UserProfile currentUser = ((MainActivity)mActivity).getCurrentUserProfile();
        try {
            if (currentUser != null) {
                inboxRequest = new InboxRequest(mApplication, currentUser.getIdentityId(), new APIRequest.APIResponseListener<MessageResponseList>() {
                    @Override
                    public void onError(DriveWernerApplication application, VolleyError volleyError) {
                        // The dialog opened before send is closed on both outcomes.
                        dismissProgressDialog();
                        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "We could not retrieve your messages.", mActivity);
                        WLog.e(TAG, volleyError.getMessage(), volleyError);
                    }

                    @Override
                    public void onSuccess(DriveWernerApplication application, MessageResponseList messageInbox) {
                        dismissProgressDialog();
                        // The response can arrive after the fragment has lost its activity, and
                        // refreshMessages calls getString, which needs an attached fragment.
                        if (mActivity != null) {
                            refreshMessages(messageInbox);
                        }
                    }
                });
                // Shown only after the request was built, so a JSONException from the constructor
                // leaves no dialog open.
                showProgressDialog();
                inboxRequest.send();
            }
        } catch (JSONException e) {
            WLog.e(TAG, "Error parsing JSON", e);
        }
    }

    /**
     * Runs from onCreate and whenever the database table is empty. A successful response only
     * writes rows to the database; the routingTypes map is built from those rows by
     * getRoutingTypesFromDatabase on a later resume.
     */
    private void getRoutingTypesFromApi() {
        try {
            routingTypesRequest = new PocsRequest(mApplication, new APIRequest.APIResponseListener<List<MessagePoc>>() {
                @Override
                public void onSuccess(DriveWernerApplication application, List<MessagePoc> messagePocs) {
                    saveRoutingTypesToDatabase(messagePocs);
                }

                @Override
                public void onError(DriveWernerApplication application, VolleyError volleyError) {
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                            "We could not retrieve the list of contacts.",
                            mActivity);
                    WLog.e(TAG, volleyError.getMessage(), volleyError);
                }
            });

            routingTypesRequest.send();
        } catch (JSONException je) {
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "We could not retrieve your messages.", mActivity);
            WLog.e(TAG, je.getMessage(), je);
        }
    }

    private void getRoutingTypesFromDatabase() {
        try {
            // The raw query result is cast element by element below.
            List messagePocs = mApplication.getDAOConnection().getDAO(MessagePoc.class).queryForAll();
            // An empty table triggers an API fetch and leaves routingTypes unchanged, so on a
            // first run the adapter receives null.
            if(messagePocs.size() == 0)
                getRoutingTypesFromApi();
            else {
                // A new map is built each time, and rows with the same routing type overwrite
                // earlier ones. For example, rows (3, "A") then (3, "B") leave {3="B"}.
                routingTypes = new HashMap<>();
                for(MessagePoc messagePoc : (List<MessagePoc>) messagePocs)
                    routingTypes.put(messagePoc.getRoutingType(), messagePoc.getDescription());
            }

        } catch (SQLException se) {
            WLog.e(TAG, "SQLException", se);
        }
    }

    private void initViews() {
        View view = getView();

        if (null != view) {
            // Looked up before setupListView, which hands it to the list as its empty view.
            tvEmptyView = view.findViewById(R.id.empty_view);

            setupListView(view);

            view.findViewById(R.id.compose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pushes the compose screen into this fragment's own container, passing the
                    // four slide animations listed.
                    FragmentUtils.getInstance().pushFragmentWithAnimation(mActivity.getSupportFragmentManager(), MessagesFragment.this.getId(), MessagesFragment.this, new MessagesComposeFragment(),
                            new int[]{R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out, R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out});
                }
            });
        }
    }

    private void openMessagesThreadFragment(long threadId) {
        Fragment messageThreadFragment = new MessageThreadFragment();
        Bundle args = new Bundle();
        // The thread id travels as a string under the key "threadid", so the receiving fragment
        // reads it as a string.
        args.putString("threadid", "" + threadId);
        messageThreadFragment.setArguments(args);
        // getId() is the container this fragment occupies, so the thread screen is pushed into
        // that same container.
        FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), getId(), this, messageThreadFragment);
    }

    private void refreshMessages(MessageResponseList messageInbox) {
        // An inbox with no threads leaves the current rows untouched. Only a non-empty one clears
        // the adapter and refills it, with no header because the title passed is empty.
        if(messageInbox.getThreads().size() > 0) {
            adapter.clearItems();
            addMessagesListToAdapter(messageInbox, "", getString(R.string.inbox_messages_empty));
        }
    }

    private void saveRoutingTypesToDatabase(List<MessagePoc> refreshedRoutingTypes) {
        try {
            // createOrUpdate lets a repeated fetch from onCreate update existing rows instead of
            // inserting duplicates. An SQLException stops the loop, so later rows are not saved.
            for(MessagePoc refreshedRoutingType : refreshedRoutingTypes) {
                mApplication.getDAOConnection().getDAO(MessagePoc.class).createOrUpdate(refreshedRoutingType);
            }
        } catch (SQLException e) {
            WLog.e(TAG, "Error accessing database", e);
        }
    }

    private void setupListView(View view) {
        adapter = new MessagesRecyclerViewAdapter();
        // Takes the map as it stands at this moment, which is why onResume loads it from the
        // database before initViews.
        adapter.setRoutingTypes(this.routingTypes);

        adapter.setOnItemClickListener(new MessagesRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //get message id for this row then send to fragment
                openMessagesThreadFragment(MessagesFragment.this.adapter.getItem(position).getMessageThread().getThreadId());
            }
        });

        EmptyRecyclerView listView = (EmptyRecyclerView) (view.findViewById(R.id.list_view));
        listView.setEmptyView(tvEmptyView);
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Prevents a second divider from stacking when the same RecyclerView is set up again.
        if(listView.getItemDecorationCount() == 0) listView.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
        listView.setAdapter(adapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshes the stored routing types once per creation; the result reaches the adapter
        // only through the database on a later resume.
        getRoutingTypesFromApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container supplies layout params for the root view
        // here.
        View view = inflater.inflate(R.layout.fragment_messages, null, false);
        setupToolbar(view, getString(R.string.nav_messages));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters. The map must be loaded before initViews builds the adapter, and the inbox
        // response, which Volley delivers later on the main thread, fills the adapter that
        // initViews creates in this same pass.
        getRoutingTypesFromDatabase();
        getMessageInbox();
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Calling this again after onPause is harmless, because cancelRequests skips requests that
        // are already cancelled.
        cancelRequests();
    }

    /**
     * Requires an adapter, which exists only after the first onResume.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
