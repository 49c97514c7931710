package com.torvidex.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.torvidex.zhidaipay.R;

public class FragmentUtils {
    public static void changFragment(AppCompatActivity activity,Fragment fragment1, Fragment fragment2) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (fragment1 == null) {
            transaction.add(R.id.flt_content, fragment2);
        } else {
            if (fragment2.isAdded()) {
                transaction.show(fragment2).hide(fragment1);
            } else {
                transaction.add(R.id.flt_content, fragment2).hide(fragment1);
            }
        }
        transaction.commit();
    }

    public static void setFragment(AppCompatActivity activity,Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flt_content, fragment);
        transaction.commit();
    }
}
