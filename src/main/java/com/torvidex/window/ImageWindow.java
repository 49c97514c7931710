/*
 * Wraps a title-less Dialog whose only content is an ImageView. The constructor sets up the view
 * and both ways to close the dialog; setImageResource picks the picture, and show() opens it.
 */
package com.torvidex.window;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.torvidex.utils.ViewUtils;

/**
 * Shows one picture over the screen (e.g. where the CVN2 or the expiry date is on a card); a tap closes it.
 */
public class ImageWindow {

    private final Dialog dialog;
    private final ImageView imageView;

    public ImageWindow(Activity activity) {
        dialog = new Dialog(activity);
        // The title feature must be requested before setContentView adds content, or the platform
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageView = new ImageView(activity);
        // Adjusting the view bounds keeps the picture's aspect ratio when it is scaled to fit.
        imageView.setAdjustViewBounds(true);
        int padding = ViewUtils.dip2px(activity, 8);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        // A tap outside closes the dialog too, alongside the tap on the image itself.
        dialog.setCanceledOnTouchOutside(true);
    }

    public void setImageResource(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    public void show() {
        dialog.show();
    }
}
