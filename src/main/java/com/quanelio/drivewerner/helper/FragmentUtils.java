/*
 * Builds and commits fragment transactions that swap the screen shown in an activity's fragment
 * container. Every push overload funnels into the seven-argument pushFragmentWithAnimation. That
 * method hides the keyboard, picks the container and applies animations, then either replaces the
 * old fragment or hides it under an added one, optionally recording a back stack entry. The static
 * openFragment methods add a demo-user guard and take the manager, container and current fragment
 * from a BaseActivity. getFragmentSequenceFromString turns a route string into the fragments for
 * that screen.
 */
package com.quanelio.drivewerner.helper;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.BaseActivity;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsFragment;
import com.quanelio.drivewerner.fragment.messages.MessageThreadFragment;
import com.quanelio.drivewerner.fragment.messages.MessagesFragment;
import com.quanelio.drivewerner.model.UserProfile;

public class FragmentUtils {
    /**
     * Built when the class loads; the constructor is private, so every caller of getInstance
     * shares this object and its default animations.
     */
    private static final FragmentUtils INSTANCE = new FragmentUtils();

    private int defaultEnterAnimation;
    private int defaultExitAnimation;
    private int defaultPopEnterAnimation;
    private int defaultPopExitAnimation;

    /**
     * Forward pushes slide left and pops slide right; these apply whenever a push supplies no
     * animation array of length 1, 2 or 4.
     */
    private FragmentUtils() {
        defaultEnterAnimation = R.anim.slide_fragment_left_in;
        defaultExitAnimation = R.anim.slide_fragment_left_out;
        defaultPopEnterAnimation = R.anim.slide_fragment_right_in;
        defaultPopExitAnimation = R.anim.slide_fragment_right_out;
    }

    /**
     * Maps a route string to the fragments that make up that screen, in order. Unknown routes give
     * an empty array, and a null route throws because equals is called on it. For "/loads_next"
     * the LoadsFragment gets a current_position argument of 2, while "/trailer_reservation" gets
     * one with no arguments.
     */
    public static BaseFragment[] getFragmentSequenceFromString(String screen) {
        if (screen.equals("/message_thread")) {
            return new BaseFragment[] { new MessagesFragment(), new MessageThreadFragment() };
        } else if (screen.equals("/loads_next")) {
            LoadsFragment loadsFragment = new LoadsFragment();
            Bundle args = new Bundle();
            args.putInt("current_position", 2);
            loadsFragment.setArguments(args);
            return new BaseFragment[] { loadsFragment };
        } else if (screen.equals("/trailer_reservation")) {
            return new BaseFragment[] { new LoadsFragment() };
        }

        return new BaseFragment[] {};
    }

    public static FragmentUtils getInstance() {
        return INSTANCE;
    }

    public static void openFragment(Fragment fragment,
                                    UserProfile user,
                                    boolean checkForDemoUser,
                                    BaseActivity baseActivity) {
        openFragment(fragment, user, checkForDemoUser, baseActivity, "");
    }

    public static void openFragment(Fragment fragment,
                                    UserProfile user,
                                    boolean checkForDemoUser,
                                    BaseActivity baseActivity,
                                    String tag) {
        // The user name is read only when the demo check is requested, so user may be null when
        // checkForDemoUser is false. A demo user sees an alert and nothing is pushed.
        if (checkForDemoUser && UserUtils.isDemo(user.getUserName())) {
            AlertDialogUtils.showAlertMessage(baseActivity.getString(R.string.generic_error_title),
                    "As a demo user you are not allowed to execute this request.",
                    baseActivity);
            return;
        }

        // Both branches replace the activity's current fragment and record a back stack entry; an
        // empty tag gives an entry with no name, any other tag names the entry.
        if (tag.isEmpty()) {
            FragmentUtils.getInstance().pushFragment(
                    baseActivity.getSupportFragmentManager(), R.id.fragment_container,
                    baseActivity.getCurrentFragment(), fragment);
        } else {
            FragmentUtils.getInstance().pushFragment(
                    baseActivity.getSupportFragmentManager(), R.id.fragment_container,
                    baseActivity.getCurrentFragment(), fragment, tag);
        }
    }

    @SuppressWarnings("unused")
    public void clearBackStack(FragmentManager fragmentManager) {
        // A null name with the inclusive flag pops every entry, at once rather than queued.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void pushFragment(FragmentManager fragmentManager, int containerViewId,
                             Fragment oldFragment, Fragment newFragment) {
        pushFragmentWithAnimation(fragmentManager, containerViewId,
                oldFragment, newFragment, null, "");
    }

