/*
 * Stand-in for the RongCloud chat SDK's conversation screen, which no registry serves: a support
 * Fragment that reads the conversation from its activity's rong://.../conversation/<type>?targetId=
 * Intent data, lists the conversation's messages (sender name from RongIM's UserInfoProvider),
 * sends typed text as a TextMessage through RongIM, refreshes whenever the client's state changes
 * while shown, marks the conversation read while shown and passes message clicks to RongIM's
 * ConversationBehaviorListener.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType mType;
    private String mTargetId;
    private final List<Message> mMessages = new ArrayList<Message>();
    private ArrayAdapter<String> mAdapter;
    private final Runnable mWatcher = this::refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        Uri uri = getActivity().getIntent().getData();
        mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = uri.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        // Only message clicks and long clicks reach the ConversationBehaviorListener in this stub,
        // which draws no portraits or links, so onUserPortraitClick, onUserPortraitLongClick and
        // onMessageLinkClick are never called; the RongCloud kit calls them when a portrait or
        // link in the conversation is tapped.
        list.setOnItemClickListener((parent, view, position, id) -> {
            RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
            if (listener != null) {
                listener.onMessageClick(context, view, mMessages.get(position));
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
            return listener != null && listener.onMessageLongClick(context, view, mMessages.get(position));
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        final EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().length() > 0) {
                RongIM.getInstance().sendMessage(mType, mTargetId, TextMessage.obtain(text));
                input.setText("");
            }
        });
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar);
        return root;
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
        mMessages.clear();
        mMessages.addAll(client.getHistoryMessages(mType, mTargetId));
        client.clearMessagesUnreadStatus(mType, mTargetId);
        mAdapter.clear();
        for (Message message : mMessages) {
            mAdapter.add(senderName(message.getSenderUserId()) + ": " + describe(message.getContent()));
        }
    }

    private static String senderName(String userId) {
        RongIM.UserInfoProvider provider = RongIM.getUserInfoProvider();
        UserInfo user = provider == null ? null : provider.getUserInfo(userId);
        return user != null && user.getName() != null ? user.getName() : userId;
    }

    private static String describe(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof RichContentMessage) {
            return ((RichContentMessage) content).getContent();
        }
        return "[" + content.getClass().getSimpleName() + "]";
    }
}
