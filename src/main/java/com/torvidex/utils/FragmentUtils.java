/*
 * Switches fragments inside the R.id.flt_content container of an AppCompatActivity, either keeping
 * earlier fragments alive by hiding them or replacing the container's content.
 */
package com.torvidex.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.torvidex.zhidaipay.R;

public class FragmentUtils {
    public static void changFragment(AppCompatActivity activity,Fragment from, Fragment to) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // A null from means nothing is shown yet, so to is simply added. Later switches hide from
        // and add to only on its first use, so each fragment keeps its state.
        if (from == null) {
            transaction.add(R.id.flt_content, to);
        } else {
            if (to.isAdded()) {
                transaction.show(to).hide(from);
            } else {
                transaction.add(R.id.flt_content, to).hide(from);
            }
        }
        // commit() applies the change later on the main thread and throws IllegalStateException if
        // called after the activity has saved its state.
        transaction.commit();
    }

    public static void setFragment(AppCompatActivity activity,Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // replace removes every fragment in the container, unlike the hide and show in
        // changFragment.
        transaction.replace(R.id.flt_content, fragment);
        transaction.commit();
    }
}
