/*
 * Fragment navigation for the SDK's activity. switchFragment hides the current page and adds the
 * next one, and replaceFragment removes it instead. Both push a back-stack entry and commit while
 * allowing state loss. A back press goes first to the visible top fragment from
 * getCurrentFragment, which may consume it. Otherwise the activity pops one entry, or finishes
 * when one page or fewer is stacked. fragmentManager is set in onCreate, so no navigation method
 * may run before onCreate.
 */
package com.mimelin.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.BaseFragment;

import java.util.List;

/**
 * Host of the SDK fragments. Every switch and replace goes on the back stack, so the back stack
 * count is the number of stacked pages.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Support fragment manager; it stays null until onCreate runs.
     */
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Container of the fragments when no container id is given.
     */
    protected int getFragmentContainerResId() {
        return R.id.mimelin_fragment_container;
    }

    /**
     * Adds to on top and hides from; from may be null.
     */
    public void switchFragment(BaseFragment from, BaseFragment to, boolean anim) {
        switchFragment(from, to, anim, getFragmentContainerResId());
    }

    public void switchFragment(BaseFragment from, BaseFragment to, boolean anim, int containerId) {
        // The default animations slide in from the right for both push and pop.
        switchFragment(from, to, anim, containerId, new int[]{R.anim.frag_slide_right_in,
                R.anim.frag_slide_right_out, R.anim.frag_slide_right_in, R.anim.frag_slide_right_out});
    }

    /**
     * anims holds enter, exit, pop enter and pop exit; they are used only when anim is true.
     */
    public void switchFragment(BaseFragment from, BaseFragment to, boolean anim, int containerId, int[] anims) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (anim) {
            // Indexes 0 to 3 are read, so anims must hold at least four ids when anim is true;
            // when anim is false it is never read and may be null.
            transaction.setCustomAnimations(anims[0], anims[1], anims[2], anims[3]);
        }
        if (from != null) {
            // Hiding instead of removing keeps the view and state of from alive, so a pop shows it
            // again unchanged.
            transaction.hide(from);
        }
        transaction.add(containerId, to);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the change run after onSaveInstanceState, where commit
        // would throw; the change may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void replaceFragment(BaseFragment from, BaseFragment to, boolean anim) {
        replaceFragment(from, to, anim, getFragmentContainerResId());
    }

    /**
     * Removes from and adds to in its place; back brings from again.
     */
    public void replaceFragment(BaseFragment from, BaseFragment to, boolean anim, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (anim) {
            transaction.setCustomAnimations(R.anim.frag_slide_right_in, R.anim.frag_slide_right_out,
                    R.anim.frag_slide_right_in, R.anim.frag_slide_right_out);
        }
        if (from != null) {
            // Unlike hide in switchFragment, remove tears down the view of from, so popping this
            // entry creates that view again.
            transaction.remove(from);
        }
        transaction.add(containerId, to);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Takes the top fragment off, or finishes the activity when none is stacked.
     */
    public void removeFragment(boolean anim) {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
            // The immediate pop runs synchronously, so a getCurrentFragment call right after it
            // already sees the new top.
            fragmentManager.popBackStackImmediate();
        }
    }

    public void removeCurrentFragmentDirectly() {
        // Does nothing when the stack is empty, where removeFragment would finish the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    public int getFragmentSize() {
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * The last added fragment that is visible, or null.
     */
    public BaseFragment getCurrentFragment() {
        // The scan runs from the end, so the most recently added fragment wins; pages hidden by
        // switchFragment are skipped.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Pops one page while more than one is stacked, otherwise finishes.
     */
    protected void onActivityBackPressed() {
        // Example: with two stacked pages, one pop leaves one. At one page, back finishes the
        // activity instead of emptying the container.
        if (getFragmentSize() > 1) {
            removeCurrentFragmentDirectly();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        // A fragment that returns true from onBackPressed has handled back itself, which stops the
        // default pop or finish.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        onActivityBackPressed();
    }
}
