/*
 * Drives the main screen's lists, search suggestions, search paging and near-miss suggestions
 * against the backend, with search intents delivered through newIntent and RecyclerViews laid out
 * by hand. Several tests guard the paging listener against asking twice for one page or asking
 * again after an empty page. One checks that taps arriving between a full adapter refresh and the
 * next layout have no effect.
 */
package com.eltetro.ringtones;

import static com.eltetro.ringtones.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetro.ringtones.player.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ListsAndSearchTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        prepare();
        controller = launchToFirstList();
        main = controller.get();
    }

    @Test
    public void theListsScreenShowsTheConfigListsAndOpensOne() throws Exception {
        row(main, R.id.menu_list, "Lists").performClick();
        // The drawer's Lists entry replaces the results with the config's three list names.
        waitFor("the lists screen", () -> rows(main, R.id.recyclerView).size() == 3);
        assertEquals(Arrays.asList("Top Ringtones", "Nature", "Classic Phones"), rows(main, R.id.recyclerView));

        row(main, R.id.recyclerView, "Classic Phones").performClick();
        // Both the count and the first row are checked, since the lists screen also has three rows
        // and the count alone would pass too early.
        waitFor("the list's items", () -> rows(main, R.id.recyclerView).size() == 3
                && rows(main, R.id.recyclerView).get(0).startsWith("Old Phone Ring"));
        assertEquals("Classic Phones", main.getTitle().toString());
    }

    @Test
    public void searchSuggestsShowsResultsPagesAndShowsTheEmptyView() throws Exception {
        SearchView searchView = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Queries are typed without submitting; the suggestions cursor is then read through
        // column().
        searchView.setQuery("oce", false);
        searchView.setQuery("ocea", false);
        waitFor("suggestions", () -> searchView.getSuggestionsAdapter().getCursor() != null
                && searchView.getSuggestionsAdapter().getCursor().getCount() > 0);
        assertEquals(Arrays.asList("Ocean Waves", "Ocean Breeze"), column(searchView.getSuggestionsAdapter().getCursor()));

        search("o");
        // The first page of results for "o" has four rows.
        waitFor("the first page", () -> rows(main, R.id.recyclerView).size() == 4);
        assertEquals("o", main.getTitle().toString());
        scrollToEnd();
        // Scrolling to the end loads a second page of four more rows.
        waitFor("the second page", () -> rows(main, R.id.recyclerView).size() == 8);

        search("zzzz");
        waitFor("the empty view", () -> main.findViewById(R.id.noResultLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNearMissOffersTheSuggestionThatStartsANewSearch() throws Exception {
        search("ocaen");
        waitFor("results for the suggestion", () -> rows(main, R.id.recyclerView).size() == 3);
        // A near miss comes back with the suggested query as its first row above two results, e.g.
        // "ocaen" gives "ocean".
        assertEquals("ocean", rows(main, R.id.recyclerView).get(0));

        row(main, R.id.recyclerView, "ocean").performClick();
        // Tapping the suggestion runs a new search, seen as the title turning to that query.
        waitFor("the new search", () -> "ocean".equals(main.getTitle().toString()));
        waitFor("its results", () -> rows(main, R.id.recyclerView).size() == 2);
    }

    @Test
    public void pagingStopsOnceAPageComesBackEmpty() throws Exception {
        search("o");
        waitFor("the first page", () -> rows(main, R.id.recyclerView).size() == 4);
        // Pages grow the rows from 4 to 8 to 11, so the third page holds three.
        for (int size : new int[]{8, 11}) {
            scrollToEnd();
            waitFor("the next page", () -> rows(main, R.id.recyclerView).size() == size);
        }
        scrollToEnd();
        // The empty page is reported with a toast.
        waitFor("the last, empty page", () -> "All results are loaded".equals(ShadowToast.getTextOfLatestToast()));
        int count = list(main, R.id.recyclerView).getAdapter().getItemCount();

        // One more scroll after that asks for nothing: the adapter count stays put and no second
        // toast appears.
        scrollToEnd();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(count, list(main, R.id.recyclerView).getAdapter().getItemCount());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void twoScrollsBeforeThePostRunsAskForOnePage() throws Exception {
        search("o");
        waitFor("the first page", () -> rows(main, R.id.recyclerView).size() == 4);
        RecyclerView results = list(main, R.id.recyclerView);
        // dispatchOnScrolled is package-private in RecyclerView, so reflection reaches it; calling
        // it directly fires the scroll listeners twice before any posted work runs.
        Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        scrolled.setAccessible(true);
        scrolled.invoke(results, 0, 1);
        scrolled.invoke(results, 0, 1);
        // Counted without a layout, which would itself ask for the next page.
        waitFor("the second page", () -> results.getAdapter().getItemCount() == 10);
        // Real time for a second background request to finish, then a second of looper time to
        // deliver it; a count still at 10 shows one page was fetched.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(10, results.getAdapter().getItemCount());
    }

    @Test
    public void searchSendsPlainDigitsWhateverTheLanguage() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is switched to Arabic for this search only and restored in finally so
        // later tests keep theirs; the same four rows show the request still matched.
        Locale.setDefault(new Locale("ar"));
        try {
            search("o");
            waitFor("the first page", () -> rows(main, R.id.recyclerView).size() == 4);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void tapsBetweenAFullRefreshAndTheNextLayoutAreDropped() throws Exception {
        search("o");
        waitFor("the first page", () -> rows(main, R.id.recyclerView).size() == 4);
        // The views are captured now, because row() lays the list out and would rebind them if
        // called after the refresh.
        View result = row(main, R.id.recyclerView, rows(main, R.id.recyclerView).get(0).split(" \\| ")[0]);
        View drawerEntry = row(main, R.id.menu_list, "Lists");
        // Refreshing both adapters with no layout afterwards leaves the captured views waiting to
        // be rebound.
        list(main, R.id.recyclerView).getAdapter().notifyDataSetChanged();
        list(main, R.id.menu_list).getAdapter().notifyDataSetChanged();

        result.performClick();
        result.performLongClick();
        result.findViewById(R.id.itemHandle).performClick();
        drawerEntry.performClick();
        // None of the taps had an effect: no popup, no started activity, and the title is still
        // the query.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("o", main.getTitle().toString());
    }

    private void scrollToEnd() {
        RecyclerView list = list(main, R.id.recyclerView);
        // Count minus one is the last item; the following list() lays the list out so the scroll
        // is applied and its listeners run.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list(main, R.id.recyclerView);
    }

    private void search(String query) {
        // newIntent hands the ACTION_SEARCH intent to the running activity, as a submitted search
        // would.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    private static List<String> column(Cursor cursor) {
        List<String> out = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Reads the suggestion text from the cursor's "query" column, top to bottom.
            out.add(cursor.getString(cursor.getColumnIndex("query")));
        }
        return out;
    }
}