    public void pushFragment(FragmentManager fragmentManager, int containerViewId,
                             Fragment oldFragment, Fragment newFragment, String backStackName) {
        pushFragmentWithAnimation(fragmentManager, containerViewId,
                oldFragment, newFragment, null, backStackName);
    }

    @SuppressWarnings("unused")
    public void pushFragment(FragmentManager fragmentManager, int containerViewId,
                             Fragment oldFragment, Fragment newFragment, boolean addToBackStack) {
        // true passes an empty name and false passes null; either way the boolean overload below
        // is not reached, so the old fragment is always replaced, never hidden.
        pushFragmentWithAnimation(fragmentManager, containerViewId,
                oldFragment, newFragment, null, addToBackStack ? "" : null);
    }

    @SuppressWarnings("unused")
    public void pushFragmentWithAnimation(FragmentManager fragmentManager, int containerViewId,
                                          Fragment oldFragment, Fragment newFragment,
                                          int[] animations) {
        // Goes through the boolean overload with false, which passes an empty name: the new
        // fragment replaces the old one and an unnamed back stack entry is recorded.
        pushFragmentWithAnimation(fragmentManager, containerViewId, oldFragment, newFragment,
                animations, false);
    }

    public void pushFragmentWithAnimation(FragmentManager fragmentManager, int containerViewId,
                                          Fragment oldFragment, Fragment newFragment,
                                          int[] animations, String backStackName) {
        pushFragmentWithAnimation(fragmentManager, containerViewId, oldFragment, newFragment,
                animations, backStackName, false);
    }

    public void pushFragmentWithAnimation(FragmentManager fragmentManager, int containerViewId,
                                          Fragment oldFragment, Fragment newFragment,
                                          int[] animations, boolean addToBackStack) {
        pushFragmentWithAnimation(fragmentManager, containerViewId, oldFragment, newFragment,
                animations, "", addToBackStack);
    }

    public void pushFragmentWithAnimation(FragmentManager fragmentManager, int containerViewId,
                                          Fragment oldFragment, Fragment newFragment,
                                          int[] animations, String backStackName, boolean addToBackStack) {
        if (oldFragment != null) {
            // Closes any open soft keyboard before the old screen is hidden or replaced.
            ViewUtils.hideSoftKeyboard(oldFragment.getActivity());
        }

        // The new screen takes the place of the one shown: it goes into the container that holds
        // the manager's screen, whichever container the caller names.
        for (Fragment shown : fragmentManager.getFragments()) {
            if (shown.getId() != 0) {
                containerViewId = shown.getId();
                break;
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A null back stack name skips both the animations and the back stack entry
        if (backStackName != null) {
            // Array length picks the animation set: 4 gives enter, exit, pop enter, pop exit; 2
            // reuses enter and exit for the pop direction; 1 uses one resource for all four. Null
            // or any other length, such as 3, falls back to the defaults.
            if (animations != null && animations.length == 4) {
                fragmentTransaction.setCustomAnimations(animations[0], animations[1],
                        animations[2], animations[3]);
            } else if (animations != null && animations.length == 2) {
                fragmentTransaction.setCustomAnimations(animations[0], animations[1],
                        animations[0], animations[1]);
            } else if (animations != null && animations.length == 1) {
                fragmentTransaction.setCustomAnimations(animations[0], animations[0],
                        animations[0], animations[0]);
            } else {
                fragmentTransaction.setCustomAnimations(defaultEnterAnimation, defaultExitAnimation,
                        defaultPopEnterAnimation, defaultPopExitAnimation);
            }
        }

        if (oldFragment != null) {
            if (addToBackStack) {
                // Hiding instead of replacing keeps the old fragment and its view in the manager,
                // so popping this transaction shows it again.
                fragmentTransaction.hide(oldFragment);
                // The tag counts existing entries, so with two entries on the stack the new
                // fragment is tagged "Entry2".
                fragmentTransaction.add(containerViewId, newFragment,
                        String.format("Entry%d",
                                fragmentManager.getBackStackEntryCount()));
            } else {
                fragmentTransaction.replace(containerViewId, newFragment,
                        String.format("Entry%d",
                                fragmentManager.getBackStackEntryCount()));
            }
            if (backStackName != null) {
                // An empty name becomes null so the entry is unnamed.
                backStackName = backStackName.equals("") ? null : backStackName;
                fragmentTransaction.addToBackStack(backStackName);
            }
        } else {
            // With no old fragment no back stack entry is added, whatever the name, and the
            // fragment is tagged with its class name; animations set above still apply.
            fragmentTransaction.replace(containerViewId, newFragment,
                    newFragment.getClass().getName());
        }
        // Commits asynchronously without throwing if the activity state was already saved; the
        // change can then be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
