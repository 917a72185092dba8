/*
 * Main screen of the app. Unless offline, it first checks that server configuration is present,
 * then sets up ads, push notifications, the toolbar with left and right drawers, the drawer menu
 * and search suggestions, and opens a first content screen. Drawer entries, search submissions and
 * Navigator callbacks all end in a fragment replace inside fragmentContainer, done by the show and
 * openCategory methods. At startup it also shows server-driven redirect, update and promo dialogs
 * and may ask for a rating, using counters kept in the activity's private preferences. The rating
 * and suggestion subscriptions live in fields and are disposed in onDestroy.
 */
package com.eltetro.ringtones.player;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;
import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.EntryActivity;
import com.eltetro.ringtones.PrivacyActivity;
import com.eltetro.ringtones.R;
import com.eltetro.ringtones.actions.PendingActions;
import com.eltetro.ringtones.api.ApiClients;
import com.eltetro.ringtones.api.response.RatingResponse;
import com.eltetro.ringtones.api.response.AppConfigResponse.PromoConfig;
import com.eltetro.ringtones.dialogs.ContactDialog;
import com.eltetro.ringtones.dialogs.MessageDialog;
import com.eltetro.ringtones.dialogs.RatingDialog;
import com.eltetro.ringtones.fragments.InfoItemsFragment;
import com.eltetro.ringtones.fragments.ListsFragment;
import com.eltetro.ringtones.navigation.Navigator;
import com.eltetro.ringtones.util.NativeAdBinder;
import com.eltetro.ringtones.util.PermissionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public final class MainActivity extends ServicePlayerActivity implements Navigator.Host {
    /**
     * Holds the latest rating-config request, from either startup or the rate drawer entry. Each
     * new request overwrites the field, so onDestroy disposes only the last one.
     */
    protected Disposable ratingDisposable;

    /**
     * Feeds the search view's dropdown. Its cursor is swapped on every query change.
     */
    private SimpleCursorAdapter suggestionsAdapter;
    /**
     * Has the same two columns as the suggestion cursors, so the adapter's column mapping still
     * holds when it is shown for queries too short to look up.
     */
    private final MatrixCursor emptyCursor = new MatrixCursor(new String[]{BaseColumns._ID, "query"});
    SearchView searchView = null;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    RelativeLayout leftDrawer;
    LinearLayout rightDrawer;
    ActionBarDrawerToggle drawerToggle;
    FrameLayout fragmentContainer;
    /**
     * Pending suggestion request. It is cancelled before a new one starts, when a category opens,
     * and in onDestroy.
     */
    private Disposable searchDisposable;
    /**
     * Created in onCreate only when an interstitial id is configured, and requested later through
     * loadInterstitialAd.
     */
    public InterstitialAd interstitialAd;
    /**
     * Created and requested straight away in onCreate when a second interstitial id is configured.
     */
    public InterstitialAd secondInterstitialAd;
    public LinearLayout adContainer;
    public TextView downloadsView;

    /**
     * Uses the same non-empty id check that decided whether onCreate created the ad. The listener
     * set there shows the ad as soon as it loads, so this call is all it takes to display one.
     */
    public void loadInterstitialAd(){
        if (AppConfig.getInstance().serverConfig.ads.interstitialId != null && AppConfig.getInstance().serverConfig.ads.interstitialId.length() > 0) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * A download started from this screen: show it in the downloads drawer and load the
     * interstitial.
     */
    public void onDownloadStarted() {
        openRightDrawer();
        loadInterstitialAd();
    }

    /**
     * Opens the right drawer, the one onDownloadStarted uses to show downloads.
     */
    @Override
    public void openRightDrawer() {
        drawerLayout.openDrawer(rightDrawer);
    }

    @Override
    public Intent getPlayerIntent() {
        return new Intent(this, BackgroundPlayer.class);
    }

    /**
     * Hands this activity to the player only when the base class's player is a
     * BackgroundPlayer.PlayerImpl; detachPlayer mirrors the same check.
     */
    @Override
    public void attachPlayer() {
        if (player != null && player instanceof BackgroundPlayer.PlayerImpl) {
            ((BackgroundPlayer.PlayerImpl) player).attachActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the right drawer, then the left. Only with both drawers closed does it
        // ask for confirmation.
        if (drawerLayout.isDrawerOpen(rightDrawer)) {
            drawerLayout.closeDrawer(rightDrawer);
            return;
        }

        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
            return;
        }

        // The dialog's positive action is finish, so confirming closes the activity.
        MessageDialog dialog = new MessageDialog(this, this::finish);

        dialog.setTitleText(getString(R.string.exit_title));
        dialog.setMessageText(getString(R.string.exit_message));
        dialog.setPositiveText(getString(R.string.btn_yes));
        dialog.setNegativeText(getString(R.string.btn_no));
        dialog.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Toast.makeText(this, String.valueOf(item.getItemId()), Toast.LENGTH_SHORT).show();
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Online mode needs server configuration for the ads, menus and first screen below.
        // Without it the user is sent to EntryActivity, and this activity finishes before any of
        // that setup runs.
        if (!AppConfig.getInstance().offlineMode) {
            if (AppConfig.getInstance().serverConfig == null) {
                startActivity(new Intent(this, EntryActivity.class));
                finish();
                return;
            }
        }

        // Paired with Navigator.unregister in onDestroy.
        Navigator.register(this);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Ads and the downloads view are set up only online, because every ad id comes from
        // serverConfig.ads. Each id is used only when it is non-null and non-empty.
        if (!AppConfig.getInstance().offlineMode) {
            adContainer = findViewById(R.id.ad_container);

            downloadsView = findViewById(R.id.downloads);
            downloadsView.setOnClickListener(v -> showDownloads());

            if (AppConfig.getInstance().serverConfig.ads.appId != null && AppConfig.getInstance().serverConfig.ads.appId.length() > 0) {
                MobileAds.initialize(this, AppConfig.getInstance().serverConfig.ads.appId);
            }

            if (AppConfig.getInstance().serverConfig.ads.bannerId != null && AppConfig.getInstance().serverConfig.ads.bannerId.length() > 0) {
                new NativeAdBinder(this, AppConfig.getInstance().serverConfig.ads.bannerId, adContainer);
            }

            // The listener shows the ad once it has loaded, so this ad is set up but not
            // loaded here; loadInterstitialAd does that.
            if (AppConfig.getInstance().serverConfig.ads.interstitialId != null && AppConfig.getInstance().serverConfig.ads.interstitialId.length() > 0) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        interstitialAd.show();
                    }
                });
                interstitialAd.setAdUnitId(AppConfig.getInstance().serverConfig.ads.interstitialId);
            }

            // Unlike the first interstitial, this one is requested at once, so its listener shows
            // it as soon as it loads during startup.
            if (AppConfig.getInstance().serverConfig.ads.secondInterstitialId != null && AppConfig.getInstance().serverConfig.ads.secondInterstitialId.length() > 0) {
                secondInterstitialAd = new InterstitialAd(this);
                secondInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        secondInterstitialAd.show();
                    }
                });
                secondInterstitialAd.setAdUnitId(AppConfig.getInstance().serverConfig.ads.secondInterstitialId);

                secondInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            // Reads serverConfig.configuration, which is why it runs only in online mode.
            showStartupDialogs();
        }

        // Push notifications are set up in both modes.
        OneSignal.Builder notification = OneSignal.startInit(this);

        notification.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        notification.unsubscribeWhenNotificationsAreDisabled(true);
        // A tapped notification's launch URL becomes the data of an EntryActivity intent. Any
        // exception raised while doing this is printed, and the tap simply does nothing.
        notification.setNotificationOpenedHandler(result -> {
            try {
                final String url = result.notification.payload.launchURL;

                Intent intent = new Intent(getApplicationContext(), EntryActivity.class);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        notification.init();

        // Maps the "query" column of each suggestion row onto the row's single text view. No
        // cursor is attached until the first query change.
        String[] fromColumns = {"query"};
        int[] toViews = {android.R.id.text1};

        suggestionsAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, null,
                fromColumns, toViews,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);
        rightDrawer = findViewById(R.id.right_drawer);
        fragmentContainer = findViewById(R.id.fragmentContainer);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.exo_controls_fastforward);

        // Ties the toolbar's home button to the drawer layout. syncState sets the button icon to
        // match the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Each drawer entry stores an action code in its count field, which the click listener
        // below reads back: 0 lists, 1 privacy policy, 2 downloads, 3 rate, 4 contact, 5 all
        // music. Online, the lists entry is always added, and downloads, all music and rate only
        // when serverConfig.type is 1. Offline, only downloads and all music are added here.
        if (!AppConfig.getInstance().offlineMode) {
            PromoConfig.ListEntry listsEntry = new PromoConfig.ListEntry(getString(R.string.lists));
            listsEntry.setCount(0);
            menuAdapter.addItem(listsEntry);

            if (AppConfig.getInstance().serverConfig.type == 1) {
                PromoConfig.ListEntry musicsEntry = new PromoConfig.ListEntry(getString(R.string.musics));
                musicsEntry.setCount(2);
                menuAdapter.addItem(musicsEntry);
                PromoConfig.ListEntry allMusicsEntry = new PromoConfig.ListEntry(getString(R.string.musics_all));
                allMusicsEntry.setCount(5);
                menuAdapter.addItem(allMusicsEntry);
                PromoConfig.ListEntry rateEntry = new PromoConfig.ListEntry(getString(R.string.t_rate));
                rateEntry.setCount(3);
                menuAdapter.addItem(rateEntry);
            }
        } else {
            PromoConfig.ListEntry musicsEntry = new PromoConfig.ListEntry(getString(R.string.musics));
            musicsEntry.setCount(2);
            menuAdapter.addItem(musicsEntry);
            PromoConfig.ListEntry allMusicsEntry = new PromoConfig.ListEntry(getString(R.string.musics_all));
            allMusicsEntry.setCount(5);
            menuAdapter.addItem(allMusicsEntry);
        }

        // Contact and privacy are added in every mode, after the mode-specific entries.
        PromoConfig.ListEntry contactEntry = new PromoConfig.ListEntry(getString(R.string.t_contact));
        contactEntry.setCount(4);
        menuAdapter.addItem(contactEntry);
        PromoConfig.ListEntry privacyEntry = new PromoConfig.ListEntry(getString(R.string.privacy_policy));
        privacyEntry.setCount(1);
        menuAdapter.addItem(privacyEntry);

        // A code outside 0–5 matches no case and does nothing.
        menuAdapter.setOnItemClickListener((entry, position) -> {
            switch (entry.count) {
                case 0: {
                    showLists();
                    break;
                }
                case 1: {
                    Intent intent = new Intent(this, PrivacyActivity.class);
                    startActivity(intent);
                    break;
                }

                case 2: {
                    showDownloads();
                    break;
                }

                case 3: {
                    // Captured here so that handleRating can save the chosen rating and reset the
                    // download counter.
                    final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                    // Runs on the io scheduler and handles the result on the main thread, where
                    // dialogs can be shown. Errors are only printed.
                    ratingDisposable = ApiClients.configService.getRating(getString(R.string.lang))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                if (response.configuration.enabled) {
                                    RatingDialog ratingDialog = new RatingDialog(this, rating -> handleRating(rating, response, preferences));
                                    ratingDialog.setTitleText(getString(R.string.title_rating));
                                    ratingDialog.setMessageText(response.configuration.message);
                                    ratingDialog.show();
                                } else {
                                    // When rating is disabled on the server, the entry goes
                                    // straight to this app's store page.
                                    openStore(getPackageName());
                                }
                            }, Throwable::printStackTrace);
                    break;
                }

                case 4: {
                    ContactDialog contactDialog = new ContactDialog(this);
                    contactDialog.show();
                    break;
                }

                case 5: {
                    showAllMusic();
                    break;
                }
            }
        });

        // First screen: downloads when offline. Online, it is the first configured list, opened by
        // name and id, or the lists screen when the server sends no lists.
        if (AppConfig.getInstance().offlineMode) {
            showDownloads();
        } else {
            if (AppConfig.getInstance().serverConfig.configuration.lists.size() > 0) {
                openCategoryWithId(AppConfig.getInstance().serverConfig.configuration.lists.get(0).name,
                        AppConfig.getInstance().serverConfig.configuration.lists.get(0).listId);
            } else {
                showLists();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final MenuItem downloads = menu.findItem(R.id.action_download);
        final MenuItem lists = menu.findItem(R.id.action_lists);

        // The downloads action opens the right drawer and leaves the main content as it is.
        downloads.setOnMenuItemClickListener(item -> {
            drawerLayout.openDrawer(rightDrawer);
            return true;
        });

        lists.setOnMenuItemClickListener(item -> {
            showLists();
            return true;
        });

        // Offline, the search, downloads and lists actions are all removed. Online, search stays
        // only when serverConfig.type is not 0.
        if (AppConfig.getInstance().offlineMode) {
            menu.removeItem(searchItem.getItemId());
            menu.removeItem(downloads.getItemId());
            menu.removeItem(lists.getItemId());
        } else {
            if (AppConfig.getInstance().serverConfig.type != 0) {
                // getSystemService may return null, hence the check below. The searchable info
                // links submitted queries to this activity's component.
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

                if (searchItem != null) {
                    searchView = (SearchView) searchItem.getActionView();
                    // Integer.MAX_VALUE lets the expanded search view take the full toolbar width.
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                    searchView.setQueryHint(getString(R.string.search_hint));
                }

                if (searchView != null) {
                    if (searchManager != null) {
                        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    }
                    searchView.setIconified(true);

                    searchView.setSuggestionsAdapter(suggestionsAdapter);
                    searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                        @Override
                        public boolean onSuggestionClick(int position) {
                            // The clicked row's "query" value is put in the field and submitted
                            // (second argument true), so it takes the same path as a typed search.
                            Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                            cursor.moveToPosition(position);
                            searchView.setQuery(cursor.getString(cursor.getColumnIndex("query")), true);
                            return true;
                        }

                        @Override
                        public boolean onSuggestionSelect(int position) {
                            // Returning true consumes the event, so moving through suggestions
                            // does not rewrite the query text.
                            return true;
                        }
                    });
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String s) {
                            // Each keystroke cancels the previous request first, so an older,
                            // slower response cannot overwrite the suggestions for newer text.
                            if (searchDisposable != null && !searchDisposable.isDisposed()) {
                                searchDisposable.dispose();
                            }
                            // Only text longer than three characters is sent. For example, "rock"
                            // (4 characters) asks the server, while "roc" (3) shows the empty
                            // cursor.
                            if (s.length() > 3) {
                                searchDisposable = ApiClients.searchSuggestions(s, getString(R.string.lang))
                                        .subscribe(suggestions -> {
                                            // Row ids are the list indices and the query column
                                            // holds the text. For example, suggestions ["a1",
                                            // "b2"] become rows (0, "a1") and (1, "b2").
                                            MatrixCursor matrix = new MatrixCursor(new String[]{BaseColumns._ID, "query"});
                                            for (int i = 0; i < suggestions.size(); i++) {
                                                matrix.addRow(new Object[]{i, suggestions.get(i)});
                                            }
                                            suggestionsAdapter.changeCursor(matrix);
                                        }, Throwable::printStackTrace);
                            } else {
                                suggestionsAdapter.changeCursor(emptyCursor);
                            }
                            // Returning false keeps SearchView's default handling of text changes.
                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            // Returning false leaves the submit to SearchView, which with the
                            // searchable info set above sends an ACTION_SEARCH intent.
                            return false;
                        }
                    });
                }
            } else {
                menu.removeItem(searchItem.getItemId());
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing both subscriptions stops late responses from opening dialogs or swapping
        // cursors once the activity is gone.
        if (ratingDisposable != null && !ratingDisposable.isDisposed()) {
            ratingDisposable.dispose();
        }
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        Navigator.unregister();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A search intent opens a category titled by the query. The field is then cleared without
        // submitting and collapsed.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            openCategory(intent.getStringExtra(SearchManager.QUERY));
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }

        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the same value showDownloads and showAllMusic pass to
        // PermissionUtils.hasPermission.
        if (requestCode == 1) {
            // An interrupted request comes back with no results, and so grants nothing.
            if (grantResults.length == 0) return;
            for (int grantCode : grantResults) {
                // A single denied permission is enough to show the message and skip the pending
                // actions.
                if (grantCode != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.permissions), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // With every permission granted, the stored session goes to PendingActions.run. It is
            // then cleared, so a later result cannot run it a second time.
            if (AppConfig.getInstance().session != null) {
                PendingActions.run(AppConfig.getInstance().session, this);
                AppConfig.getInstance().session = null;
            }
        }
    }

    @Override
    public void detachPlayer() {
        if (player != null && player instanceof BackgroundPlayer.PlayerImpl) {
            ((BackgroundPlayer.PlayerImpl) player).detachActivity(this);
        }
    }

    /**
     * Shows the server-driven startup dialogs in order: store redirect, update prompt, promo
     * popups, then an asynchronous rating check. Several of them can appear one after another.
     */
    void showStartupDialogs() {

        PromoConfig.RedirectInfo redirectInfo = AppConfig.getInstance().serverConfig.configuration.redirect;
        if (redirectInfo != null) {
            // The redirect dialog appears only for a non-empty package name, and its positive
            // action opens that package's store page.
            if (redirectInfo.packageName != null && redirectInfo.packageName.length() > 0) {
                MessageDialog dialog = new MessageDialog(this, () -> openStore(redirectInfo.packageName));

                dialog.setTitleText(redirectInfo.title);
                dialog.setMessageText(redirectInfo.message);
                dialog.setSingleButton(redirectInfo.singleButton);
                dialog.setNegativeText(redirectInfo.negativeText);
                dialog.setPositiveText(redirectInfo.positiveText);
                dialog.setCloseable(redirectInfo.closeable);

                dialog.show();
            }
        }

        PromoConfig.DialogInfo info = AppConfig.getInstance().serverConfig.configuration.update;
        // The update dialog appears when the configured latestVersion is above 105: 106 shows it,
        // 105 does not. Its positive action opens this app's own store page.
        if (105 < AppConfig.getInstance().serverConfig.configuration.latestVersion) {
            MessageDialog dialog = new MessageDialog(this, () -> openStore(getPackageName()));

            dialog.setTitleText(info.title);
            dialog.setMessageText(info.message);
            dialog.setSingleButton(info.singleButton);
            dialog.setNegativeText(info.negativeText);
            dialog.setPositiveText(info.positiveText);
            dialog.setCloseable(info.closeable);

            dialog.show();
        }

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        for (PromoConfig.Popup popup : AppConfig.getInstance().serverConfig.configuration.popups) {
            // A popup already shown (flag "popup-<id>" true, e.g. "popup-7") is skipped only when
            // its frequency is "single". Any other frequency shows it again on every start.
            if (preferences.getBoolean(String.format(Locale.getDefault(), "popup-%d", popup.id), false) && popup.frequency.equals("single")) {
                continue;
            }

            // "all" always shows the popup. "ge" shows it when the rule's version is at most 105,
            // and "le" when it is at least 105. Any other condition shows nothing.
            if (popup.versionRule.condition.equals("all")) {
                showPopupAction(popup);
            } else if (popup.versionRule.condition.equals("ge")) {
                if (105 >= popup.versionRule.version) {
                    showPopupAction(popup);
                }
            } else if (popup.versionRule.condition.equals("le")) {
                if (popup.versionRule.version >= 105) {
                    showPopupAction(popup);
                }
            }
        }

        // Both counters are read once, before the request, so the callback decides with the values
        // as they were at this point. A rating of -1 means no rating is stored yet.
        final int downloads = preferences.getInt("downloads", 0);
        int rating = preferences.getInt("rating", -1);

        ratingDisposable = ApiClients.configService.getRating(getString(R.string.lang))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A disabled rating config stops here, whatever the counters say.
                    if (!response.configuration.enabled) {
                        return;
                    }

                    // Thresholds: never rated needs more than 5 downloads. A stored rating of 0
                    // needs more than 20, 1 more than 15, 2 more than 10 and 3 more than 5. A
                    // stored 4, 5 or any other value never brings the dialog back. Since
                    // handleRating resets downloads to 0, a user who gave 2 stars is asked again
                    // once the stored count reaches 11.
                    if (rating == -1) {
                        if (downloads > 5) {
                            RatingDialog ratingDialog = new RatingDialog(this, value -> handleRating(value, response, preferences));
                            ratingDialog.setTitleText(getString(R.string.title_rating));
                            ratingDialog.setMessageText(response.configuration.message);
                            ratingDialog.show();
                        }
                    } else {
                        // Repeat prompts show repeatMessage instead of the first-time message.
                        switch (rating) {
                            case 0: {
                                if (downloads > 20) {
                                    RatingDialog ratingDialog = new RatingDialog(this, value -> handleRating(value, response, preferences));
                                    ratingDialog.setTitleText(getString(R.string.title_rating));
                                    ratingDialog.setMessageText(response.configuration.repeatMessage);
                                    ratingDialog.show();
                                }
                                break;
                            }
                            case 1: {
                                if (downloads > 15) {
                                    RatingDialog ratingDialog = new RatingDialog(this, value -> handleRating(value, response, preferences));
                                    ratingDialog.setTitleText(getString(R.string.title_rating));
                                    ratingDialog.setMessageText(response.configuration.repeatMessage);
                                    ratingDialog.show();
                                }
                                break;
                            }
                            case 2: {
                                if (downloads > 10) {
                                    RatingDialog ratingDialog = new RatingDialog(this, value -> handleRating(value, response, preferences));
                                    ratingDialog.setTitleText(getString(R.string.title_rating));
                                    ratingDialog.setMessageText(response.configuration.repeatMessage);
                                    ratingDialog.show();
                                }
                                break;
                            }
                            case 3: {
                                if (downloads > 5) {
                                    RatingDialog ratingDialog = new RatingDialog(this, value -> handleRating(value, response, preferences));
                                    ratingDialog.setTitleText(getString(R.string.title_rating));
                                    ratingDialog.setMessageText(response.configuration.repeatMessage);
                                    ratingDialog.show();
                                }
                                break;
                            }
                        }
                    }
                }, Throwable::printStackTrace);
    }

    public void showAllMusic() {
        // When hasPermission returns false, the screen is left unchanged here. Both drawers close
        // so that the new list is visible.
        if (PermissionUtils.hasPermission(this, 1)) {
            drawerLayout.closeDrawer(leftDrawer);
            drawerLayout.closeDrawer(rightDrawer);
            setTitle(getString(R.string.musics_all));

            // Filter ALL lists every track, not just downloaded ones.
            InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.ItemFilter.ALL);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentContainer.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    public void showDownloads() {
        // Same flow as showAllMusic, but with the DOWNLOADED filter and the musics title.
        if (PermissionUtils.hasPermission(this, 1)) {
            drawerLayout.closeDrawer(leftDrawer);
            drawerLayout.closeDrawer(rightDrawer);
            setTitle(getString(R.string.musics));

            InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.ItemFilter.DOWNLOADED);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentContainer.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    public void showLists() {
        // Lists need no permission check, and only the left drawer is closed.
        drawerLayout.closeDrawer(leftDrawer);
        setTitle(R.string.lists);
        ListsFragment fragment = new ListsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    private void openStore(String appId) {
        // Tries the store app's market scheme first.
        Uri uri = Uri.parse("market://details?id=" + appId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags start the store listing in a task of its own and keep it out of the back
        // history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means nothing handles the market scheme, so the same id is
            // opened as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    public void openCategoryWithId(String title, String listId) {
        // Drops search focus and cancels any pending suggestion request, so a late response does
        // not change the dropdown after navigation.
        if (searchView != null) {
            searchView.clearFocus();
        }

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        drawerLayout.closeDrawer(leftDrawer);
        setTitle(title);

        // The fragment is built from the list id plus title. openCategory builds it from the title
        // alone.
        InfoItemsFragment fragment = new InfoItemsFragment(listId, title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Both Navigator.Host callbacks forward to the matching openCategory method.
     */
    @Override
    public void onCategorySelected(String title) {
        openCategory(title);
    }

    @Override
    public void onCategorySelectedWithId(String title, String id) {
        openCategoryWithId(title, id);
    }

    /**
     * Same steps as openCategoryWithId, but the fragment gets only the title; onNewIntent passes
     * the search query here.
     */
    public void openCategory(String title) {
        if (searchView != null) {
            searchView.clearFocus();
        }

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        drawerLayout.closeDrawer(leftDrawer);
        setTitle(title);

        InfoItemsFragment fragment = new InfoItemsFragment(title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    private void showPopupAction(PromoConfig.Popup popup) {
        // The shown flag is written before the dialog appears, so a popup counts as shown even if
        // it is dismissed. This flag is what the "single" check in showStartupDialogs reads.
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean(String.format(Locale.getDefault(), "popup-%d", popup.id), true);
        editor.apply();

        MessageDialog dialog = new MessageDialog(this, () -> {
            // "app" opens the store page for actionValue, and "url" views actionValue as a URI.
            // Any other action type does nothing on confirm.
            if (popup.actionType.equals("app")) {
                openStore(popup.actionValue);
            } else if (popup.actionType.equals("url")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(popup.actionValue));
                startActivity(i);
            }
        });

        dialog.setTitleText(popup.title);
        dialog.setMessageText(popup.message);
        dialog.setSingleButton(popup.singleButton);
        dialog.setNegativeText(popup.negativeText);
        dialog.setPositiveText(popup.positiveText);

        dialog.setCloseable(popup.closeable);
        dialog.show();
    }

    private void handleRating(int rating, RatingResponse response, SharedPreferences preferences) {
        // Saving the rating and resetting downloads to 0 restarts the count that the thresholds in
        // showStartupDialogs compare against.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("rating", rating);
        editor.putInt("downloads", 0);
        editor.apply();

        // 1 to 3 stars show a message whose positive action opens ContactDialog. 4 or 5 stars show
        // one non-closeable rate button that opens this app's store page. Any other value is only
        // saved.
        switch (rating) {
            case 1: {
                MessageDialog dialog = new MessageDialog(this, () -> new ContactDialog(this).show());

                dialog.setTitleText(getString(R.string.title_rating));
                dialog.setMessageText(response.configuration.oneStarMessage);
                dialog.show();
                break;
            }
            case 2: {
                MessageDialog dialog = new MessageDialog(this, () -> new ContactDialog(this).show());

                dialog.setTitleText(getString(R.string.title_rating));
                dialog.setMessageText(response.configuration.twoStarMessage);
                dialog.show();
                break;
            }
            case 3: {
                MessageDialog dialog = new MessageDialog(this, () -> new ContactDialog(this).show());

                dialog.setTitleText(getString(R.string.title_rating));
                dialog.setMessageText(response.configuration.threeStarMessage);
                dialog.show();
                break;
            }
            case 4: {
                MessageDialog dialog = new MessageDialog(this, () -> openStore(getPackageName()));
                dialog.setSingleButton(true);

                dialog.setTitleText(getString(R.string.title_rating));
                dialog.setCloseable(false);
                dialog.setPositiveText(getString(R.string.btn_rate));
                dialog.setMessageText(response.configuration.fourStarMessage);

                dialog.show();
                break;
            }
            case 5: {
                MessageDialog dialog = new MessageDialog(this, () -> openStore(getPackageName()));
                dialog.setSingleButton(true);

                dialog.setTitleText(getString(R.string.title_rating));
                dialog.setCloseable(false);
                dialog.setPositiveText(getString(R.string.btn_rate));
                dialog.setMessageText(response.configuration.fiveStarMessage);

                dialog.show();

                break;
            }
        }
    }
}
