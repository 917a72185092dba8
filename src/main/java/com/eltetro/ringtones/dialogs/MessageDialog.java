/*
 * Builds an AlertDialog from texts set beforehand: the setters only store values and show reads
 * them all, so changes made after show do not reach the open dialog.
 */
package com.eltetro.ringtones.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A title, a message and up to two buttons; the positive one runs the action.
 */
public class MessageDialog {
    private final Context context;
    private final Runnable onPositive;
    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    private boolean singleButton = false;
    /**
     * False makes the dialog ignore back presses and outside taps, so only a button closes it.
     */
    private boolean closeable = true;

    public MessageDialog(Context context, Runnable onPositive) {
        this.context = context;
        this.onPositive = onPositive;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public void show() {
        // A missing positive text falls back to the platform OK string; the positive click runs
        // onPositive and the dialog then closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setMessage(messageText)
                .setCancelable(closeable)
                .setPositiveButton(positiveText != null ? positiveText : context.getString(android.R.string.ok),
                        (dialog, which) -> onPositive.run());
        if (!singleButton) {
            // The negative button has no listener, so a tap only dismisses; its text likewise
            // falls back to the platform Cancel string.
            builder.setNegativeButton(negativeText != null ? negativeText : context.getString(android.R.string.cancel), null);
        }
        builder.show();
    }
}
