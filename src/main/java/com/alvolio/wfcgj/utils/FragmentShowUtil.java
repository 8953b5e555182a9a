package com.alvolio.wfcgj.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Switches between fragments in one container: all are added once, hidden, and showItem shows
 * one and hides the rest, so each keeps its views and state between switches.
 */
public class FragmentShowUtil {

    private Fragment[] fragments;
    private FragmentManager fragmentManager;

    /**
     * All fragments are added in one transaction. None may already be added to this manager.
     */
    public FragmentShowUtil(int containerId, Fragment[] fragments, FragmentManager fragmentManager) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerId, fragment).hide(fragment);
        }
        // This commit is queued. A showItem transaction committed later runs after it, so the
        // fragments exist before they are shown.
        transaction.commitAllowingStateLoss();
    }

    /**
     * An index outside the array hides every fragment.
     */
    public void showItem(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // A network answer can switch tabs after the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }
}
