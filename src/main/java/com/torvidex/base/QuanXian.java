/*
 * Checks each distinct permission, reports the granted ones to the listener at once and asks for
 * the rest through a RequestFragment added to the activity. When the answer comes, the fragment
 * removes itself and passes every result to onResult, which picks one of the three callbacks. The
 * listener must be set before requestPermissions to hear the immediate reports.
 */
package com.torvidex.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 权限申请: asks for the permissions not yet granted and reports each one to the listener as
 * granted, refused, or refused with "don't ask again" (no rationale may be shown any more).
 * The answer arrives in a small fragment without a view that it adds to the activity.
 */
public class QuanXian {

    public interface OnPermission {
        void one_permission_isok(String permission);

        void one_permission_is_refuse(String permission);

        void one_permission_is_refuse_no_prompt(String permission);
    }

    private static final String TAG = "QuanXian";
    private static final int REQUEST_CODE = 0x51;

    private final Context context;
    private final Activity activity;
    private OnPermission listener;

    public QuanXian(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void setOnPermission_isok(OnPermission listener) {
        this.listener = listener;
    }

    public void requestPermissions(String... permissions) {
        List<String> asked = new ArrayList<>();
        // LinkedHashSet drops repeats but keeps order: (CAMERA, CAMERA, STORAGE) is checked as
        // CAMERA, then STORAGE.
        for (String permission : new LinkedHashSet<>(java.util.Arrays.asList(permissions))) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                if (listener != null) {
                    listener.one_permission_isok(permission);
                }
            } else {
                asked.add(permission);
            }
        }
        // Nothing is asked when all are granted; a plain Activity cannot host the support
        // fragment, so its missing permissions are neither asked for nor reported.
        if (asked.isEmpty() || !(activity instanceof FragmentActivity)) {
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        Bundle args = new Bundle();
        args.putStringArray("permissions", asked.toArray(new String[0]));
        fragment.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitAllowingStateLoss();
    }

    private void onResult(Fragment fragment, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (listener == null) {
                break;
            }
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                listener.one_permission_isok(permissions[i]);
            } else if (fragment.shouldShowRequestPermissionRationale(permissions[i])) {
                listener.one_permission_is_refuse(permissions[i]);
            } else {
                listener.one_permission_is_refuse_no_prompt(permissions[i]);
            }
        }
    }

    /** Asks once when added and removes itself when answered. */
    public static class RequestFragment extends Fragment {
        QuanXian owner;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // owner is set only in requestPermissions, so a RequestFragment the system re-creates,
            // for example after the activity is rebuilt, has none and removes itself without
            // asking.
            if (owner == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(getArguments().getStringArray("permissions"), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            owner.onResult(this, permissions, grantResults);
        }
    }
}
