/*
 * Backs a list of highlight bookmarks. Each row shows the bookmark text as a tappable title and
 * the highlight text in an EditText that stays read-only until the change button is pressed. The
 * adapter owns its list: addAll, remove and clear change it and refresh the view, while
 * bookmarks() exposes a read-only view of it. Row actions go through FBReaderUtil. Tapping the
 * title opens the book at the bookmark, saving stores the edited highlight, and confirming the
 * delete dialog deletes the highlight from storage before removing it from the list.
 */
package com.loopeer.android.apps.lreader.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geometerplus.android.fbreader.util.FBReaderUtil;
import org.geometerplus.android.util.ViewUtil;
import org.geometerplus.fbreader.book.Bookmark;

public final class HlDetailAdapter extends BaseAdapter {
    /**
     * Keeps insertion order; addAll appends, so duplicates are kept.
     */
    private final List<Bookmark> myBookmarks = new ArrayList<Bookmark>();
    /**
     * The constructor Context is used only to persist edits; dialogs and the soft keyboard use the
     * parent view's context.
     */
    private Context mcontext;

    public HlDetailAdapter(Context context) {
        this.mcontext = context;
    }

    /**
     * A wrapper over the live list, so later changes show through it, but callers cannot change
     * it.
     */
    public List<Bookmark> bookmarks() {
        return Collections.unmodifiableList(myBookmarks);
    }

    public void addAll(List<Bookmark> bookmarks) {
        myBookmarks.addAll(bookmarks);
        notifyDataSetChanged();
    }

    public void remove(Bookmark b) {
        // Removes the first element equal to b; if b is absent, only the refresh happens.
        myBookmarks.remove(b);
        notifyDataSetChanged();
    }

    public void clear() {
        myBookmarks.clear();
        notifyDataSetChanged();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return myBookmarks.size();
    }

    @Override
    public final Bookmark getItem(int position) {
        return myBookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts for later rows after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A fresh holder is created on every call but replaced by the stored tag when a recycled
        // view is passed in.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.highlight_detail_item, parent, false);
            viewHolder.bookHighLightView = (EditText) ViewUtil.findTextView(convertView, R.id.hl_content);
            viewHolder.bookTitleView = ViewUtil.findTextView(convertView, R.id.hl_title);
            viewHolder.hl_change = ViewUtil.findTextView(convertView, R.id.hl_change);
            viewHolder.hl_delete = ViewUtil.findTextView(convertView, R.id.hl_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Bookmark bookmark = getItem(position);
        viewHolder.bookTitleView.setText(bookmark.getText());

        viewHolder.bookHighLightView.setText(bookmark.getHighlight_text());
        // Every bind resets the field to read-only with the edit label, so an unsaved edit is lost
        // whenever the row is rebound, for example by notifyDataSetChanged.
        viewHolder.bookHighLightView.setEnabled(false);
        viewHolder.hl_change.setText("编辑");

        viewHolder.hl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShow(parent.getContext(), bookmark);
            }
        });

        // Storing the row's EditText as the button's tag lets the click handler reach the field of
        // the view that button belongs to, even after the view is recycled.
        viewHolder.hl_change.setTag(viewHolder.bookHighLightView);
        viewHolder.hl_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText edit = (EditText) view.getTag();
                // The EditText's enabled state is the mode flag: enabled means this press saves,
                // disabled means this press starts editing.
                if (edit.isEnabled()) {
                    ((TextView) view).setText("编辑");
                    edit.setBackground(null);
                    edit.setEnabled(false);

                    // Empty text is not saved and no refresh runs, so the field stays blank until
                    // the row is next bound, which shows the stored highlight again.
                    if (!TextUtils.isEmpty(edit.getText().toString())) {
                        bookmark.setHighlight_text(edit.getText().toString());
                        FBReaderUtil.updateBookhighLight(mcontext, bookmark);
                        notifyDataSetChanged();
                    }

                } else {
                    ((TextView) view).setText("保存");
                    edit.setEnabled(true);
                    edit.requestFocus();

                    // Puts the cursor at the end of the current text before forcing the soft
                    // keyboard open.
                    edit.setSelection(edit.getText().length());
                    InputMethodManager imm = (InputMethodManager) parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        viewHolder.bookTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the parent's context to open the book at this bookmark.
                FBReaderUtil.openBookByBookMark(parent.getContext(), bookmark);
            }
        });

        return convertView;
    }


    private void dialogShow(final Context context, final Bookmark bookmark) {
        new AlertDialog.Builder(context)
                .setTitle("提示：")
                .setMessage("确定删除吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
				        // Deletes the highlight from storage first, then removes it from the
				        // adapter list, which also refreshes the view.
				        FBReaderUtil.deleteBookhighLight(context, bookmark);
                        remove(bookmark);
                    }
                })
                .show();
    }

    private static class ViewHolder {
        TextView bookTitleView;
        EditText bookHighLightView;
        TextView hl_change;
        TextView hl_delete;
    }
}
