/*
 * Reads a ListView's data rows for tests, with any header rows skipped.
 */
package com.torvidex.invitation;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The rows a list shows. */
final class Lists {

    /** The items of a list's own adapter, headers left out. */
    static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with headers (as the pull-to-refresh list has) wraps its adapter; unwrapping
        // makes position 0 the first data row.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static int count(ListView list) {
        // A list with no adapter yet counts 0, so await can poll before loading ends.
        return list.getAdapter() == null ? 0 : items(list).getCount();
    }

    static String text(ListView list, int position, int id) {
        // A fresh row is built with no recycled view, and the cell with the given id must be a
        // TextView.
        View row = items(list).getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
