/*
 * Shows a star bar with a message in a custom layout; the rate button reads the bar's value and
 * passes it to the listener, while the other button just closes.
 */
package com.eltetro.ringtones.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltetro.ringtones.R;

/**
 * Asks for one to five stars and hands the choice on.
 */
public class RatingDialog {

    public interface OnRatingListener {
        void onRating(int rating);
    }

    private final Context context;
    private final OnRatingListener listener;
    private String titleText;
    private String messageText;

    public RatingDialog(Context context, OnRatingListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void show() {
        // The message goes into the inflated layout's own TextView rather than the dialog's
        // message area, so it appears together with the bar.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null);
        ((TextView) view.findViewById(R.id.message)).setText(messageText);
        RatingBar ratingBar = view.findViewById(R.id.rating);
        // The float rating is cast to int, so a half star is dropped: 3.5 reaches the listener as
        // 3.
        new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setView(view)
                .setPositiveButton(R.string.btn_rate, (dialog, which) -> listener.onRating((int) ratingBar.getRating()))
                .setNegativeButton(R.string.btn_no, null)
                .show();
    }
}
