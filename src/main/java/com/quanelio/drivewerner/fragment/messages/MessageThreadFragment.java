/*
 * Shows one message thread, loaded by the id in the "threadid" argument, and lets the user reply
 * to it or delete it from the options menu. onCreate loads routing-type labels from the local
 * database and restores any saved thread. onCreateView builds the list and starts the network
 * fetch, and a successful fetch pushes the routing label, subject, messages and reply flag into
 * the adapter. Reply and delete send the thread id and the current user's identity id, and on
 * success pop this fragment off the back stack. Pause and stop cancel pending fetch and reply
 * requests, and resume re-sends a cancelled fetch.
 */
package com.quanelio.drivewerner.fragment.messages;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.MessagesThreadRecyclerViewAdapter;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.messages.Message;
import com.quanelio.drivewerner.model.messages.MessagePoc;
import com.quanelio.drivewerner.model.messages.MessageThread;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.message.DeleteMessageThreadRequest;
import com.quanelio.drivewerner.network.api.message.MessageThreadRequest;
import com.quanelio.drivewerner.network.api.message.SendReplyMessageRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MessageThreadFragment extends BaseFragment {
    public static final String TAG = WLog.makeLogTag(MessageThreadFragment.class);
    private MessagesThreadRecyclerViewAdapter adapter;
    private MessageThread thread;
    /**
     * Routing-type code to description, built from every MessagePoc row in onCreate; a thread
     * whose code has no row gets a null label in populateMessageThread.
     */
    private HashMap<Integer, String> routingTypes;
    /**
     * Copied from the loaded thread and read by onCreateOptionsMenu to show or hide the send item;
     * false until a thread has been populated.
     */
    private boolean canReply;
    private SendReplyMessageRequest sendReplyMessageRequest;
    /**
     * Held as the base APIRequest so cancelRequests and onResume can test isCanceled; a canceled
     * request with no thread is the signal to fetch again.
     */
    private APIRequest messageThreadRequest;
    private DeleteMessageThreadRequest deleteMessageThreadRequest;
    private String replyBody;
    private String identityKey;

    /**
     * Each request is cancelled only if it exists and is still live, so calling this from both
     * onPause and onStop is harmless. The delete request is not touched here; onDestroy handles
     * it.
     */
    private void cancelRequests() {
        if (null != sendReplyMessageRequest && !sendReplyMessageRequest.isCanceled()) {
            sendReplyMessageRequest.cancel();
        }

        if (null != messageThreadRequest && !messageThreadRequest.isCanceled()) {
            messageThreadRequest.cancel();
        }
    }

    /**
     * Needs a loaded thread, since the id comes from it. A true response leaves the screen, and a
     * false response keeps the user here with an error dialog.
     */
    private void deleteThread() {
        long threadId = thread.getThreadId();
        identityKey = getIdentityKey();
        showProgressDialog();
        try {
            // The request constructor can throw JSONException while building its body, which the
            // catch below turns into a dialog after closing the progress dialog.
            deleteMessageThreadRequest = new DeleteMessageThreadRequest(mApplication, threadId, identityKey, new APIRequest.APIResponseListener<Boolean>() {
                @Override
                public void onSuccess(DriveWernerApplication application, Boolean response) {
                    dismissProgressDialog();
                    if (response) {
                        // get out
                        mActivity.getSupportFragmentManager().popBackStack();
                    } else {
                        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "Error deleting thread.", mActivity);
                    }
                }

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), error.getMessage(), mActivity);
                }
            });
            deleteMessageThreadRequest.send();
        } catch (JSONException e) {
            // create generic error message
            WLog.e(TAG, "Error parsing JSON", e);
            dismissProgressDialog();
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
        }
    }

    /**
     * Only the OK button calls deleteThread; Cancel just closes the dialog with nothing sent.
     */
    private void deleteThreadPrompt() {
        AlertDialog.Builder builder = AlertDialogUtils.createDialogBuilder(mActivity);
        builder.setTitle(getString(R.string.are_you_sure));
        builder.setMessage(getString(R.string.delete_message_thread_confirmation));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteThread();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private String getIdentityKey() {
        // Assumes the host activity is a MainActivity; any other host fails on this cast.
        UserProfile profile = ((MainActivity) mActivity).getCurrentUserProfile();
        return profile.getIdentityId();
    }

    private void getMessageThread(long id, View view) {
        showProgressDialog();
        try {
            messageThreadRequest = new MessageThreadRequest(mApplication, id, new APIRequest.APIResponseListener<MessageThread>() {
                @Override
                public void onSuccess(DriveWernerApplication application, MessageThread response) {
                    // The callback can arrive after the fragment is detached, where getString and
                    // the fragment manager would throw, so the result is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    dismissProgressDialog();
                    setThread(response);
                    populateMessageThread();
                }

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    dismissProgressDialog();
                    // A failed load leaves the screen entirely rather than showing an empty
                    // thread.
                    handleErrorOpeningMessage(error.getMessage());
                }
            });
            messageThreadRequest.send();
        } catch (JSONException e) {
            dismissProgressDialog();
            WLog.e(TAG, "Error parsing JSON", e);
        }
    }

    private void getRoutingTypesFromDatabase() {
        try {
            // If this query throws, the error is only logged and routingTypes keeps its earlier
            // value.
            List<MessagePoc> list = mApplication.getDAOConnection().getDAO(MessagePoc.class).queryForAll();
            routingTypes = new HashMap<>();
            if (list.size() > 0) {
                for (MessagePoc poc: list) {
                    // When two rows share a routing type, the later row's description replaces the
                    // earlier one.
                    routingTypes.put(poc.getRoutingType(), poc.getDescription());
                }
            }
        } catch (SQLException e) {
            WLog.e(TAG, "SQLException", e);
        }
    }

    private void handleErrorOpeningMessage(String error) {
        mActivity.getSupportFragmentManager().popBackStack();
        // A null or empty error text falls back to the generic message.
        AlertDialogUtils.showAlertMessage((null == error || StringUtils.isNullOrEmpty(error)) ?
                "Something wrong happened!" : error, mActivity);
    }

    /**
     * Appends the thread's messages to the adapter in order; a thread with three messages adds
     * three rows. The reply flag is handed to the adapter only when at least one message exists.
     */
    private void populateMessageThread() {
        String label = routingTypes.get(thread.getRoutingType());
        canReply = thread.canReply();
        adapter.setRoutingType(label);
        adapter.setSubject(thread.getSubject());

        if (null != thread && thread.getMessages().size() > 0) {
            for (Message message: thread.getMessages()) {
                adapter.addItem(message);
            }
            adapter.setCanReply(canReply);
        }
    }

    /**
     * The reply text comes from the adapter's input row. Empty text returns before any progress
     * dialog or request, so the send action then does nothing.
     */
    private void sendReply() {
        long threadId = thread.getThreadId();
        replyBody = adapter.getReplyMessage();
        identityKey = getIdentityKey();
        if (replyBody.length() == 0)
            return;
        showProgressDialog();
        try {
            sendReplyMessageRequest = new SendReplyMessageRequest(mApplication, threadId, replyBody, identityKey, new APIRequest.APIResponseListener<MessageThread>() {
                @Override
                public void onSuccess(DriveWernerApplication application, MessageThread response) {
                    // Any successful response closes the thread screen; the returned thread is not
                    // shown.
                    dismissProgressDialog();
                    // get out
                    mActivity.getSupportFragmentManager().popBackStack();
                }

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), error.getMessage(), mActivity);
                }
            });
            sendReplyMessageRequest.send();
        } catch (JSONException e) {
            WLog.e(TAG, "Error parsing JSON", e);
            dismissProgressDialog();
        }
    }

    private void setupListView(View view) {
        adapter = new MessagesThreadRecyclerViewAdapter();
        // An empty attachment URL is ignored. Only the exact extension "pdf" opens in a web view;
        // any other value, including "PDF", shows a dialog offering to open the drivers' portal
        // instead.
        adapter.setAttachmentClickListener(new MessagesThreadRecyclerViewAdapter.OnAttachmentClickListener() {
            @Override
            public void onItemClick(String attachmentUrl, String extension) {
                // let's check if attachment is null
                if (StringUtils.isNullOrEmpty(attachmentUrl)) {
                    return;
                }

                // by default only pdf is supported. Let the users know that they can view it on the drivers portal
                if (extension.equals("pdf")) {
                    IntentHelper.showWeb(getActivity(), attachmentUrl);
                } else {
                    AlertDialogUtils.showAlertMessage("Attachment", "This attachment can not be opened. To view this attachment please login to Driver Portal.", mActivity, true, "Open", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's Open button opens the fixed portal address in a web
                            // view.
                            IntentHelper.showWeb(mActivity, "https://drivers.example");
                        }
                    }, "", null, true);
                }
            }
        });

        EmptyRecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        // The empty view shows while the adapter has no rows, which is the case until the fetch
        // succeeds.
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
    }

    public void setThread(MessageThread thread) {
        this.thread = thread;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // We have options menu to show
        setHasOptionsMenu(true);

        // let's restore variables
        if (null != savedInstanceState) {
            // Restores the thread written in onSaveInstanceState; it is null if none had loaded.
            setThread(savedInstanceState.<MessageThread>getParcelable("thread"));
        }

        // Loaded before the view exists so populateMessageThread can find the label when the fetch
        // returns.
        getRoutingTypesFromDatabase();
        replyBody = "";
        identityKey = "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_message_thread, menu);
        MenuItem item = menu.findItem(R.id.action_send);
        // Depends on the adapter from setupListView; the adapter receives the send item here.
        adapter.setMenuItemSend(item);
        // The item starts hidden if the thread has not loaded yet, because canReply is still
        // false.
        item.setVisible(canReply);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages_thread, null, false);
        setupToolbar(view, getString(R.string.message));
        setupListView(view);

        // Let's get the thread, we should have passed the ID to the class
        if (null != getArguments() && !StringUtils.isNullOrEmpty(getArguments().getString("threadid"))) {
            try {
                getMessageThread(Long.parseLong(getArguments().getString("threadid")), view);
            } catch (NumberFormatException ex) {
                handleErrorOpeningMessage("Something is wrong with the message ID!");
                WLog.e(TAG, ex.toString());
            }
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns false, including the handled delete and send actions.
        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteThreadPrompt();
                return false;
            case R.id.action_send:
                sendReply();
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that a pause cancelled before the thread arrived is sent again.
        if (thread == null && messageThreadRequest != null && messageThreadRequest.isCanceled()) {
            // Reads "threadid" again, which exists because an earlier fetch was built from it.
            getMessageThread(Long.parseLong(getArguments().getString("threadid")), getView());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores null when no thread has loaded yet.
        outState.putParcelable("thread", thread);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A delete still in flight gets no callback once the screen is gone.
        if (deleteMessageThreadRequest != null) deleteMessageThreadRequest.cancel();
    }
}
