package com.eltetro.ringtones.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eltetro.ringtones.R;

/**
 * Asks for a line of text and hands it on; empty text is refused with a word to the user and the
 * dialog stays open.
 */
class InputDialog {

    interface OnInput {
        void onInput(String text);
    }

    static void show(Context context, int titleRes, String text, int positiveRes, int emptyRes, OnInput onInput) {
        // Inflated with no parent because the dialog supplies the container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        EditText input = view.findViewById(R.id.input);
        input.setText(text);
        // The positive listener is null here; the real one can only be set after show, since
        // getButton returns null until the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(view)
                .setPositiveButton(positiveRes, null)
                .setNegativeButton(R.string.btn_no, null)
                .show();
        // Set after show so that refused text keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Trimmed, so text of only spaces counts as empty and the listener never gets outer
            // spaces.
            String entered = input.getText().toString().trim();
            if (entered.isEmpty()) {
                Toast.makeText(context, emptyRes, Toast.LENGTH_SHORT).show();
                return;
            }
            // The listener runs before dismiss and only ever gets non-empty text.
            onInput.onInput(entered);
            // The dialog is dismissed explicitly because this click listener replaces the one that
            // would close it.
            dialog.dismiss();
        });
    }
}
