/*
 * Runs a two-row news ticker: a 70 dp column holds two 35 dp single-line text rows and slides up
 * by one row, while an animation listener swaps the texts so the next entry seems to roll in each
 * cycle. setMessages supplies the array and starts the animation, and the listener's delayed posts
 * advance a shared position counter. onClick reports the index of the entry in view to an optional
 * listener, and setError writes one message into both rows and drops that listener.
 */
package com.torvidex.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.config.LogUtil;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

public class BroadcastView extends LinearLayout implements View.OnClickListener {
    private TranslateAnimation anim;
    private String[] newsList;
    /**
     * Index into newsList of the entry in the visible row; it stays 0 through the first cycle and
     * then follows the repeat callback.
     */
    private int targetPosition = 0;
    private TextView tv1;
    private TextView tv2;
    private LinearLayout parent;
    public BroadcastView(Context context) {
        this(context, null);
    }

    public BroadcastView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BroadcastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initTextView();
        initBroadcast();
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.OnItemClicked(targetPosition);
        }
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.setOnClickListener(this);
        this.listener = listener;
    }

    private OnItemClickedListener listener;

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(ViewUtils.dip2px(getContext(),10f),0,ViewUtils.dip2px(getContext(),10f),0);
    }

    private void initIcon() {
        ImageView image = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtils.dip2px(getContext(), 17f));
        params.setMargins(0, 0, ViewUtils.dip2px(getContext(), 5f), 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageDrawable(getResources().getDrawable(R.drawable.broadcast));
        image.setLayoutParams(params);
        this.addView(image);
    }

    private void initTextView() {
        parent = new LinearLayout(getContext());
        // Width 0 with weight 1 gives the column all the width left after the padding, and its
        // height is twice each 35 dp row, so exactly two rows fit.
        LayoutParams paramsparent = new LayoutParams(0, ViewUtils.dip2px(getContext(), 70));
        paramsparent.weight = 1f;
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(paramsparent);


        tv1 = new TextView(getContext());
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtils.dip2px(getContext(), 35));
        tv1.setText("加载中...");
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.setSingleLine(true);
        tv1.setEllipsize(TextUtils.TruncateAt.END);
        tv1.setTextSize(12f);
        tv1.setLayoutParams(params1);
        parent.addView(tv1);

        tv2 = new TextView(getContext());
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtils.dip2px(getContext(), 35));
        tv2.setText("加载中...");
        tv2.setGravity(Gravity.CENTER_VERTICAL);
        tv2.setSingleLine(true);
        tv2.setTextSize(12f);
        tv2.setEllipsize(TextUtils.TruncateAt.END);
        tv2.setLayoutParams(params2);
        parent.addView(tv2);
        this.addView(parent);
    }

    private void initBroadcast() {
        // Moves the column from 0 to -0.5 of its own height, which is 35 dp or one row, so the
        // lower row ends where the upper one began.
        anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.5f
        );
        anim.setDuration(1000);
        // The slide starts 5000 ms after the animation starts and lasts 1000 ms, so the 5700 ms
        // delay below lands during the slide; changing these values means retiming those delays
        // too.
        anim.setStartOffset(5000);
        anim.setRepeatCount(Animation.INFINITE); // 动画的重复次数
        // RESTART snaps the column back to offset 0, putting the upper row in view again; by then
        // the listener has given it the text the lower row was showing.
        anim.setRepeatMode(Animation.RESTART);
        anim.setAnimationListener(new Animation.AnimationListener() {
            private Handler handler = new Handler();
            private int position;

            @Override
            public void onAnimationStart(Animation animation) {
                // Each start shows entries 0 and 1. With three entries, tv1 gets index 0, tv2 gets
                // index 1 and position ends at 1, and the modulo wraps the counter for any array
                // length.
                position = 0;
                tv1.setText(newsList[position % newsList.length]);
                position++;
                tv2.setText(newsList[position % newsList.length]);

                // Late in the first slide, copies the entry scrolling into view (position 1) into
                // the upper row, ready for the snap back.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tv1.setText(newsList[position % newsList.length]);
                    }
                }, 5700);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Shortly after each restart, records the now visible entry as the click target,
                // advances position and loads the next entry into the hidden lower row; with three
                // entries the first repeat sets targetPosition to 1 and tv2 to index 2.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        targetPosition = position % newsList.length;
                        position++;

                        tv2.setText(newsList[position % newsList.length]);
                    }
                }, 150);

                // Near the end of the next slide, copies that same entry into the upper row, as
                // the start handler did.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv1.setText(newsList[position % newsList.length]);
                    }
                }, 5600);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.i("msg", "onAnimationEnd");
            }
        });
    }

    public void setMessages(String[] notice) {
        // Clears the running animation so that startAnimation fires onAnimationStart again and the
        // ticker restarts from index 0 with the new array. An empty array only stops the ticker,
        // as it holds no entry to show.
        parent.clearAnimation();
        if (notice.length > 0) {
            newsList = notice;
            parent.startAnimation(anim);
        }
    }

    public void setError(String errorMsg) {
        listener = null;
        tv1.setText(errorMsg);
        tv2.setText(errorMsg);
    }

    public interface OnItemClickedListener {
        void OnItemClicked(int position);
    }
}
