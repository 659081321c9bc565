/*
 * An adapter for select popup rows, where a parallel types array marks each label as a group
 * header, a disabled option or a selectable option. Only option rows count as enabled, so only
 * they can be tapped. Group rows hide their check mark and disabled rows are greyed out.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

class ViewBaseSelectPopupAdapter extends ArrayAdapter<String> {
    private static final int ITEM_TYPE_GROUP = 0;
    private static final int ITEM_TYPE_DISABLED = 1;
    private static final int ITEM_TYPE_OPTION = 2;
    private final String[] labels;
    private final int[] types;
    /**
     * Set once in the constructor: true only when every type is an option, and also true for an
     * empty array.
     */
    private boolean allEnabled;

    public ViewBaseSelectPopupAdapter(Context context, int layout, String[] labels, int[] types) {
        super(context, layout, labels);
        this.labels = labels;
        this.types = types;
        this.allEnabled = true;

        for (int type : types) {
            if (type != ITEM_TYPE_OPTION) {
                allEnabled = false;
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (view != null) {
            TextView textView = (TextView) view;
            textView.setText(labels[position]);

            if (view instanceof CheckedTextView) {
                CheckedTextView checkedTextView = (CheckedTextView) view;
                // A group row keeps its check mark drawable in the view's tag and removes it. When
                // that recycled view is later reused for another row, the drawable is restored
                // from the tag.
                if (types[position] == ITEM_TYPE_GROUP) {
                    if (checkedTextView.getCheckMarkDrawable() != null) {
                        checkedTextView.setTag(checkedTextView.getCheckMarkDrawable());
                        checkedTextView.setCheckMarkDrawable(null);
                    }
                } else if (checkedTextView.getCheckMarkDrawable() == null) {
                    checkedTextView.setCheckMarkDrawable((Drawable) checkedTextView.getTag());
                }
            }
            // Only disabled rows are drawn greyed out; group rows look enabled but isEnabled still
            // rejects them.
            view.setEnabled(types[position] != ITEM_TYPE_DISABLED);
        }

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return allEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        // Group and disabled rows cannot be clicked or checked.
        return types[position] == ITEM_TYPE_OPTION;
    }
}
