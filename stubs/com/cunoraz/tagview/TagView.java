/*
 * Stand-in for the tagview library's TagView, which no registry here serves: shows each tag's text
 * on its colour, one row a tag, with a tappable delete mark on deletable tags.
 */
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

public class TagView extends LinearLayout {

    public interface OnTagDeleteListener {
        void onTagDeleted(TagView view, Tag tag, int position);
    }

    private final List<Tag> tags = new ArrayList<>();
    private OnTagDeleteListener deleteListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        showTags();
    }

    public void remove(int position) {
        tags.remove(position);
        showTags();
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        deleteListener = listener;
    }

    private void showTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            final int position = i;
            LinearLayout row = new LinearLayout(getContext());
            row.setBackgroundColor(tag.layoutColor);
            addView(row);
            row.addView(label(tag.text, tag.tagTextSize));
            if (tag.isDeletable) {
                TextView delete = label("\u2715", tag.tagTextSize);
                delete.setOnClickListener(v -> {
                    if (deleteListener != null) {
                        deleteListener.onTagDeleted(this, tag, position);
                    }
                });
                row.addView(delete);
            }
        }
    }

    private TextView label(String text, float size) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setPadding(16, 8, 16, 8);
        return view;
    }
}
