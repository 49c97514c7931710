package com.lorritor.api;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.lorritor.DeviceUtils;
import com.lorritor.SdkService;
import com.lorritor.component.CompareItemSession;
import com.lorritor.ui.SuperActivity;
import com.lorritor.ulog.LogEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Starts the SDK: the partner's order and signature, then the follow list, one component a step,
 * run in order by SuperActivity. Each step's result reaches the listener.
 */
public class AuthBuilder {

    /** A step failed or was cancelled. */
    public static final int OPTION_ERROR = -1;
    /** ID-card OCR, front and back. */
    public static final int OPTION_OCR = 0;
    /** Liveness. */
    public static final int OPTION_LIVENESS = 2;
    /**
     * Step codes the listener gets for bank card, driving licence and vehicle licence.
     */
    public static final int OPTION_OCR_BANK = 3;
    public static final int OPTION_OCR_DRIVE = 4;
    public static final int OPTION_OCR_VEHICLE = 5;
    /** Face compare. */
    public static final int OPTION_COMPARE_FACE = 8;

    public static final String SDK_VERSION = "V4.3.LL190301.20190308";

    /**
     * Written by start and read by SdkService.header. They are null until the first start, and
     * each start overwrites them for every screen.
     */
    public static String PARTNER_ORDER_NUMBER;
    public static String PUB_KEY;
    public static String SIGN_TIME;
    public static String SIGN;
    /**
     * Empty by default; start never sets it.
     */
    public static String URL_NOTIFY = "";
    /** A new id for each start. */
    public static String PACKAGE_SESSION_ID;
    /** Whether the ID-card screen offers taking a photo by hand. */
    public static boolean IS_MANUAL_OCR = false;

    /**
     * Static so the screens can reach it; each start replaces it, so only the last-started
     * session's listener hears results.
     */
    private static OnResultListener listener;

    private final String partnerOrderId;
    private final String pubKey;
    private final String signTime;
    private final String sign;
    private final OnResultListener resultListener;
    /**
     * Passed in the intent at start, in the order the steps were added.
     */
    private final ArrayList<Parcelable> follows = new ArrayList<>();

    public AuthBuilder(String partnerOrderId, String pubKey, String signTime, String sign, OnResultListener listener) {
        this.partnerOrderId = partnerOrderId;
        this.pubKey = pubKey;
        this.signTime = signTime;
        this.sign = sign;
        this.resultListener = listener;
    }

    /** Adds a step: a component from AuthComponentFactory. */
    public AuthBuilder addFollow(Parcelable component) {
        follows.add(component);
        return this;
    }

    public void start(Context context) {
        PARTNER_ORDER_NUMBER = partnerOrderId;
        PUB_KEY = pubKey;
        SIGN_TIME = signTime;
        SIGN = sign;
        // A new id on every start, even from the same builder.
        PACKAGE_SESSION_ID = UUID.randomUUID().toString();
        listener = resultListener;
        DeviceUtils.init(context);
        // The last session's photos, files and log caches are cleared before the first screen
        // opens, so none of them carry over.
        CompareItemSession.clear();
        SdkService.INSTANCE.clearFiles();
        LogEngine.bodyCache = new HashMap<>();
        LogEngine.onceMap = new HashMap<>();
        Intent intent = new Intent(context, SuperActivity.class);
        intent.putParcelableArrayListExtra(SuperActivity.EXTRA_FOLLOWS, follows);
        // A context that is not an activity cannot start one without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The listener of the running session. */
    public static OnResultListener getListener() {
        // Null before the first start.
        return listener;
    }
}
