// Stand-in for the pager-bottom-tab-strip library (not served by a registry here): selects a tab of the bar
// and tells the listeners, as a tap on the tab does.
package me.majiajie.pagerbottomtabstrip;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class NavigationController {

    private final PageBottomTabLayout layout;

    NavigationController(PageBottomTabLayout layout) {
        this.layout = layout;
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        layout.listeners.add(listener);
    }

    public void setSelect(int index) {
        layout.select(index);
    }
}
