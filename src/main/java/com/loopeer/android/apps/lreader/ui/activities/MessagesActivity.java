/*
 * Lists stored messages and lets the user select and delete them. The activity owns the edit-mode
 * flag and the set of selected messages. MessageAdapter gives each row a Message plus the
 * adapter's editing and select-all flags, and each MessageeHolder reads the shared set to tick its
 * checkbox and writes back through putMessageToSeleted when the box changes. The title bar's right
 * icon toggles edit mode, the bottom checkbox selects or clears every message, and the delete
 * wrapper removes the selected messages from the database and the list. Messages are reloaded from
 * the database on every onResume.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.model.Message;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessagesActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;
    @InjectView(android.R.id.list)
    ListView mListView;
    @InjectView(R.id.view_animator)
    BetterViewAnimator mBetterViewAnimator;
    @InjectView(R.id.checkbox_bottom)
    CheckBox mBottomCheckbox;
    @InjectView(R.id.bottom_bar)
    RelativeLayout mBottomBar;

    /**
     * Starts with a null list, for which getCount reports 0, until onResume calls replaceWith.
     */
    private MessageAdapter mAdapter;
    /**
     * True while rows show checkboxes and the bottom bar is visible; the right title icon, delete
     * and the bottom checkbox all change it.
     */
    private boolean mIsEditing = false;
    /**
     * False only between setUnCheckbox unticking the bottom box and the onCheckedChanged call that
     * follows, which then skips its select-all work and sets this back to true.
     */
    private boolean mIsClickCheckbox = true;
    /**
     * MessageeHolder.layout reads these selected messages directly, and they change through
     * putMessageToSeleted; the set is emptied whenever edit mode is left.
     */
    private Set<Message> mSelectedMessages = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        mAdapter = new MessageAdapter(this, null);
        mListView.setAdapter(mAdapter);
        // For a new instance mIsEditing is still false here, so the bottom bar starts hidden.
        if (mIsEditing) {
            mBottomBar.setVisibility(View.VISIBLE);
        } else {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume lets changes made on other screens show up; a null or empty
        // result switches the animator to the empty child instead.
        List<Message> messages = Message.getFromDatabase(this);
        if (messages != null && messages.size() > 0) {
            mAdapter.replaceWith(messages);
            mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
        } else {
            mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
        }
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {
        // The right icon flips between edit and normal mode, and toggleTitleText applies the new
        // state to the bar, the selection and the rows.
        mIsEditing = !mIsEditing;
        toggleTitleText();
    }

    /**
     * Applies mIsEditing to the screen. Leaving edit mode unticks the bottom box without
     * triggering select-all, drops the adapter's select-all flag and empties the selection, and
     * the right label switches between cancel and edit. setEditing runs last so the rows redraw
     * with the final flags.
     */
    private void toggleTitleText() {
        if (mIsEditing) {
            mBottomBar.setVisibility(View.VISIBLE);
            mTitlebarView.setRightText(getString(R.string.titlebar_title_cancel));
        } else {
            mBottomBar.setVisibility(View.GONE);
            setUnCheckbox();
            mAdapter.setSelectAll(false);
            mSelectedMessages.clear();
            mTitlebarView.setRightText(getString(R.string.titlebar_title_edit));
        }
        mAdapter.setEditing(mIsEditing);
    }

    @OnClick(R.id.wrapper_delete)
    public void onDeletePressed() {
        // Each selected message is deleted from the database and from the adapter's list; remove
        // does not notify, so the redraw comes once, after the loop, through notifyDataSetChanged.
        for (Message message : mSelectedMessages) {
            Message.deleteFromDatabase(this, message);
            mAdapter.remove(message);
        }
        // Called from edit mode, this flip leaves it: toggleTitleText hides the bar, unticks the
        // bottom box and clears the selection. That is possible only after the loop, because
        // clearing the HashSet during the for-each would make it throw
        // ConcurrentModificationException.
        mIsEditing = !mIsEditing;
        toggleTitleText();
        mAdapter.notifyDataSetChanged();
        // Deleting every message switches the animator to the empty child.
        if (mAdapter.getCount() == 0) {
            mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
        }
        mSelectedMessages.clear();
    }


    @OnCheckedChanged(R.id.checkbox_bottom)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A tick from the user (flag true) enters edit mode if needed and then selects or
        // unselects all; a callback caused by setUnCheckbox only resets the flag.
        if (mIsClickCheckbox) {
            if (!mIsEditing) {
                mIsEditing = true;
                toggleTitleText();
            }
            // Every message is selected or unselected, also those whose rows are not shown.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // For three listed messages, ticking adds all three to mSelectedMessages and
                // unticking removes all three.
                putMessageToSeleted(isChecked, mAdapter.getItem(i));
            }
            // The flag makes every row show its checkbox, and layout ticks each row from the set,
            // which is now full or empty.
            mAdapter.setSelectAll(isChecked);
        }
        else {
            mIsClickCheckbox = true;
        }
    }

    private void setUnCheckbox() {
        // The flag swallows the callback fired by unchecking in code; that callback only comes on a state change.
        if (mBottomCheckbox.isChecked()) {
            mIsClickCheckbox = false;
            mBottomCheckbox.setChecked(false);
        }
    }

    /**
     * Adds the message when isSelected is true and removes it otherwise; the set keeps each
     * message once.
     */
    private void putMessageToSeleted(boolean isSelected, Message message) {
        if (isSelected) {
            if (!mSelectedMessages.contains(message)) {
                mSelectedMessages.add(message);
            }
        }
        else {
            mSelectedMessages.remove(message);
        }
    }

    /**
     * Adapter over the activity's message list; it passes both flags to every row it binds, and
     * each flag setter redraws the list.
     */
    private static class MessageAdapter extends BaseAdapter {

        private List<Message> mMessages;
        private MessagesActivity mContext;
        private boolean isEditing = false;
        private boolean isSelectAll = false;

        public MessageAdapter(MessagesActivity context, List<Message> messages) {
            this.mContext = context;
            this.mMessages = messages;
        }

        public void setEditing(boolean isEditing) {
            this.isEditing = isEditing;
            notifyDataSetChanged();
        }

        public void setSelectAll(boolean isSelectAll) {
            this.isSelectAll = isSelectAll;
            notifyDataSetChanged();
        }

        public void replaceWith(List<Message> messages) {
            this.mMessages = messages;
            this.notifyDataSetChanged();
        }

        /**
         * Does not call notifyDataSetChanged; onDeletePressed does that once after all removals.
         */
        public void remove(Message message) {
            this.mMessages.remove(message);
        }

        @Override
        public int getCount() {
            // A null list, as right after construction, counts as empty.
            return mMessages != null ? mMessages.size() : 0;
        }

        @Override
        public Message getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if its tag is a MessageeHolder; otherwise a row is
            // inflated, and a holder bound to it is stored as its tag.
            if (convertView == null || !(convertView.getTag() instanceof MessageeHolder)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.l_message_item, null);
                convertView.setTag(new MessageeHolder(mContext, convertView));
            }
            MessageeHolder holder = (MessageeHolder) convertView.getTag();
            // setData must come before layout, which reads the message and flags that setData
            // stores.
            holder.setData(getItem(position), isEditing, isSelectAll);
            holder.layout();
            return convertView;
        }
    }

    /**
     * Holds one row's views and the message it shows. A click on the row opens that message's
     * detail screen when not in edit mode, and the checkbox feeds the activity's selection.
     */
    static class MessageeHolder implements View.OnClickListener {

        @InjectView(R.id.text_message_content)
        public TextView mMessageTextView;
        @InjectView(R.id.text_message_created_at)
        public TextView mCreateAtTextView;
        @InjectView(R.id.image_read_status)
        public ImageView mReadIcon;
        @InjectView(R.id.checkbox)
        public CheckBox mCheckBox;

        private Message mMessage;
        private MessagesActivity messagesActivity;
        private boolean isEditing;
        private boolean isSelectAll;

        MessageeHolder(MessagesActivity messagesActivity, View convertView) {
            ButterKnife.inject(this, convertView);
            // The whole row is the click target, handled by onClick below.
            convertView.setOnClickListener(this);
            this.messagesActivity = messagesActivity;
        }

        @Override
        public void onClick(View v) {
            if(!isEditing && mMessage != null) {
                NavUtil.startMessageDetailActivity(messagesActivity, mMessage);
            }
        }

        public void setData(Message message, boolean isEditing, boolean isSelectAll) {
            this.mMessage = message;
            this.isEditing = isEditing;
            this.isSelectAll = isSelectAll;

        }

        public void layout() {
            if (mMessage != null) {
                mMessageTextView.setText(mMessage.message);
                mCreateAtTextView.setText(TimeDateUtils.getFormatTime(mMessage.createdAt));
                if (mMessage.isRead) {
                    mReadIcon.setImageResource(R.drawable.ic_l_reader_message_hasread);
                    mMessageTextView.setTextColor(messagesActivity.getResources().getColor(R.color.color_c7c6c6));
                } else {
                    mReadIcon.setImageResource(R.drawable.ic_l_reader_message_unread);
                    mMessageTextView.setTextColor(messagesActivity.getResources().getColor(R.color.color_404040));
                }
                // The checkbox shows in edit mode or under select-all; its checked state follows
                // the activity's selection, so a recycled row shows its new message's tick.
                if (isEditing || isSelectAll) {
                    UiUtilities.setVisibilitySafe(mCheckBox, View.VISIBLE);
                }
                else {
                    UiUtilities.setVisibilitySafe(mCheckBox, View.GONE);
                }
                // setChecked fires onCheckedChanged below when the state changes. mMessage is
                // already the new message by then, so the callback records that message's existing
                // state in the set again.
                if (messagesActivity.mSelectedMessages.contains(mMessage)) {
                    mCheckBox.setChecked(true);
                }
                else {
                    mCheckBox.setChecked(false);
                }
            }
        }

        @OnCheckedChanged(R.id.checkbox)
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unticking one row while select-all is on turns off this holder's select-all flag and
            // silently unticks the bottom checkbox, since not everything is selected any more.
            if (isSelectAll && !isChecked) {
                isSelectAll = false;
                messagesActivity.setUnCheckbox();
            }
            messagesActivity.putMessageToSeleted(isChecked, mMessage);
        }
    }
}
