/*
 * Stand-in for the RongCloud chat SDK's conversation list screen, which no registry serves: a
 * support Fragment listing the client's private and discussion conversations (private ones named
 * through RongIM's UserInfoProvider) with their unread counts, refreshed when shown and whenever
 * the client's state changes while shown; tapping one opens it through RongIM.
 */
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private final List<Conversation> mConversations = new ArrayList<Conversation>();
    private final List<String> mTitles = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private final Runnable mWatcher = this::refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Conversation conversation = mConversations.get(position);
            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), mTitles.get(position));
            } else {
                RongIM.getInstance().startDiscussionChat(getActivity(), conversation.getTargetId(), mTitles.get(position));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().getRongIMClient().addWatcher(mWatcher);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().getRongIMClient().removeWatcher(mWatcher);
    }

    private void refresh() {
        RongIMClient client = RongIM.getInstance().getRongIMClient();
        mConversations.clear();
        // Only private and discussion conversations are listed in this stub, so group
        // conversations the client holds never appear; the RongCloud kit's list can also show
        // group conversations.
        mConversations.addAll(client.getConversationList(Conversation.ConversationType.PRIVATE));
        mConversations.addAll(client.getConversationList(Conversation.ConversationType.DISCUSSION));
        mTitles.clear();
        mAdapter.clear();
        for (Conversation conversation : mConversations) {
            String title = conversation.getConversationTitle();
            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                RongIM.UserInfoProvider provider = RongIM.getUserInfoProvider();
                UserInfo user = provider == null ? null : provider.getUserInfo(conversation.getTargetId());
                if (user != null && user.getName() != null) {
                    title = user.getName();
                }
            }
            mTitles.add(title);
            int unread = client.getUnreadCount(conversation.getConversationType(), conversation.getTargetId());
            mAdapter.add(unread > 0 ? title + " (" + unread + ")" : title);
        }
    }
}
