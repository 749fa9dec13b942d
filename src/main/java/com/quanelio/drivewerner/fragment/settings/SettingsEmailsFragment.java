/*
 * Lets the user choose which profile email addresses receive one notification subscription's email
 * delivery target, and add a new address. The profile's addresses are drawn as checkbox rows,
 * ticked when they appear in subscribedEmails, a set rebuilt from the target's delivery
 * destinations. Toggling a row or saving a new address builds a NotificationSubscription copy,
 * edits the target's destination list in it and posts a subscribe or unsubscribe. Only after the
 * server accepts does the copy become notificationSubscription and target, and the set is rebuilt
 * then. On failure the rows are redrawn from the unchanged set, so the toggled checkbox goes back
 * to its previous state.
 */
package com.quanelio.drivewerner.fragment.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.Validator;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.notification.DeliveryTarget;
import com.quanelio.drivewerner.model.notification.NotificationSubscription;
import com.quanelio.drivewerner.model.profile.ProfileEmail;
import com.quanelio.drivewerner.network.api.notification.NotificationPostSubscribeRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostUnsubscribeRequest;
import com.quanelio.drivewerner.network.api.profile.ProfileRequest;
import com.quanelio.drivewerner.network.helper.NotificationHelper;
import com.quanelio.drivewerner.network.helper.ProfileHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsEmailsFragment extends BaseFragment {

    private static final String TAG =
            WLog.makeLogTag(SettingsEmailsFragment.class);

    /**
     * View references bound in onCreateView and used by populateEmails and the save button.
     */
    LinearLayout llEmailList;
    EditText etNewEmail;
    Button bSaveEmail;

    private UserProfile mUserProfile;
    /**
     * Row checkbox listeners call this only when it is non-null; populateEmails installs a new
     * handler each time, and it reads notificationSubscription and target at call time.
     */
    public EmailCheckChanged emailCheckChanged;
    private DeliveryTarget target;
    private NotificationSubscription notificationSubscription;
    /**
     * Addresses shown as ticked, rebuilt by populateSubscribedEmails; a newly saved address is
     * also added directly on success.
     */
    private Set<String> subscribedEmails = new HashSet<>();
    /**
     * Request fields are kept so cancelRequests and onDestroy can cancel them.
     */
    NotificationPostSubscribeRequest notificationPostSubscribeRequest;
    NotificationPostUnsubscribeRequest notificationPostUnsubscribeRequest;
    ProfileRequest profileRequest;

    /**
     * The target must be found by indexOf in the subscription's delivery-target list, because
     * every later edit looks it up there.
     */
    public static SettingsEmailsFragment newInstance(NotificationSubscription notificationSubscription, DeliveryTarget target) {
        SettingsEmailsFragment fragment = new SettingsEmailsFragment();
        // subscription, delivery target
        fragment.notificationSubscription = notificationSubscription;
        fragment.target = target;
        return fragment;
    }

    /**
     * The checkbox path: no new address is given, so a successful call does not refetch the
     * profile.
     */
    private void callSubscribe(NotificationSubscription subscription) {
        callSubscribe(subscription,null);
    }

    /**
     * subscription is the edited copy; the progress dialog stays up until one of the callbacks
     * dismisses it.
     */
    private void callSubscribe(final NotificationSubscription subscription, final String newEmail) {
        showProgressDialog();
        notificationPostSubscribeRequest = NotificationHelper.getInstance().postSubscribe(mApplication, subscription,
                target.getDeliveryMedium(), new NotificationHelper.GenericComplete() {
        	@Override
        	public void onComplete() {
                dismissProgressDialog();

                // The target's index is found in the accepted copy, and it is enabled only while
                // it has destinations: a list of 2 addresses keeps it on, and one of 0 turns it
                // off.
                int deliveryIndex = subscription.getDeliveryTargets().indexOf(target);
                boolean enabled = subscription.getDeliveryTargets().get(deliveryIndex).getDeliveryDestination().size() > 0;
                subscription.getDeliveryTargets().get(deliveryIndex).setEnabled(enabled);
                // Only on the save-address path: the profile is refetched so the new address
                // appears as a row, drawn ticked because it is in the set.
                if (newEmail != null) {
                    subscribedEmails.add(newEmail);
                    fetchProfile();
                }
                // The accepted copy and its target become the current state, and the ticked set is
                // rebuilt from that target.
                target = subscription.getDeliveryTargets().get(deliveryIndex);
                notificationSubscription = subscription;
                populateSubscribedEmails();

        	}
        	@Override
        	public void onError(String errorMessage) {
                dismissProgressDialog();
                AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), errorMessage, mActivity);
                // Redrawing from the unchanged profile and set puts a toggled checkbox back and
                // clears the input field.
                populateEmails();
		    }
		});
    }

    /**
     * The address is passed separately because the unsubscribe request takes the event code, the
     * address and the delivery medium, not the whole subscription.
     */
    private void callUnsubscribe(final NotificationSubscription subscription, String emailAddress) {
    	showProgressDialog();
        notificationPostUnsubscribeRequest = NotificationHelper.getInstance().postUnsubscribe(mApplication, subscription.getEventCode(),
                emailAddress, target.getDeliveryMedium(), new NotificationHelper.GenericComplete() {
			@Override
			public void onComplete() {
                dismissProgressDialog();

                // Same update as after a subscribe: the enabled flag follows the count of
                // remaining destinations, then the copy becomes current.
                int deliveryIndex = subscription.getDeliveryTargets().indexOf(target);
                boolean enabled = subscription.getDeliveryTargets().get(deliveryIndex).getDeliveryDestination().size() > 0;
                subscription.getDeliveryTargets().get(deliveryIndex).setEnabled(enabled);
                target = subscription.getDeliveryTargets().get(deliveryIndex);
                notificationSubscription = subscription;
                populateSubscribedEmails();

			}
			@Override
			public void onError(String errorMessage) {
                dismissProgressDialog();
                AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), errorMessage, mActivity);
                populateEmails();
			}
		});
    }

    /**
     * Cancels the profile and subscribe requests; an unsubscribe is cancelled only in onDestroy.
     */
    private void cancelRequests() {
        Request request = profileRequest;
        if (request != null && !request.isCanceled()) {
            profileRequest.cancel();
        }
        Request subscribeRequest = notificationPostSubscribeRequest;
        if (subscribeRequest != null && !subscribeRequest.isCanceled()) {
            notificationPostSubscribeRequest.cancel();
        }
    }

    /**
     * The progress dialog is dismissed by the row rebuild in populateEmails, which runs on both
     * success and error; on error the rows come from the profile already held.
     */
    private void fetchProfile() {
        showProgressDialog();
        profileRequest = ProfileHelper.getInstance().getProfile(mApplication, new ProfileHelper.CompleteProfileRequest() {
            @Override
            public void onComplete(UserProfile userProfile) {
                mUserProfile = userProfile;
                AsyncTask.execute(new Runnable() {
                    @Override public void run() {
                        // The new profile is stored in the session manager off the UI thread,
                        // while the rows are redrawn at once from mUserProfile.
                        mApplication.getSessionManager().setCurrentUserProfile(mUserProfile, true);
                    }
                });
                populateEmails();
            }
            @Override
            public void onError(String message) {
                populateEmails();
            }
        });
    }

    private void populateEmails() {
        // With no address list, no rows are drawn and no check handler is installed.
        if (mUserProfile.getEmailAddresses() != null) {
            emailCheckChanged = null;
            // The rebuild is posted to llEmailList, so the view changes run on the UI thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    llEmailList.post(new Runnable() {
                        @Override
                        public void run() {
                            llEmailList.removeAllViews();
                            List<ProfileEmail> mEmails = mUserProfile.getEmailAddresses();
                            for (int i = 0; i < mEmails.size(); i++) {
                                ProfileEmail email = mEmails.get(i);
                                View v = mActivity.getLayoutInflater().inflate(R.layout.row_settings_checkbox, llEmailList, false);
                                RowSettingsCheckboxViewholder settingsCheckbox = new RowSettingsCheckboxViewholder(v);
                                settingsCheckbox.tvEmail.setText(email.getEmailAddress());
                                // setChecked runs before setCheckChangedHandler attaches the
                                // listener, so drawing a row never fires a subscribe or
                                // unsubscribe.
                                settingsCheckbox.cbCheckbox.setChecked(subscribedEmails.contains(email.getEmailAddress()));
                                settingsCheckbox.setCheckChangedHandler(v, i);
                                llEmailList.addView(v);
                            }
                            // Emptying the input hides the save button through the TextWatcher,
                            // since a length of 0 maps to GONE.
                            etNewEmail.setText("");

                            dismissProgressDialog();
                        }
                    });
                }
            });
            emailCheckChanged = new EmailCheckChanged() {
                @Override
                public void onChanged(String emailAddress, boolean checked, int pos) {
                    // Each toggle edits a new NotificationSubscription copy, which replaces
                    // notificationSubscription only in a success callback.
                    int deliveryIndex = notificationSubscription.getDeliveryTargets().indexOf(target);
                    NotificationSubscription subscription = new NotificationSubscription(notificationSubscription);

                    if (checked) {
                        // have email and check mark
                        subscription.getDeliveryTargets().get(deliveryIndex).getDeliveryDestination().add(emailAddress); // add email to subscription
                        callSubscribe(subscription);
                    } else {
                        subscription.getDeliveryTargets().get(deliveryIndex).getDeliveryDestination().remove(emailAddress);
                        callUnsubscribe(subscription, emailAddress);
                    }
                    // The copy's enabled flag is set after the call is sent; the success callbacks
                    // work it out again from the same destination count.
                    boolean enabled = subscription.getDeliveryTargets().get(deliveryIndex).getDeliveryDestination().size() > 0;
                    subscription.getDeliveryTargets().get(deliveryIndex).setEnabled(enabled);
                }
            };
        }
    }

    private void populateSubscribedEmails() {
        // Clearing first drops addresses that are no longer in the target's destination list.
        subscribedEmails.clear();
        // Seeded from the target's destinations, and again after each change the server accepts.
        for (String email : target.getDeliveryDestination()) {
            subscribedEmails.add(email);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity must be a MainActivity; on recreation the saved profile replaces
        // this one.
        mUserProfile = ((MainActivity) mActivity).getCurrentUserProfile();

        if (savedInstanceState != null) {
            mUserProfile = savedInstanceState.getParcelable("user_profile");
            target = savedInstanceState.getParcelable("delivery_target");
            notificationSubscription = savedInstanceState.getParcelable("fcm_subscription");
        }
        // Runs after target may have been restored, so the ticked set matches the restored target.
        populateSubscribedEmails();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_emails, container, false);

        setupToolbar(v, "Email Notifications");

        llEmailList = (LinearLayout) v.findViewById(R.id.ll_email_list);
        etNewEmail = (EditText) v.findViewById(R.id.et_new_email);
        bSaveEmail = (Button) v.findViewById(R.id.b_save_email);

        etNewEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The save button shows only while the input has text.
                bSaveEmail.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        bSaveEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddress = etNewEmail.getText().toString();
                // A valid address is added to the target's destinations in a copy and sent with
                // newEmail set, so success also refetches the profile; an invalid one shows an
                // alert and sends nothing.
                if (emailAddress != null && Validator.isEmail(emailAddress, mActivity)) {
                    NotificationSubscription subscription = new NotificationSubscription(notificationSubscription);
                    int deliveryIndex = subscription.getDeliveryTargets().indexOf(target);
                    subscription.getDeliveryTargets().get(deliveryIndex).getDeliveryDestination().add(emailAddress); // add email to subscription
                    callSubscribe(subscription, emailAddress);
                } else {
                    AlertDialogUtils.showAlertMessage("Please input a valid email address", mActivity);
                }
            }
        });

        // Each new view starts a profile fetch, whose callback draws the rows.
        fetchProfile();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The profile and subscribe requests are cancelled while paused.
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A profile fetch that a pause cancelled is sent again.
        if (profileRequest != null && profileRequest.isCanceled()) fetchProfile();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the keys that onCreate reads back on recreation.
        outState.putParcelable("user_profile", mUserProfile);
        outState.putParcelable("delivery_target", target);
        outState.putParcelable("fcm_subscription", notificationSubscription);
    }

    @Override
    public void onStop() {
        super.onStop();

        cancelRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An unsubscribe still in flight gets no callback once the screen is gone.
        if (notificationPostUnsubscribeRequest != null) notificationPostUnsubscribeRequest.cancel();
    }

    /**
     * Holds one row's checkbox and address label and wires its click and check handlers.
     */
    private class RowSettingsCheckboxViewholder {
        CheckBox cbCheckbox;
        TextView tvEmail;

        public RowSettingsCheckboxViewholder(View v) {
            cbCheckbox = (CheckBox) v.findViewById(R.id.cb_checkbox);
            tvEmail = (TextView) v.findViewById(R.id.tv_email);
        }

        /**
         * Tapping anywhere on the row flips the checkbox, and its change listener then sends the
         * row's address text and pos.
         */
        void setCheckChangedHandler(View v, final int pos) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbCheckbox.setChecked(!cbCheckbox.isChecked());
                }
            });
            cbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Skipped while no handler is installed, for example when the profile has no
                    // address list.
                    if (emailCheckChanged != null) {
                        emailCheckChanged.onChanged(tvEmail.getText().toString(), isChecked, pos);
                    }
                }
            });
        }
    }

    /**
     * Callback from a row checkbox to the fragment: the address, its new checked state and the row
     * index.
     */
    private interface EmailCheckChanged {
        void onChanged(String emailAddress, boolean checked, int pos);
    }
}
