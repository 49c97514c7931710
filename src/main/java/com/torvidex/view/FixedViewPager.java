package com.torvidex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvidex.config.LogUtil;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Image carousel: a pager of ImageViews with a row of indicator bars pinned to the bottom. With
 * two or more images the pager reports Integer.MAX_VALUE pages so it scrolls without end, and each
 * position maps to image position % count.
 */
public class FixedViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private DisplayMetrics dm;

    private List<ImageView> list_img;
    private int lastPosition;//记住上一次点的位置
    private boolean isAutoSlide;//是否自动轮播, 开启后由一个内置线程来实现
    private OnItemClickedListener listener;

    private LinearLayout ll_dots;
    private WrapContentHeightViewPager wchvp;


    /**
     * 构造方法
     *
     * @param context
     */
    public FixedViewPager(Context context) {
        this(context, null);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dm = new DisplayMetrics();
        //重点 通过过上下文获取到一个activity自己的显示区域大小,可以获取到屏幕宽高,除了状态栏和工具栏
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        initView();
    }


    private void initView() {

        wchvp = new WrapContentHeightViewPager(getContext());
        // Height starts at 0 and is replaced in onMeasure from this layout's own height setting.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        wchvp.setLayoutParams(params);
        addView(wchvp);

        list_img = new ArrayList<>();
        wchvp.setAdapter(adapter);
        wchvp.addOnPageChangeListener(this);

        //用来显示图标的线性布局  儿子是 原点
        ll_dots = new LinearLayout(getContext());
        LayoutParams ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll_dots.setLayoutParams(ll_params);
        ll_dots.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ll_dots.setOrientation(LinearLayout.HORIZONTAL);
        ll_dots.setPadding(0, 10, 0, ViewUtils.dip2px(getContext(),10));
        addView(ll_dots);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LayoutParams layoutParams = (LayoutParams) wchvp.getLayoutParams();
        // This copies our height mode onto the pager before it is next measured. The copy runs
        // after super.onMeasure, so a change shows from the following layout pass.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        } else if (getLayoutParams().height == LayoutParams.MATCH_PARENT) {
            layoutParams.height = LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = getLayoutParams().height;
        }
    }

    /**
     * Replaces all pages and indicator bars, shows the first page, and turns auto sliding on. An
     * empty array leaves zero pages, and the slide thread skips lists of one or fewer.
     */
    public void setPagers(int[] pics) {
        list_img.clear();
        ll_dots.removeAllViews();
        //便利出来的每个图片位置就是其下标
        // Two images are held twice, as the pager keeps a page and both its neighbours.
        for (int i = 0; i < (pics.length == 2 ? 4 : pics.length); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(pics[i % pics.length]);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setAdjustViewBounds(true);
            list_img.add(iv);
            // The bar index equals the image index, so bar i always belongs to image i.
            if (i < pics.length) initDots(i);
        }
        // The new pages start at the first, whose bar initDots marks.
        lastPosition = 0;
        adapter.notifyDataSetChanged();
        wchvp.setCurrentItem(0, false);
        setAutoSile(true);
    }

    public void setPagers(String[] pics) {
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.pic_loading)
                .setFailureDrawableId(R.drawable.advertisement_error).build();
        list_img.clear();
        ll_dots.removeAllViews();
        //便利出来的每个图片位置就是其下标
        // Two images are held twice, as the pager keeps a page and both its neighbours.
        for (int i = 0; i < (pics.length == 2 ? 4 : pics.length); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setAdjustViewBounds(true);
            // The tag holds the image index for the click callback. Tags are reset on every
            // setPagers call, so positions follow the new array.
            iv.setTag(i % pics.length);
            list_img.add(iv);
            x.image().bind(iv, pics[i % pics.length], options);
            if (i < pics.length) initDots(i);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = (int) iv.getTag();
                        listener.onItemClicked(v, position);
                    }
                }
            });
        }
        // The new pages start at the first, whose bar initDots marks.
        lastPosition = 0;
        adapter.notifyDataSetChanged();
        wchvp.setCurrentItem(0, false);
        setAutoSile(true);
    }


    /**
     * Adds a 20dp wide translucent white bar, 2dp high. Bar 0 starts 4dp high to mark the first
     * page as selected.
     */
    private void initDots(int i) {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#99ffffff"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dip2px(getContext(), 20), ViewUtils.dip2px(getContext(), 2));
        if (i == 0) {
            //原点的高度为 4dp
            params.height = ViewUtils.dip2px(getContext(), 4);
        }
        view.setLayoutParams(params);
        ll_dots.addView(view);
    }


    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // With zero or one image the real count is returned, so a single image cannot be
            // swiped past itself.
            if (list_img.size() <= 1) {
                return list_img.size();
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One view is shared by every pager position that has the same remainder; as two images
            // are held twice, the pages kept at once never share one. It is detached from any old
            // parent before being added, because a view can have only one parent.
            View iv = list_img.get(position % list_img.size());
            if (iv.getParent() != null) {
                ((ViewGroup) iv.getParent()).removeView(iv);
            }
            container.addView(iv);
            // Returns the same view that was added, so isViewFromObject can match by identity.
            return list_img.get(position % list_img.size());
        }

        // Views are reused and are detached in instantiateItem; removing them here could pull out
        // a view that another position is still showing. Only pages of an earlier setPagers go.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (!list_img.contains(object)) {
                container.removeView((View) object);
            }
        }

        // Every page is made again on notifyDataSetChanged, so setPagers replaces the pages shown.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        //1.获取布局参数
        ViewGroup.LayoutParams l1 = ll_dots.getChildAt(lastPosition % ll_dots.getChildCount()).getLayoutParams();
        ViewGroup.LayoutParams l2 = ll_dots.getChildAt(position % ll_dots.getChildCount()).getLayoutParams();

        //2.修改布局参数
        l1.height = ViewUtils.dip2px(getContext(), 2);
        l2.height = ViewUtils.dip2px(getContext(), 4);
        //3.把修改好的布局参数重新设置回当前这个界面
        ll_dots.getChildAt(lastPosition % ll_dots.getChildCount()).setLayoutParams(l1);
        ll_dots.getChildAt(position % ll_dots.getChildCount()).setLayoutParams(l2);

        //记住现在这个作为上一次
        lastPosition = position;

    }

    /**
     * Returns the raw pager position, which can exceed the image count. Take % count to get the
     * image index.
     */
    public int getCurrentPosition() {
        return lastPosition;
    }

    //    设置图片自动开关
    public void setAutoSile(boolean isAutoSlide) {
        if (isAutoSlide && slideThread == null) {
            slideThread = new AutoSlideThread();
            slideThread.start();
            LogUtil.i("msg", "启动线程");
        }

        this.isAutoSlide = isAutoSlide;
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    private volatile AutoSlideThread slideThread;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sliding stops while the view is off the window, and starts again when it is back.
        setAutoSile(isAutoSlide);
    }

    @Override
    protected void onDetachedFromWindow() {
        slideThread = null;
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private class AutoSlideThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Loops until the view leaves the window. Every 5 seconds it posts a tick when sliding
            // is on and there are at least two images.
            while (slideThread == this) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (slideThread == this && isAutoSlide && list_img.size() > 1) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * The thread hands the page change to this Handler, so setCurrentItem runs on the thread that
     * created the view rather than on the slide thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The next position is taken from the last selected one, so a manual swipe moves the
            // auto-slide start point as well.
            int next = lastPosition + 1;
            wchvp.setCurrentItem(next);
        }
    };


    public interface OnItemClickedListener {
        void onItemClicked(View v, int position);
    }

    class WrapContentHeightViewPager extends ViewPager {

        public WrapContentHeightViewPager(Context context) {
            super(context);
        }

        public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                // The minimum height is half the screen width. With a 1080px wide screen, images
                // shorter than 540px still get 540px.
                int measureHeight = ViewUtils.getScreenWidth(getContext())/2;//先取屏幕宽度的一半作为viewPager最小高度
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // UNSPECIFIED lets each child report its natural height, and the tallest child
                    // wins.
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int childTop = child.getMeasuredHeight();
                    if (childTop > measureHeight) {
                        measureHeight = childTop;
                    }
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }

}
