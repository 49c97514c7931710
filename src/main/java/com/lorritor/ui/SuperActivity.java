/*
 * Runs the Parcelable step components from the intent's follows extra one at a time inside one
 * activity whose screen is built in code: a fragment container under a loading overlay. next
 * advances step, and showStep maps the component's class to a fragment or, for a face compare, to
 * a background task. Every step result, whether from a fragment, a dialog or the back key, goes
 * through optionBack, which logs it, passes it to AuthBuilder's listener and then calls next or
 * finishes. The ended flag makes the listener hear of at most one failure and nothing after the
 * run stops.
 */
package com.lorritor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.SdkService;
import com.lorritor.SdkTasks;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnResultListener;
import com.lorritor.component.CompareFaceComponent;
import com.lorritor.component.LivingComponent;
import com.lorritor.component.OCRBankComponent;
import com.lorritor.component.OCRComponent;
import com.lorritor.component.OCRDriveComponent;
import com.lorritor.component.OCRVehicleComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs AuthBuilder's follow list in order, one screen a component, and reports each step to the
 * listener. A successful step moves on to the next; a failed or cancelled one ends the run.
 */
public class SuperActivity extends FragmentActivity {

    /**
     * Intent key under which the caller puts the ordered ArrayList of step components.
     */
    public static final String EXTRA_FOLLOWS = "follows";

    public interface OnRightClickListener {
        void click();
    }

    private ArrayList<Parcelable> follows;
    /**
     * Starts at -1 so the first call to next moves to index 0.
     */
    private int step = -1;
    /** The run has ended: its last result was reported. */
    private boolean ended;
    /** The user's agreement, shared by the steps' agreement boxes. */
    private boolean agree = true;

