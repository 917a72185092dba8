/*
 * Displays the privacy policy layout under a localized title, with no logic beyond setting both in
 * onCreate.
 */
package com.eltetro.ringtones;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        setContentView(R.layout.activity_privacy);
    }
}
