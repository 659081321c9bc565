/*
 * Shows autofill suggestions from the host as a bordered list placed under or over a field
 * rectangle, and reports the user's choice, a deletion or a cancel back through IViewBaseHost,
 * tagged with the requestId from the latest show call. show builds the rows, picks a side from the
 * room left below the field, sizes two invisible anchor views to rebuild the field's rectangle,
 * and places the list against the lower anchor. Keys go through dispatchKeyEvent: arrow keys act
 * on key-up through moveUp and moveDown, and moving off the end nearest the field cancels. While
 * hidden the view is GONE, so its dispatch overrides return false and events reach other views.
 * Each host call sends a RemoteException to Browser.handleBrowserProcessGone.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavex.core.shared.IViewBaseHost;

import java.util.ArrayList;
import java.util.Arrays;

class ViewBaseAutofillUi extends RelativeLayout {
    private final IViewBaseHost viewBaseHost;
    private final FrameLayout suggestionContainer;
    private final ListView suggestionList;
    private final View anchorTop;
    private final View anchorBottom;
    /**
     * Set on each show and sent with every host call, so the host can match the reply to the
     * request it made.
     */
    private long requestId;
    /**
     * True when the list sits above the field; moveUp and moveDown use it to tell which end of the
     * list leads back to the field.
     */
    private boolean showAbove;

    /**
     * Lower bound for the list width in pixels, so a very narrow field still gets a usable list.
     */
    private static final int MIN_WIDTH = 100;
    /**
     * Ids for the two anchors that the RelativeLayout rules in show refer to; the two must differ.
     */
    private static final int TOP_ANCHOR_ID = 1;
    private static final int BOTTOM_ANCHOR_ID = 2;
    /**
     * Assumed row height, used only to choose above or below; the rows themselves are not sized by
     * it.
     */
    private static final int ROW_HEIGHT = 44;

    public ViewBaseAutofillUi(Context context, IViewBaseHost viewBaseHost) {
        super(context);
        this.viewBaseHost = viewBaseHost;

        // Invisible view whose height becomes the field's y in show, which pushes the bottom
        // anchor down to the field's top edge.
        View anchorTopView = new View(context);
        anchorTop = anchorTopView;
        addView(anchorTopView);
        anchorTopView.setId(TOP_ANCHOR_ID);

        View anchorBottomView = new View(context);
        anchorBottom = anchorBottomView;
        addView(anchorBottomView);
        anchorBottomView.setId(BOTTOM_ANCHOR_ID);

        FrameLayout container = new FrameLayout(context);
        suggestionContainer = container;
        container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        container.setBackgroundColor(Color.LTGRAY);
        // A one-pixel padding around the white list, over the light grey background, draws a thin
        // border.
        container.setPadding(1, 1, 1, 1);

        ListView listView = new ListView(context);
        suggestionList = listView;
        listView.setBackgroundColor(Color.WHITE);
        // A tap hides the list first, then reports the suggestion's id, not its row position.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AutofillSuggestion item = (AutofillSuggestion) parent.getItemAtPosition(position);
            if (item != null) {
                ViewBaseAutofillUi.this.hide();
                acceptSuggestion(item.getId());
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(android.R.color.holo_orange_dark);
        container.addView(listView);

        addView(container);
        // Hidden until show is called.
        setVisibility(GONE);
    }

    /**
     * With nothing selected and the list above the field, up jumps to the last row, the one
     * nearest the field. With the first row selected and the list below, up leaves the list, which
     * cancels and hides. Any other case is passed to the ListView as a normal move.
     */
    private void moveUp(KeyEvent event) {
        int position = suggestionList.getSelectedItemPosition();
        if (position == ListView.INVALID_POSITION && showAbove) {
            suggestionList.setSelection(suggestionList.getAdapter().getCount() - 1);
        } else if (position == 0 && !showAbove) {
            cancelAutofill();
            hide();
        } else {
            // The key-down was consumed in dispatchKeyEvent, so the up event is replayed as a down
            // and then an up to make the ListView move its selection.
            suggestionList.onKeyDown(event.getKeyCode(), KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN));
            suggestionList.onKeyUp(event.getKeyCode(), event);
        }
    }

    /**
     * Mirror of moveUp: down selects the first row of a list below the field, and moving past the
     * last row of a list above the field cancels and hides.
     */
    private void moveDown(KeyEvent event) {
        int position = suggestionList.getSelectedItemPosition();
        if (position == ListView.INVALID_POSITION && !showAbove) {
            suggestionList.setSelection(0);
        } else if (position == suggestionList.getAdapter().getCount() - 1 && showAbove) {
            cancelAutofill();
            hide();
        } else {
            suggestionList.onKeyDown(event.getKeyCode(), KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN));
            suggestionList.onKeyUp(event.getKeyCode(), event);
        }
    }

    private void cancelAutofill() {
        try {
            viewBaseHost.cancelAutofill(requestId);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Sends the selected row position as the index, unlike accepting, which sends the suggestion's
     * id.
     */
    private void deleteSuggestion(int index) {
        try {
            viewBaseHost.deleteAutofillSuggestion(requestId, index);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    private void acceptSuggestion(int index) {
        try {
            viewBaseHost.acceptAutofillSuggestion(requestId, index);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * suggestions and ids must each hold at least suggestionCount entries, or building the rows
     * throws. Placement example: parent height 800, y 600, height 40 leaves 160 pixels below.
     * Three rows need 132 and go below; four need 176 and go above.
     */
    public void show(long requestId, float x, float y, float width, float height, boolean isRtl,
                     int suggestionCount, String[] suggestions, int[] ids) {
        this.requestId = requestId;

        AutofillSuggestion[] items = new AutofillSuggestion[suggestionCount];
        for (int i = 0; i < suggestionCount; i++) {
            items[i] = new AutofillSuggestion(suggestions[i], ids[i]);
        }

        // The parent must already be set and be a View, since its height decides the side.
        int parentHeight = ((View) getParent()).getHeight();
        // Show the list above the field when there is not enough room below it
        showAbove = suggestionCount * ROW_HEIGHT > (int) (parentHeight - (y + height));
        int anchor = showAbove ? ABOVE : BELOW;
        int containerWidth = Math.max((int) width, MIN_WIDTH);

        // The top anchor has the field's left edge as its margin and the field's y as its height,
        // so its bottom edge lies on the field's top edge.
        LayoutParams topParams = new LayoutParams(containerWidth, (int) y);
        topParams.leftMargin = (int) x;
        anchorTop.setLayoutParams(topParams);

        // Stacked under the top anchor with the field's height, so this anchor covers the field's
        // rectangle.
        LayoutParams bottomParams = new LayoutParams(containerWidth, (int) height);
        bottomParams.addRule(BELOW, TOP_ANCHOR_ID);
        bottomParams.addRule(ALIGN_LEFT, TOP_ANCHOR_ID);
        anchorBottom.setLayoutParams(bottomParams);

        // The list is placed above or below the field rectangle and lines up with its left edge;
        // for a field 60 wide, the list is 100 wide.
        LayoutParams containerParams = new LayoutParams(containerWidth, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(anchor, BOTTOM_ANCHOR_ID);
        containerParams.addRule(ALIGN_LEFT, BOTTOM_ANCHOR_ID);
        suggestionContainer.setLayoutParams(containerParams);

        suggestionList.setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_INHERIT);
        suggestionList.setDividerHeight(1);
        // A new adapter on each show replaces the rows from the previous request.
        suggestionList.setAdapter(new AutofillSuggestionArrayAdapter(getContext(), items));

        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Returning false while hidden lets the event go to other views.
        if (getVisibility() != VISIBLE) {
            return false;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (getVisibility() != VISIBLE) {
            return false;
        }

        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        hide();
                        cancelAutofill();
                        break;

                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER: {
                        int position = suggestionList.getSelectedItemPosition();
                        if (position != ListView.INVALID_POSITION) {
                            hide();
                            // As with a click, the suggestion's own id is reported, not its row
                            // position.
                            AutofillSuggestion item =
                                    (AutofillSuggestion) suggestionList.getItemAtPosition(position);
                            acceptSuggestion(item.getId());
                        }
                        break;
                    }

                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Consumed here so the list does not move on key-down; the move happens
                        // once, on key-up.
                        break;

                    case KeyEvent.KEYCODE_FORWARD_DEL: {
                        int position = suggestionList.getSelectedItemPosition();
                        if (position != ListView.INVALID_POSITION) {
                            // The list itself is left unchanged here.
                            deleteSuggestion(position);
                        }
                        break;
                    }

                    default:
                        // A list in touch mode shows no selection; taking focus from touch lets
                        // key navigation select rows.
                        if (suggestionList.isInTouchMode()) {
                            suggestionList.requestFocusFromTouch();
                        }
                        return suggestionList.onKeyDown(event.getKeyCode(), event);
                }
                return true;

            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    // Keys already handled on key-down are swallowed on key-up so the list does
                    // not act on them a second time.
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_FORWARD_DEL:
                        return true;

                    case KeyEvent.KEYCODE_DPAD_UP:
                        moveUp(event);
                        return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        moveDown(event);
                        return true;

                    default:
                        return suggestionList.onKeyUp(event.getKeyCode(), event);
                }

            default:
                return false;
        }
    }

    /**
     * Pairs the display text with the host's id; ArrayAdapter shows toString, so the row shows the
     * text.
     */
    private static class AutofillSuggestion {
        private final String value;
        private final int id;

        public AutofillSuggestion(String value, int id) {
            this.value = value;
            this.id = id;
        }

        @Override
        public String toString() {
            return value;
        }

        public int getId() {
            return id;
        }
    }

    private static class AutofillSuggestionArrayAdapter extends ArrayAdapter<AutofillSuggestion> {
        AutofillSuggestionArrayAdapter(final Context context, AutofillSuggestion[] items) {
            // Wrapped in an ArrayList because the list from Arrays.asList has a fixed size and the
            // adapter could not add or remove rows.
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(Arrays.asList(items)));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);
            // The text is forced to black so it stays readable on the white list whatever the
            // theme.
            textView.setTextColor(Color.BLACK);
            return view;
        }
    }
}
