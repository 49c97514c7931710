// Stand-in for the pager-bottom-tab-strip library (not served by a registry here): told when a tab is chosen.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {
    void onSelected(int index, int old);

    void onRepeat(int index);
}
