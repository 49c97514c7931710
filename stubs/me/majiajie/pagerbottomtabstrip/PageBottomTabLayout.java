// Stand-in for the pager-bottom-tab-strip library (not served by a registry here): a bottom bar of tabs, each
// an icon over a title; the chosen tab shows its checked icon and colour, the others the default colour.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class PageBottomTabLayout extends LinearLayout {

    final List<OnTabItemSelectedListener> listeners = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private int defaultColor = 0xff888888;
    private int selected = -1;

    public PageBottomTabLayout(Context context) {
        this(context, null);
    }

    public PageBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialBuilder material() {
        return new MaterialBuilder();
    }

    private static class Item {
        int icon;
        int checkedIcon;
        int checkedColor;
        ImageView image;
        TextView title;
    }

    void select(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        int old = selected;
        selected = index;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            item.image.setImageResource(i == index ? item.checkedIcon : item.icon);
            item.title.setTextColor(i == index ? item.checkedColor : defaultColor);
        }
        for (OnTabItemSelectedListener listener : new ArrayList<>(listeners)) {
            if (old == index) {
                listener.onRepeat(index);
            } else {
                listener.onSelected(index, old);
            }
        }
    }

    public class MaterialBuilder {
        private final List<Object[]> added = new ArrayList<>();
        private int mode;
        private int messageBackgroundColor;

        public MaterialBuilder addItem(int drawable, int checkedDrawable, String title, int checkedColor) {
            added.add(new Object[]{drawable, checkedDrawable, title, checkedColor});
            return this;
        }

        public MaterialBuilder setDefaultColor(int color) {
            defaultColor = color;
            return this;
        }

        /**
         * The mode is stored but never read, so the tabs look the same in every mode, whereas in
         * the library the mode changes how tabs are shown, such as hiding titles or changing the
         * background colour.
         */
        public MaterialBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * This colour is also stored and never read, since these tabs have no message badges,
         * whose background the library colours with it.
         */
        public MaterialBuilder setMessageBackgroundColor(int color) {
            messageBackgroundColor = color;
            return this;
        }

        public NavigationController build() {
            removeAllViews();
            items.clear();
            for (Object[] spec : added) {
                final Item item = new Item();
                item.icon = (Integer) spec[0];
                item.checkedIcon = (Integer) spec[1];
                item.checkedColor = (Integer) spec[3];
                LinearLayout tab = new LinearLayout(getContext());
                tab.setOrientation(VERTICAL);
                tab.setGravity(Gravity.CENTER);
                item.image = new ImageView(getContext());
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
                tab.addView(item.image, new LayoutParams(size, size));
                item.title = new TextView(getContext());
                item.title.setText((String) spec[2]);
                item.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tab.addView(item.title);
                final int index = items.size();
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(index);
                    }
                });
                items.add(item);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            selected = -1;
            NavigationController controller = new NavigationController(PageBottomTabLayout.this);
            // the first tab starts chosen, before any listener is added
            select(0);
            return controller;
        }
    }
}
