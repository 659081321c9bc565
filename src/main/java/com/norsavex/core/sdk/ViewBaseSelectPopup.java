/*
 * Shows a select element's options in an AlertDialog around a ListView, in single or multiple
 * choice, and sends the chosen indices to the host with the requestId from the latest show call.
 * In single mode a tap on a row reports the row and closes the dialog. In multiple mode OK reports
 * the checked rows and Cancel reports null. Cancelling the dialog also reports null.
 * notifySelection only sends while dialog is set, so each callback reports before clearing it.
 * Each public entry asserts the UI thread.
 */
package com.norsavex.core.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.RemoteException;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import com.norsavex.core.shared.IViewBaseHost;

class ViewBaseSelectPopup {
    private final Context context;
    private final IViewBaseHost viewBaseHost;
    private long requestId;
    /**
     * Null when no dialog is open; the rule in notifySelection depends on it.
     */
    private AlertDialog dialog;

    public ViewBaseSelectPopup(Context context, IViewBaseHost viewBaseHost) {
        ThreadUtils.assertOnUiThread();
        this.context = context;
        this.viewBaseHost = viewBaseHost;
    }

    // Reports the selection to the host while a dialog is open
    private void notifySelection(int[] selectedIndices) {
        // Once dialog has been cleared nothing is sent, so a late callback cannot report a second
        // time.
        if (dialog != null) {
            try {
                viewBaseHost.handleSelectPopupResponse(requestId, selectedIndices);
            } catch (RemoteException e) {
                Browser.getInstance().handleBrowserProcessGone(e);
            }
        }
    }

    /**
     * Makes two passes over the sparse array because it also holds false entries for unchecked
     * rows. It counts the true entries, then fills the array. For example, {1:true, 3:false,
     * 4:true} gives [1, 4].
     */
    private static int[] getCheckedIndices(ListView listView) {
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        int total = 0;

        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                total++;
            }
        }

        int index = 0;
        int[] selected = new int[total];
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                selected[index++] = checkedPositions.keyAt(i);
            }
        }

        return selected;
    }

    public void show(long requestId,
                     final String[] labels,
                     int[] types,
                     int[] selectedIndices,
                     boolean allowMultiple,
                     boolean isRtl) {
        ThreadUtils.assertOnUiThread();
        this.requestId = requestId;

        final ListView listView = new ListView(context);

        if (allowMultiple) {
            listView.setAdapter(new ViewBaseSelectPopupAdapter(context, android.R.layout.simple_list_item_multiple_choice, labels, types));
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            // Each index from the host is checked at the start, in multiple mode.
            for (int index : selectedIndices) {
                listView.setItemChecked(index, true);
            }
        } else {
            listView.setAdapter(new ViewBaseSelectPopupAdapter(context, android.R.layout.simple_list_item_single_choice, labels, types));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener((parent, view, which, id) -> {
                ThreadUtils.assertOnUiThread();
                ViewBaseSelectPopup.this.notifySelection(getCheckedIndices(listView));
                dialog.dismiss();
                dialog = null;
            });

            // Single mode uses only the first index, scrolls to it and checks it; an empty array
            // leaves nothing selected.
            if (selectedIndices.length > 0) {
                listView.setSelection(selectedIndices[0]);
                listView.setItemChecked(selectedIndices[0], true);
            }
        }

        listView.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_INHERIT);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(listView).setCancelable(true);

        if (allowMultiple) {
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                ThreadUtils.assertOnUiThread();
                notifySelection(getCheckedIndices(listView));
                // The button closes the dialog itself, so only the reference is cleared.
                dialog = null;
            });
            builder.setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
                ThreadUtils.assertOnUiThread();
                // null tells the host that no selection was made.
                notifySelection(null);
                dialog = null;
            });
        }

        dialog = builder.create();
        // Back or a touch outside the dialog cancels it, since it is cancelable, and reports null.
        dialog.setOnCancelListener(dialogInterface -> ViewBaseSelectPopup.this.notifySelection(null));
        dialog.show();
    }

    /**
     * Closes the dialog without reporting anything to the host.
     */
    public void hide() {
        ThreadUtils.assertOnUiThread();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
