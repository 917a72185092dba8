/*
 * Prefills the input with the current name, empty unless setName was called, and forwards the
 * trimmed, non-empty result through InputDialog to the listener.
 */
package com.eltetro.ringtones.dialogs;

import android.content.Context;

import com.eltetro.ringtones.R;

/**
 * Asks for a new name; an empty one is refused.
 */
public class RenameDialog {

    public interface OnRenameListener {
        void onRename(String newName);
    }

    private final Context context;
    private final OnRenameListener listener;
    private String name = "";

    public RenameDialog(Context context, OnRenameListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void show() {
        // InputDialog keeps the dialog open on empty input, so onRename never sees blank text.
        InputDialog.show(context, R.string.item_rename, name, R.string.btn_ok, R.string.name_empty, listener::onRename);
    }
}
