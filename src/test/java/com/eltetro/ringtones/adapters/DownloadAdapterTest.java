/*
 * Robolectric tests of DownloadAdapter's row binding. One download state is made per status code
 * with the progress set to 42. Each row is created and bound by hand, and its status text and
 * whether a spinner or an icon shows are collected for comparison. A second test checks that
 * tapping a row after the data changes, but before it is bound again, opens no menu fragment.
 */
package com.eltetro.ringtones.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetro.ringtones.R;
import com.eltetro.ringtones.download.DownloadState;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {

    @Test
    public void eachStatusHasItsTextIconAndSpinner() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is applied so inflated rows can resolve the attributes their layout refers
        // to.
        activity.setTheme(R.style.AppTheme);
        DownloadAdapter adapter = new DownloadAdapter(activity);
        // Insertion order keeps the expected values lined up with the adapter positions. Statuses
        // 1, 5, 2, 3 and 0 show "- %42" from progress 42, while 4 and 6 do not. Status 7 and the
        // negative codes swap the spinner for an icon.
        Map<Integer, String> expected = new LinkedHashMap<>();
        expected.put(4, "Waiting | spinner");
        expected.put(1, "In queue - %42 | spinner");
        expected.put(5, "Downloading - %42 | spinner");
        expected.put(2, "Preparing - %42 | spinner");
        expected.put(6, "Scanning | spinner");
        expected.put(3, "Converting - %42 | spinner");
        expected.put(7, "Completed | icon");
        expected.put(-1, "Error | icon");
        expected.put(-2, "Error | icon");
        expected.put(0, "Waiting - %42 | spinner");

        ArrayList<DownloadState> states = new ArrayList<>();
        for (int status : expected.keySet()) {
            DownloadState state = new DownloadState(new MediaRequest(SourceType.VIDEO_STREAM, "id", "Song"));
            state.status = status;
            state.progress = 42;
            states.add(state);
        }
        adapter.setItems(states);

        List<String> shown = new ArrayList<>();
        FrameLayout parent = new FrameLayout(activity);
        for (int i = 0; i < states.size(); i++) {
            // One holder is created and bound for each position directly, with no RecyclerView
            // doing the layout.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder((DownloadAdapter.DownloadViewHolder) holder, i);
            View row = holder.itemView;
            // Video stream requests are labelled MP4.
            assertEquals("MP4", ((TextView) row.findViewById(R.id.type)).getText().toString());
            shown.add(((TextView) row.findViewById(R.id.status)).getText() + " | "
                    + (row.findViewById(R.id.progress).getVisibility() == View.VISIBLE ? "spinner" : "icon"));
        }
        assertEquals(new ArrayList<>(expected.values()), shown);

        // Here the progress is left unset, and status 5 then shows as plain "Downloading" with no
        // percent. Audio stream requests are labelled MP3.
        DownloadState zero = new DownloadState(new MediaRequest(SourceType.AUDIO_STREAM, "id", "Song"));
        zero.status = 5;
        adapter.setItems(new ArrayList<>(List.of(zero)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder((DownloadAdapter.DownloadViewHolder) holder, 0);
        assertEquals("Downloading", ((TextView) holder.itemView.findViewById(R.id.status)).getText().toString());
        assertEquals("MP3", ((TextView) holder.itemView.findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void aTapBeforeTheRowIsBoundAgainOpensNoMenu() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        DownloadAdapter adapter = new DownloadAdapter(activity);
        adapter.setItems(new ArrayList<>(List.of(new DownloadState(new MediaRequest(SourceType.AUDIO_STREAM, "id", "Song")))));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Measuring and laying out at 1080 by 1920 makes the list create and bind its first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);

        // notifyDataSetChanged leaves the existing row unbound until the next layout. A click in
        // that window must add no fragment.
        adapter.notifyDataSetChanged();
        row.performClick();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
