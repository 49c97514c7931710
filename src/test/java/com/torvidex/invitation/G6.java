package com.torvidex.invitation;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvidex.TestBackend;
import com.torvidex.stub.Backend;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the group's tests: a signed-in member, and the rows a list shows. */
final class G6 {


    static Backend backend() {
        return TestBackend.get();
    }

    /** A new member with a mobile no other test uses. */
    static Member member() {
        return backend().addMember(TestBackend.newMobile(), "pw");
    }

    static Member signIn(Member member) {
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "member_id", member.id);
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "agent_id", member.agentId);
        return member;
    }

    /** The items of a list's own adapter, headers left out. */
    static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : items(list).getCount();
    }

    static String text(ListView list, int position, int id) {
        View row = items(list).getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