    /**
     * Generated at runtime because the layout is built in code and has no resource id to use.
     */
    private int containerId;
    private View loadingView;
    private TextView progressText;
    /**
     * The compare step adds no fragment, so during it current still holds the previous step's
     * fragment.
     */
    private BaseFragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout loading = new LinearLayout(this);
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        // Half-transparent black; being clickable, the overlay takes the touches meant for the
        // step beneath while it is shown.
        loading.setBackgroundColor(0x88000000);
        loading.setClickable(true);
        loading.addView(new ProgressBar(this));
        progressText = new TextView(this);
        progressText.setTextColor(Color.WHITE);
        loading.addView(progressText);
        loading.setVisibility(View.GONE);
        loadingView = loading;
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        follows = getIntent().getParcelableArrayListExtra(EXTRA_FOLLOWS);
        // A missing extra gives an empty run: next finds step 0 past the end and finishes at once
        // without calling the listener.
        if (follows == null) {
            follows = new ArrayList<>();
        }
        next();
    }

    private void next() {
        step++;
        // Past the last step the run has succeeded; setting ended before finish keeps onDestroy
        // from reporting a cancel.
        if (step >= follows.size()) {
            ended = true;
            finish();
            return;
        }
        showStep();
    }

    private void showStep() {
        Parcelable component = follows.get(step);
        BaseFragment fragment = null;
        // A component of none of these classes sets no fragment and starts no task.
        if (component instanceof OCRComponent) {
            fragment = OcrFragment.newInstance((OCRComponent) component);
        } else if (component instanceof OCRBankComponent) {
            fragment = OCRBankFragment.newInstance((OCRBankComponent) component);
        } else if (component instanceof OCRDriveComponent) {
            fragment = OCRDriveFragment.newInstance((OCRDriveComponent) component);
        } else if (component instanceof OCRVehicleComponent) {
            fragment = OCRVehicleFragment.newInstance((OCRVehicleComponent) component);
        } else if (component instanceof LivingComponent) {
            fragment = LivenessFragment.newInstance((LivingComponent) component);
        } else if (component instanceof CompareFaceComponent) {
            compareFace((CompareFaceComponent) component);
        }
        if (fragment != null) {
            current = fragment;
            // commitAllowingStateLoss lets the step change even after the activity's state was
            // saved, as when a result arrives while it is in the background.
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        }
    }

    /** The current step's result code. */
    private int stepCode() {
        Parcelable component = follows.get(step);
        if (component instanceof OCRComponent) {
            return AuthBuilder.OPTION_OCR;
        } else if (component instanceof OCRBankComponent) {
            return AuthBuilder.OPTION_OCR_BANK;
        } else if (component instanceof OCRDriveComponent) {
            return AuthBuilder.OPTION_OCR_DRIVE;
        } else if (component instanceof OCRVehicleComponent) {
            return AuthBuilder.OPTION_OCR_VEHICLE;
        } else if (component instanceof LivingComponent) {
            return AuthBuilder.OPTION_LIVENESS;
        }
        // Every class not matched above, the compare component included, gets the compare code.
        return AuthBuilder.OPTION_COMPARE_FACE;
    }

    @SuppressLint("StaticFieldLeak")
    private void compareFace(final CompareFaceComponent component) {
        // The overlay covers the old screen while the compare runs; onPostExecute hides it again.
        toggleLoading(true);
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... voids) {
                // Each side's photo comes from the session store; a missing item or a photo the
                // session has not taken passes null to the compare call.
                return SdkService.INSTANCE.compare(SuperActivity.this,
                        component.getCompareItemA() == null ? null : component.getCompareItemA().getPhoto(),
                        component.getCompareItemB() == null ? null : component.getCompareItemB().getPhoto());
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                toggleLoading(false);
                // The compare result goes through optionBack like any other step, so its success
                // decides whether the run goes on.
                optionBack(AuthBuilder.OPTION_COMPARE_FACE, response.toJson());
            }
        };
        // Registered with SdkTasks, which onDestroy tells to cancelAll.
        SdkTasks.get().add(task);
        task.execute();
    }

    /**
     * A step's result: it goes to the listener; a success moves on to the next step, anything
     * else ends the run.
     */
    public void optionBack(int code, String json) {
        // Once ended, later results, such as a second back press or a dialog button after finish,
        // are dropped.
        if (ended) {
            return;
        }
        BaseResponse response = new BaseResponse(json);
        LogEngine.addOnResultLog(LogBeanFactory.getBodyBean("onResult", LogEnum.LogLevel.I, "code", String.valueOf(code),
                "ret_code", response.getRet_code()));
        // Success needs both a code other than OPTION_ERROR and the JSON's success being the
        // string "true"; for example OPTION_OCR with {"success":"false"} ends the run.
        boolean success = code != AuthBuilder.OPTION_ERROR && response.isSuccess();
        if (!success) {
            // ended is set before the listener runs, so any result that arrives while it runs is
            // ignored.
            ended = true;
        }
        OnResultListener listener = AuthBuilder.getListener();
        if (listener != null) {
            // The listener hears every step's result, successes included, before the next step is
            // shown.
            listener.onResult(code, json);
        }
        if (success) {
            next();
        } else {
            finish();
        }
    }

    /** Leaving ends the run as cancelled. */
    @Override
    public void onBackPressed() {
        // Goes through optionBack instead of the default back handling, so the activity closes by
        // finish after a USER_CANCEL result is reported.
        optionBack(AuthBuilder.OPTION_ERROR, new BaseResponse(BaseResponse.ResponseError.USER_CANCEL).toJson());
    }

    @Override
    protected void onDestroy() {
        // closed another way (a step's "next time" button): the listener still hears of it
        if (!ended && isFinishing()) {
            optionBack(AuthBuilder.OPTION_ERROR, new BaseResponse(BaseResponse.ResponseError.USER_CANCEL).toJson());
        }
        // Runs on every destroy, after any cancel report above: SdkTasks is told to cancelAll and
        // LogEngine to sumitAll.
        SdkTasks.get().cancelAll();
        LogEngine.sumitAll();
        super.onDestroy();
    }

    /** Shows a text button in the step's title bar; an empty text and no icon hide it. */
    public void setRightButton(TextView button, String text, int iconRes, final OnRightClickListener listener) {
        if (button == null) {
            return;
        }
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        // Hidden only when the text is empty and iconRes is 0; an icon alone keeps the button
        // visible.
        button.setVisibility(TextUtils.isEmpty(text) && iconRes == 0 ? View.GONE : View.VISIBLE);
        // A null listener also clears a click handler left from an earlier step.
        button.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click();
            }
        });
    }

    public void cancelRightButton(TextView button) {
        if (button != null) {
            button.setOnClickListener(null);
            button.setVisibility(View.GONE);
        }
    }

    public void toggleLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgress(String text) {
        progressText.setText(text);
    }

    public void hideProgress() {
        // Clears the text as well as hiding the overlay, so its next showing does not start with
        // old progress.
        progressText.setText("");
        loadingView.setVisibility(View.GONE);
    }

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    /** The help page holds the terms: once it was opened the agreement box is ticked. */
    public void changeCheckBox() {
        // Looks for the box in the current step's view; without one only the shared flag changes,
        // and the next showAgree reads that flag.
        View view = current == null ? null : current.getView();
        CheckBox checkBox = view == null ? null : (CheckBox) view.findViewById(R.id.udcredit_agree_check_box);
        if (checkBox != null) {
            checkBox.setChecked(true);
        }
        agree = true;
    }

    /**
     * Entering the card by hand: one field for each key of json, filled with what was read. OK
     * ends the step with the fields entered.
     */
    public void showCardManual(String json) {
        final JSONObject fields;
        try {
            fields = new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not a JSON object opens no dialog and leaves the step as it was.
            return;
        }
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final ArrayList<EditText> edits = new ArrayList<>();
        final ArrayList<String> keys = new ArrayList<>();
        // keys and edits grow together, so index i pairs a key with its field for the OK handler.
        Iterator<String> it = fields.keys();
        while (it.hasNext()) {
            String key = it.next();
            EditText edit = new EditText(this);
            edit.setHint(key);
            edit.setText(fields.optString(key));
            form.addView(edit);
            edits.add(edit);
            keys.add(key);
        }
        LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_input", LogEnum.LogLevel.I, "msg", "open"), 0);
        new AlertDialog.Builder(this)
                .setTitle(R.string.super_card_manual)
                .setView(form)
                .setPositiveButton(R.string.super_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            for (int i = 0; i < keys.size(); i++) {
                                // Each entered value replaces the one read, trimmed, so " ABC " is
                                // stored as "ABC".
                                fields.put(keys.get(i), edits.get(i).getText().toString().trim());
                            }
                            // success and manual are written after the fields, so input keys of
                            // the same names are overwritten and optionBack sees the JSON as a
                            // success.
                            fields.put("success", "true");
                            fields.put("manual", "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_input", LogEnum.LogLevel.I, "msg", "done"), 1);
                        // stepCode picks the result code from the current component, so the one
                        // dialog serves each OCR step.
                        optionBack(stepCode(), fields.toString());
                    }
                })
                .setNegativeButton(R.string.super_cancel, null)
                .show();
    }

    /**
     * The ID card's confirm step: the name and number read, masked if asked. Confirm ends the step
     * with the result; rescan starts the step again.
     */
    public void showConfirm(final String json, boolean mosaicName, boolean mosaicNumber) {
        String name = "";
        String number = "";
        try {
            JSONObject result = new JSONObject(json);
            name = result.optString("id_name");
            number = result.optString("id_number");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps only the first character: a three-character name shows its first character
        // followed by "**".
        if (mosaicName && name.length() > 1) {
            name = name.charAt(0) + repeat('*', name.length() - 1);
        }
        // Keeps four characters at each end, so an 18-character number shows 4 characters, 10
        // asterisks and 4 characters; a number of 8 characters or fewer is shown as it is.
        if (mosaicNumber && number.length() > 8) {
            number = number.substring(0, 4) + repeat('*', number.length() - 8) + number.substring(number.length() - 4);
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.super_confirm_title)
                .setMessage(getString(R.string.super_confirm_message, name, number))
                .setPositiveButton(R.string.super_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogEngine.addConfrimLog(LogBeanFactory.getBodyBean("confirm", LogEnum.LogLevel.I, "msg", "confirm"), true);
                        // Confirm reports the unmasked JSON; masking only changes what the dialog
                        // shows.
                        optionBack(AuthBuilder.OPTION_OCR, json);
                    }
                })
                .setNegativeButton(R.string.super_rescan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogEngine.addConfrimLog(LogBeanFactory.getBodyBean("rescan", LogEnum.LogLevel.I, "msg", "rescan"), false);
                        // the old step, and the detector it releases, is gone before the new one starts
                        getSupportFragmentManager().beginTransaction().remove(current).commitNowAllowingStateLoss();
                        // step is unchanged, so showStep builds a fresh fragment from the same
                        // component.
                        showStep();
                    }
                })
                .show();
    }

    /**
     * Returns an empty string for a count of 0 or less.
     */
    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }
}
