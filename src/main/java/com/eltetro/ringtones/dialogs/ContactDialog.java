/*
 * Collects a message through InputDialog, which trims it and refuses empty text, then opens a mail
 * composer addressed to the contact address with the app name as subject.
 */
package com.eltetro.ringtones.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.eltetro.ringtones.R;

/**
 * Takes a message for the developers and hands it to the mail app; an empty one is refused.
 */
public class ContactDialog {
    private final Context context;

    public ContactDialog(Context context) {
        this.context = context;
    }

    public void show() {
        InputDialog.show(context, R.string.t_contact, "", R.string.btn_send, R.string.message_empty, this::send);
    }

    private void send(String message) {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps; with none installed
        // startActivity throws, and the catch below shows a toast instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
