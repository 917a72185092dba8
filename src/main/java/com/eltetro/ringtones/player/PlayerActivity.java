/*
 * Hosts a player panel that binds to a playback service and mirrors its state, together with a
 * download summary strip and banners for finished downloads. onCreate builds every view, registers
 * with DownloadManager and PlayerEvents, and binds the service; the connection only reveals the
 * panel once the service reports both a player and a current item. Player events refresh the seek
 * bar, the play/pause, repeat and shuffle icons, the cover art and the prepare-status text.
 * DownloadManager callbacks update the adapter and then recompute the summary strip, while
 * finished downloads pass through a queue so that only one banner slides in at a time. Subclasses
 * supply the service intent and react to connect and disconnect.
 */
package com.eltetro.ringtones.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetro.ringtones.R;
import com.eltetro.ringtones.adapters.DownloadAdapter;
import com.eltetro.ringtones.adapters.MenuAdapter;
import com.eltetro.ringtones.download.DownloadManager;
import com.eltetro.ringtones.download.DownloadState;
import com.eltetro.ringtones.events.PlayerEventListener;
import com.eltetro.ringtones.events.PlayerEvents;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;
import com.eltetro.ringtones.util.DurationFormatter;
import com.eltetro.ringtones.util.GlideHelper;
import com.eltetro.ringtones.util.LineProgress;

import com.google.android.exoplayer2.Tracks;
import androidx.transition.Slide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must implement createServiceIntent, onPlayerConnected and onPlayerDisconnected; the
 * activity itself listens to player events, service playback, seek bar drags, control clicks and
 * download changes.
 */
