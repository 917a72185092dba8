/*
 * Runs once at launch: it forwards a link intent, or records the download folders in the AppConfig
 * singleton, fetches the server config off the main thread and opens MainActivity whether the
 * fetch succeeds or fails.
 */
package com.eltetro.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.eltetro.ringtones.api.ApiClients;
import com.eltetro.ringtones.player.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher: loads the server config and opens the main screen, in offline mode when the
 * backend can't be reached. Started with a link (from a notification), it opens that link.
 */
public class EntryActivity extends AppCompatActivity {
    private Disposable configDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A link is forwarded as a plain view intent and the launcher closes without touching the
        // config or the folders.
        if (getIntent().getData() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, getIntent().getData()));
            finish();
            return;
        }

        AppConfig config = AppConfig.getInstance();
        config.musicDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        config.videoDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();

        // The config is fetched on an IO thread and delivered on the main thread; both the reply
        // and the error call openMain, so the launcher never waits past the first outcome.
        configDisposable = ApiClients.configService.getConfig(getString(R.string.lang))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    config.serverConfig = response;
                    config.offlineMode = false;
                    openMain();
                }, error -> {
                    error.printStackTrace();
                    config.offlineMode = true;
                    openMain();
                });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a reply that arrives after destruction from opening the main screen.
        if (configDisposable != null) {
            configDisposable.dispose();
        }
    }
}