public abstract class PlayerActivity extends AppCompatActivity
        implements
        PlayerEventListener,
        PlaybackNotifier.PlaybackListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        DownloadManager.Listener {

    /**
     * Views
     */

    protected RelativeLayout playerContainer;
    private TextView statusText;
    private TextView closeButton;
    protected LineProgress downloadProgressBar;
    protected TextView downloadTitleText;
    protected TextView downloadPercentText;
    protected RelativeLayout downloadLayout;

    public RelativeLayout notificationLayout;
    public ImageView notificationImage;
    public TextView notificationText;
    private RelativeLayout rootLayout;

    private LinearLayout smallPart;
    private LinearLayout metadataLayout;
    private RelativeLayout controlsLayout;
    private RelativeLayout controlsLayout2;
    private RelativeLayout playbackControlsLayout;
    private LinearLayout progressBarLayout;
    ImageView coverImage;
    ImageView backgroundImage;
    private ImageView downButton;

    private RecyclerView downloadList;
    private RecyclerView menuList;

    protected MenuAdapter menuAdapter;
    /**
     * True while a bindService call has succeeded and has not yet been undone; unbindPlayer checks
     * it, so repeated calls do nothing.
     */
    private boolean bound;
    private ServiceConnection serviceConnection;
    protected PlaybackService playerService;
    /**
     * Set for the length of a seek bar drag, so that onPositionChanged does not move the thumb
     * away from the user's finger.
     */
    private boolean seeking;
    private boolean recreateOnResume;

    // Song info views

    private TextView songNameText;
    private TextView artistNameText;

    // Seek bar views

    private TextView currentTimeText;
    private SeekBar seekBar;
    private TextView endTimeText;
    private TextView seekDisplayText;

    // Playback controls views
    private ImageButton repeatButton;
    private ImageButton backwardButton;
    private ImageButton playPauseButton;
    private ImageButton playPauseButton2;
    private ImageButton forwardButton;
    private ImageButton shuffleButton;
    private ProgressBar loadingBar;
    private ProgressBar loadingBar2;

    /**
     * Variables
     */

    private DownloadAdapter downloadAdapter;

    /**
     * Starts false, so the first toggleLayout call collapses the panel.
     */
    boolean isCollapsed = false;
    /**
     * uiHandler runs notificationDisappearRunnable and uiHandler2 runs hideNotificationRunnable;
     * keeping them apart lets the banner click handler cancel each one on its own.
     */
    private Handler uiHandler = new Handler();
    private Handler uiHandler2 = new Handler();

    /**
     * Finished downloads waiting for a banner, shown oldest first.
     */
    private ArrayList<DownloadState> notificationQueue = new ArrayList<>();
    /**
     * Non-null while a banner is on screen or still sliding out; showNextNotification does nothing
     * until it is cleared again.
     */
    private DownloadState currentNotification = null;
    Runnable notificationDisappearRunnable;
    Runnable hideNotificationRunnable;

    /**
     * Background image height captured just before collapsing and put back when expanding.
     */
    int expandedHeight;


    /**
     * Called after the service connects with a player and a current item, just before the panel
     * becomes visible.
     */
    public abstract void onPlayerConnected();

    /**
     * Called from unbindPlayer after the service is unbound, before the panel is hidden and
     * playerService is cleared.
     */
    public abstract void onPlayerDisconnected();

    /**
     * Intent that bindPlayer uses to bind the playback service.
     */
    public abstract Intent createServiceIntent();

    private void showPlayer() {
        playerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up every view, wires the click handlers, attaches the download and menu lists, then
     * hands off to the song, seek and control initialisers; it must run after setContentView,
     * because each lookup reads from that layout.
     */
    private void initDownloadViews() {
        smallPart = findViewById(R.id.small_part);
        controlsLayout = findViewById(R.id.controls);
        controlsLayout2 = findViewById(R.id.controls2);
        playbackControlsLayout = findViewById(R.id.playback_controls);
        progressBarLayout = findViewById(R.id.progress_bar);
        downButton = findViewById(R.id.down);
        metadataLayout = findViewById(R.id.metadata);

        // Tapping the mini bar, the down arrow or the metadata all toggle between the expanded and
        // collapsed layouts.
        smallPart.setOnClickListener(view -> toggleLayout());
        downButton.setOnClickListener(view -> toggleLayout());
        metadataLayout.setOnClickListener(view -> toggleLayout());

        playerContainer = findViewById(R.id.layout_player_container);
        coverImage = findViewById(R.id.image);
        backgroundImage = findViewById(R.id.bg_image);
        statusText = findViewById(R.id.status);
        closeButton = findViewById(R.id.control_close);
        downloadProgressBar = findViewById(R.id.line_download);
        downloadTitleText = findViewById(R.id.txt_download_text);
        downloadPercentText = findViewById(R.id.txt_download_progress);
        downloadLayout = findViewById(R.id.layout_download);
        notificationLayout = findViewById(R.id.layoutNotification);
        notificationImage = findViewById(R.id.imgNotificaiton);
        notificationText = findViewById(R.id.txtNotification);
        rootLayout = findViewById(R.id.root);

        // Tapping the banner cancels both pending timers and hides it at once; the hide step then
        // schedules the next banner itself, so the queue keeps moving.
        notificationLayout.setOnClickListener(view -> {
            if (hideNotificationRunnable != null && notificationDisappearRunnable != null) {
                uiHandler2.removeCallbacks(hideNotificationRunnable);
                uiHandler.removeCallbacks(notificationDisappearRunnable);
                hideNotificationRunnable.run();
            }
        });

        downloadLayout.setOnClickListener(view ->
                PlayerEvents.notifyDownloadsClicked());

        closeButton.setOnClickListener(view -> {
            Intent intent = new Intent("com.eltetro.ringtones.player.BackgroundPlayer.CLOSE");
            // Sends a close broadcast through a PendingIntent; if that intent has been cancelled,
            // the failure is only logged.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 123789, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        });

        // Both lists use a vertical linear layout with the same divider drawable.
        downloadList =  findViewById(R.id.download_list);
        downloadList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        final DividerItemDecoration decorator =
                new DividerItemDecoration(downloadList.getContext(),
                        ((LinearLayoutManager) downloadList.getLayoutManager()).getOrientation());
        decorator.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        downloadList.addItemDecoration(decorator);
        // The adapter must exist before the listener is registered, because every download
        // callback writes to downloadAdapter.
        downloadAdapter = new DownloadAdapter(this);
        downloadList.setAdapter(downloadAdapter);
        DownloadManager.setListener(this);
        DownloadManager.publishAll();

        menuList = findViewById(R.id.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        final DividerItemDecoration decorator_2 =
                new DividerItemDecoration(menuList.getContext(),
                        ((LinearLayoutManager) menuList.getLayoutManager()).getOrientation());
        decorator_2.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        menuList.addItemDecoration(decorator_2);
        menuAdapter = new MenuAdapter(this);
        menuList.setAdapter(menuAdapter);

        initSongInfoViews();
        initSeekViews();
        initControlButtons();
    }

    private void initControlButtons() {
        repeatButton = findViewById(R.id.control_repeat);
        backwardButton = findViewById(R.id.control_backward);
        playPauseButton = findViewById(R.id.control_play_pause);
        playPauseButton2 = findViewById(R.id.control_play_pause2);
        forwardButton = findViewById(R.id.control_forward);
        shuffleButton = findViewById(R.id.control_shuffle);
        loadingBar = findViewById(R.id.control_progress_bar);
        loadingBar2 = findViewById(R.id.control_progress_bar2);

        repeatButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        playPauseButton2.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
    }

    private void initSongInfoViews() {
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
    }

    private void initSeekViews() {
        currentTimeText = findViewById(R.id.current_time);
        seekBar = findViewById(R.id.seek_bar);
        endTimeText = findViewById(R.id.end_time);
        seekDisplayText = findViewById(R.id.seek_display);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Shows the head of notificationQueue when no banner is active. The banner slides in from the
     * end edge, hideNotificationRunnable slides it out after 3000 ms, and
     * notificationDisappearRunnable clears currentNotification 600 ms after that and recurses. For
     * example, when two downloads finish together, the first banner appears at 0 ms and hides at
     * 3000 ms, and the second appears at about 3600 ms.
     */
    private void showNextNotification() {
        if (currentNotification == null) {
            if (notificationQueue.size() > 0) {
                currentNotification = notificationQueue.remove(0);
                String type;
                // Audio streams are labelled MP3; every other source type is labelled MP4.
                if (currentNotification.request.getSourceType() == SourceType.AUDIO_STREAM) {
                    type = "MP3";
                } else {
                    type = "MP4";
                }

                notificationText.setText(String.format(Locale.getDefault(), getString(R.string.downloaded), type, currentNotification.request.getTitle()));
                // beginDelayedTransition has to come before the visibility change, so that the
                // change is animated as a slide.
                androidx.transition.Transition slideIn = new Slide(Gravity.END);
                slideIn.setDuration(250L);
                slideIn.addTarget(notificationLayout);
                androidx.transition.TransitionManager.beginDelayedTransition(rootLayout, slideIn);
                notificationLayout.setVisibility(View.VISIBLE);
                // Both runnables are rebuilt for each banner, so the click handler always cancels
                // the ones that belong to the banner currently shown.
                notificationDisappearRunnable = () -> {
                    currentNotification = null;
                    showNextNotification();
                };
                hideNotificationRunnable = () -> {
                    // Hide notification
                    androidx.transition.Transition slideOut = new Slide(Gravity.END);
                    slideOut.setDuration(250L);
                    slideOut.addTarget(notificationLayout);
                    androidx.transition.TransitionManager.beginDelayedTransition(rootLayout, slideOut);
                    notificationLayout.setVisibility(View.GONE);

                    // Show the next queued notification once the slide-out is done
                    uiHandler.postDelayed(notificationDisappearRunnable, 600);
                };

                uiHandler2.postDelayed(hideNotificationRunnable, 3000);
            } else {
                // The queue is empty, so the banner is kept hidden.
                notificationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the connection that checks the bound service before the panel is shown.
     */
    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // A binder of any other type leaves playerService unchanged.
                if (iBinder instanceof PlayerBinder)
                    playerService = ((PlayerBinder) iBinder).getService();
                // Without a player or a current item there is nothing to show, so the binding is
                // dropped and the panel stays hidden.
                if (playerService == null || playerService.getPlayer() == null || playerService.getCurrentItem() == null) {
                    unbindPlayer();

                } else {
                    onPlayerConnected();
                    showPlayer();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                unbindPlayer();
            }
        };
    }

    /**
     * Switches between the expanded panel and the collapsed mini bar. Collapsing records the
     * background's measured height before shrinking it to the mini bar's height, and expanding
     * puts that height back. Expanding therefore relies on an earlier collapse having filled
     * expandedHeight.
     */
    private void toggleLayout() {
        if (isCollapsed) {
            playbackControlsLayout.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.VISIBLE);
            controlsLayout2.setVisibility(View.GONE);
            downButton.setVisibility(View.VISIBLE);
            backgroundImage.getLayoutParams().height =  expandedHeight;
            backgroundImage.requestLayout();

        } else {
            playbackControlsLayout.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.GONE);
            controlsLayout2.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.GONE);
            // Must be read before the height is changed; otherwise the collapsed height would be
            // saved instead.
            expandedHeight = backgroundImage.getMeasuredHeight();
            backgroundImage.getLayoutParams().height =  smallPart.getMeasuredHeight();
            backgroundImage.requestLayout();

        }
        isCollapsed = !isCollapsed;

    }

    /**
     * Tears down the binding, tells the subclass, hides the panel and forgets the service; does
     * nothing when not bound.
     */
    private void unbindPlayer() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            onPlayerDisconnected();
            playerContainer.setVisibility(View.GONE);
            playerService = null;
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE using the subclass intent, and bound records whether the bind
     * succeeded; onServiceConnected does the rest later, once the connection arrives.
     */
    protected void bindPlayer() {
        serviceConnection = createServiceConnection();
        boolean success = bindService(createServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        if (!success) unbindService(serviceConnection);
        bound = success;
    }

    /**
     * Statuses 0 to 6 count as in progress. Status 7 is treated as finished in
     * onCompleted.
     */
    public void updateDownloadProgress() {
        List<DownloadState> allItems = downloadAdapter.items;
        List<DownloadState> downloadingItems = new ArrayList<>();
        int overallProgress = 0;
        // Sums progress over the items whose status is 0 to 6 and averages it. For example, items
        // at progress 40 and 80 that are in progress, plus one item at status 7, give size 2 and
        // an overall value of 60.
        for (DownloadState state : allItems) {
            if (state.status >= 0 &&
                    state.status <= 6) {
                downloadingItems.add(state);
                overallProgress += state.progress;
            }
        }

        int size = downloadingItems.size();
        // With no items the float division gives NaN, which the int cast turns into 0; that case
        // returns below before the value is used.
        overallProgress = (int) (((float) overallProgress) / size);

        if (size == 0) {
            downloadLayout.setVisibility(View.GONE);
            return;

        } else if (size == 1) {
            String type;
            if (downloadingItems.get(0).request.getSourceType() == SourceType.AUDIO_STREAM) {
                type = "MP3";
            } else {
                type = "MP4";
            }

            downloadTitleText.setText(String.format(Locale.getDefault(), getString(R.string.downloading), type, downloadingItems.get(0).request.getTitle()));
            // Zero progress leaves the percent text empty; otherwise it reads like %60.
            if (overallProgress > 0) downloadPercentText.setText(String.format(Locale.getDefault(), "%%%d", overallProgress));
            else downloadPercentText.setText("");
            downloadProgressBar.setProgress(overallProgress);

        } else {
            // With several downloads, the title shows only their count.
            downloadTitleText.setText(String.format(Locale.getDefault(), getString(R.string.cont), size));
            if (overallProgress > 0) downloadPercentText.setText(String.format(Locale.getDefault(), "%%%d", overallProgress));
            else downloadPercentText.setText("");
            downloadProgressBar.setProgress(overallProgress);
        }

        downloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Listeners
     */

    @Override
    public void onClick(View view) {
        // Control clicks are ignored until a service is connected.
        if (playerService == null) return;

        if (view.getId() == repeatButton.getId()) {
            playerService.toggleRepeatMode();

        } else if (view.getId() == backwardButton.getId()) {
            playerService.skipToPrevious();

        } else if (view.getId() == playPauseButton.getId() || view.getId() == playPauseButton2.getId()) {
            playerService.togglePlayPause();

        } else if (view.getId() == forwardButton.getId()) {
            playerService.skipToNext();

        } else if (view.getId() == shuffleButton.getId()) {
            playerService.toggleShuffle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views must exist before bindPlayer, because the connection callback reveals
        // playerContainer and player events write to views.
        initDownloadViews();

        bindPlayer();
        PlayerEvents.register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with DownloadManager.setListener in initDownloadViews.
        DownloadManager.clearListener(this);
        unbindPlayer();
        PlayerEvents.unregister(this);
        // A banner still showing or queued must not animate the views of a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler2.removeCallbacksAndMessages(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user update the texts; progress is divided by 1000 before formatting,
        // so 95000 reaches the formatter as 95.
        if (fromUser) {
            String text = DurationFormatter.formatDuration(progress / 1000);
            currentTimeText.setText(text);
            seekDisplayText.setText(text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recreateOnResume) {
            recreate();
            recreateOnResume = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The seek display stays visible for the whole drag.
        seeking = true;
        seekDisplayText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is applied once, on release, in the same units that onPositionChanged passes to
        // setMax.
        if (playerService != null) {
            playerService.seekTo(seekBar.getProgress());
        }
        seekDisplayText.setVisibility(View.GONE);
        seeking = false;
    }


    @Override
    public void onPlayerStarted() {
        // A player start while unbound triggers a fresh bind; when already bound, nothing happens.
        if (!bound) bindPlayer();
    }

    @Override
    public void onPlayerStateChanged(int playbackState, int repeatMode, boolean shuffleModeEnabled, Tracks tracks) {
        updatePlayPauseState(playbackState);
        updateRepeatAndShuffle(repeatMode, shuffleModeEnabled);
    }

    @Override
    public void onPositionChanged(int position, int duration, int percent) {
        // Secondary progress is that percentage of the duration: duration 200000 and percent 25
        // give 50000.
        seekBar.setSecondaryProgress((int) (duration * (percent / 100f)));
        seekBar.setMax(duration);
        // Duration and position are divided by 1000 before formatting, in the same way as in
        // onProgressChanged.
        endTimeText.setText(DurationFormatter.formatDuration(duration / 1000));

        if (!seeking) {
            seekBar.setProgress(position);
            currentTimeText.setText(DurationFormatter.formatDuration(position / 1000));
        }
    }

    /**
     * DownloadManager.Listener
     */

    @Override
    public void onCompleted(DownloadState downloadState) {
        // The adapter and view updates are posted to the UI thread.
        this.runOnUiThread(() -> {
            downloadAdapter.updateItem(downloadState);
            updateDownloadProgress();

            // Download finished: queue a notification and count it
            if (downloadState.status == 7) {
                notificationQueue.add(downloadState);
                showNextNotification();

                // Counts finished downloads in this activity's private preferences under the key
                // downloads: it reads the value, adds one and writes it back with apply.
                SharedPreferences p = PlayerActivity.this.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = p.edit();
                int downloads = p.getInt("downloads", 0);
                downloads += 1;
                editor.putInt("downloads", downloads);
                editor.apply();
            }
        });
    }

    @Override
    public void onAdded(DownloadState state) {
        this.runOnUiThread(() -> {
            downloadAdapter.addItem(state);
            updateDownloadProgress();
        });
    }

    @Override
    public void onMediaChanged(MediaRequest request) {
        // A null request leaves the current art and texts in place.
        if (request == null) return;

        // CoverImageTarget puts the loaded bitmap into both the cover and the background views.
        GlideHelper.with(PlayerActivity.this)
                .asBitmap()
                .load(request.getThumbnailUrl())
                .into(new CoverImageTarget(this));
        songNameText.setText(request.getTitle());
        artistNameText.setText(request.getArtist());
        endTimeText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepareStateChanged(MediaRequest request, int status, int percent) {
        if (request == null) return;
        // Refreshes the art and titles, then the status text: 4 hides it; 0 shows the wait text,
        // with a percent only when it is above zero; 1, 2 and 3 always append the percent; -1 and
        // -2 show error texts; any other value leaves the text as it was.
        runOnUiThread(() -> {
            GlideHelper.with(PlayerActivity.this)
                    .asBitmap()
                    .load(request.getThumbnailUrl())
                    .into(new CoverImageTarget(this));
            songNameText.setText(request.getTitle());
            artistNameText.setText(request.getArtist());

            String text;
            switch (status) {
                case 4:
                    statusText.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                    text = getString(R.string.state_wait);

                    if (percent > 0) {
                        text = String.format(Locale.getDefault(), "%s - %%%d", text, percent);
                    }
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    text = getString(R.string.state_preparing);
                    text = String.format(Locale.getDefault(), "%s - %%%d", text, percent);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    text = getString(R.string.state_converting);
                    text = String.format(Locale.getDefault(), "%s - %%%d", text, percent);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    text = getString(R.string.state_load_error);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case -2:
                    text = getString(R.string.state_error);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    text = getString(R.string.state_queue);
                    text = String.format(Locale.getDefault(), "%s - %%%d", text, percent);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
            }
        });
    }

    /**
     * Repeat modes 0, 1 and 2 pick the off, one and all icons, and other values keep the current
     * icon. Shuffle is drawn at full alpha when on and at 77 of 255 when off.
     */
    private void updateRepeatAndShuffle(int repeatMode, boolean shuffleModeEnabled) {
        switch (repeatMode) {
            case 0:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_off);
                break;

            case 1:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_one);
                break;

            case 2:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_all);
                break;
        }

        shuffleButton.setImageAlpha(shuffleModeEnabled ? 255 : 77);
    }

    @Override
    public void onListChanged(ArrayList<DownloadState> states) {
        // Replaces the adapter's whole list, then recomputes the summary strip.
        downloadAdapter.setItems(states);
        updateDownloadProgress();
    }

    @Override
    public void onCancelled(DownloadState downloadState) {
        this.runOnUiThread(() -> {
            downloadAdapter.removeItem(downloadState);
            updateDownloadProgress();
        });
    }

    @Override
    public void onPlayerStopped() {
        // A stopped player drops the binding and hides the panel.
        unbindPlayer();
    }

    /**
     * States 124, 126 and 128 each pick an icon and make both play/pause buttons visible and
     * clickable; any other state keeps the current icon, makes the buttons invisible and
     * unclickable, and shows the loading bars in their place.
     */
    private void updatePlayPauseState(int playbackState) {
        switch (playbackState) {
            case 126:
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
                playPauseButton2.setImageResource(R.drawable.ic_play_arrow_white);
                break;

            case 128:
                playPauseButton.setImageResource(R.drawable.ic_replay_white);
                playPauseButton2.setImageResource(R.drawable.ic_replay_white);
                break;

            case 124:
                playPauseButton.setImageResource(R.drawable.ic_pause_white);
                playPauseButton2.setImageResource(R.drawable.ic_pause_white);
                break;
        }

        if (playbackState == 124 || playbackState == 126 || playbackState == 128) {
            playPauseButton.setClickable(true);
            playPauseButton2.setClickable(true);
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton2.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            loadingBar2.setVisibility(View.GONE);

        } else {
            playPauseButton.setClickable(false);
            playPauseButton2.setClickable(false);
            playPauseButton.setVisibility(View.INVISIBLE);
            playPauseButton2.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(DownloadState state) {
        // Each progress tick updates one row of the list and then the summary strip.
        this.runOnUiThread(() -> {
            downloadAdapter.updateItem(state);
            updateDownloadProgress();
        });
    }
}
