/*
 * Shows ringtone results in a RecyclerView from one of three sources picked at construction: a
 * text search that pages as the user scrolls, a server list loaded by id, or audio stored on the
 * device. A constructor only records the request, and onViewCreated runs it after wiring the
 * adapter and scroll listener, because the views must exist first. search and loadNextPage feed
 * showResults and appendResults, which share the loadingMore, allLoaded and hasMore flags that
 * gate the next page request. Tapping a ringtone usually builds a playback queue from every
 * ringtone in the list, and a per-row menu offers rename, delete or download.
 */
package com.eltetro.ringtones.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.R;
import com.eltetro.ringtones.adapters.SearchAdapter;
import com.eltetro.ringtones.api.ApiClients;
import com.eltetro.ringtones.dialogs.ConfirmDialog;
import com.eltetro.ringtones.dialogs.RenameDialog;
import com.eltetro.ringtones.download.DownloadManager;
import com.eltetro.ringtones.download.DownloadState;
import com.eltetro.ringtones.media.AudioFormat;
import com.eltetro.ringtones.media.BitrateItem;
import com.eltetro.ringtones.media.Downloadable;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.NullDownloadable;
import com.eltetro.ringtones.media.SourceType;
import com.eltetro.ringtones.media.TextDownloadable;
import com.eltetro.ringtones.player.queue.PlaybackQueue;
import com.eltetro.ringtones.util.AudioStore;
import com.eltetro.ringtones.util.PageFetcher;
import com.eltetro.ringtones.util.PlayerLauncher;
import com.eltetro.ringtones.util.RingtoneSearch;
import com.eltetro.ringtones.util.RingtoneSearch.Ringtone;
import com.eltetro.ringtones.navigation.Navigator;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InfoItemsFragment extends Fragment {
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.loaderLayout)
    public RelativeLayout loaderLayout;
    @BindView(R.id.noResultLayout)
    public RelativeLayout noResultLayout;

    /**
     * True while a page request is pending, so scroll events start no second one.
     */
    private boolean loadingMore = false;
    /**
     * Set when a page comes back empty, which stops further paging until showResults resets it.
     */
    private boolean allLoaded = false;
    /**
     * Paging runs only when this is true; search passes true, while loadItem and the device
     * filters pass false.
     */
    private boolean hasMore = false;

    /**
     * The same PageFetcher is passed to every searchRingtones call, first page and later ones
     * alike.
     */
    private PageFetcher searchParams = new PageFetcher();

    public String query = "";
    /**
     * Last page requested for the current query; search resets it to 1 and loadNextPage advances
     * it.
     */
    public int page = 1;

    /**
     * Requests stored by the constructors and run once in onViewCreated; query and id/title are
     * cleared after use, the filter is not, so it reruns each time the view is created.
     */
    public String pendingQuery = null;
    public String pendingId = null;
    public String pendingTitle = null;
    public ItemFilter pendingFilter = null;

    /**
     * Holds the latest subscription; search and loadItem dispose it before starting, so a late
     * reply to an earlier request cannot replace the newer results.
     */
    protected Disposable disposable;
    protected SearchAdapter adapter;

    public enum ItemFilter {
        DOWNLOADED, ALL
    }

    /**
     * The system recreates a fragment with this one; it starts with nothing pending.
     */
    public InfoItemsFragment() {
    }

    public InfoItemsFragment(String pendingQuery) {
        this.pendingQuery = pendingQuery;
    }

    public InfoItemsFragment(String pendingId, String pendingTitle) {
        this.pendingId = pendingId;
        this.pendingTitle = pendingTitle;
    }

    public InfoItemsFragment(ItemFilter pendingFilter) {
        this.pendingFilter = pendingFilter;
    }

    /**
     * Disposing here keeps a response that arrives after destruction from touching the fragment's
     * views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Starts a fresh search at page 1 and shows the loader until a reply or error arrives.
     */
    public void search(String query) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        this.loaderLayout.setVisibility(View.VISIBLE);
        this.query = query;
        this.page = 1;

        disposable = RingtoneSearch
            .searchRingtones(searchParams, query, 1, getString(R.string.lang))
            .subscribe(result -> {
                if (result.exception != null) {
                    // A result carrying an exception is shown as empty but keeps its title, so the
                    // header row still appears.
                    showResults(new ArrayList<>(), result.title, true);
                } else {
                    showResults(result.results, result.title, true);
                }

                loaderLayout.setVisibility(View.GONE);
            }, error -> {
                // With no results and no header, showResults reveals the no-result view.
                showResults(new ArrayList<>(), null, true);
                error.printStackTrace();
                loaderLayout.setVisibility(View.GONE);
            });
    }

    /**
     * Loads a fixed server list by id on the io scheduler and shows it on the main thread; the
     * result has no header and no paging, and an error only hides the loader and toasts the
     * message.
     */
    public void loadItem(String title, String id) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        loaderLayout.setVisibility(View.VISIBLE);

        disposable = ApiClients.configService
            .load(id)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(result -> {
                showResults(result.items, null, false);
                loaderLayout.setVisibility(View.GONE);
            }, error -> {
                loaderLayout.setVisibility(View.GONE);
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            });
    }

    public void loadNextPage() {
        // The page number is raised before the request, so after page 1 the call asks for page 2.
        page = ++page;

        disposable = RingtoneSearch
            .searchRingtones(searchParams, query, page, getString(R.string.lang))
            .subscribe(result -> {
                // A page that failed to load ends no paging: the next scroll asks for it again.
                if (result.exception instanceof RingtoneSearch.NoResultException) {
                    page--;
                    adapter.setLoadingVisible(false);
                    loadingMore = false;
                    return;
                }
                if (result.exception != null) {
                    appendResults(new ArrayList<>());
                } else {
                    appendResults(result.results);
                }
            }, error -> {
                appendResults(new ArrayList<>());
                error.printStackTrace();
            });
    }

    /**
     * Replaces the adapter's items and resets the paging flags. Each list starts with a
     * NullDownloadable, then the header if any, then the results: three results with header "X"
     * become [Null, Text("X"), r1, r2, r3]. An empty result with a header still shows [Null,
     * Text]; with no header, only the no-result view is made visible.
     */
    public void showResults(ArrayList<Ringtone> results, String header, boolean hasMore) {
        allLoaded = false;
        loadingMore = false;
        this.hasMore = hasMore;

        if (results.size() > 0) {
            ArrayList<Downloadable> items = new ArrayList<>();
            items.add(new NullDownloadable());

            if (header != null) {
                items.add(new TextDownloadable(header));
            }

            items.addAll(results);
            adapter.setItems(items);

            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        } else if (header != null) {
            ArrayList<Downloadable> items = new ArrayList<>();
            items.add(new NullDownloadable());
            items.add(new TextDownloadable(header));

            adapter.setItems(items);

            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a page to the end of the list behind its own NullDownloadable entry and hides the
     * loading row; an empty page toasts that everything is loaded and sets allLoaded.
     */
    public void appendResults(ArrayList<Ringtone> results) {
        adapter.setLoadingVisible(false);

        if (results.size() > 0) {
            ArrayList<Downloadable> items = new ArrayList<>();
            items.add(new NullDownloadable());
            items.addAll(results);

            adapter.addItems(items);
            allLoaded = false;
        } else {
            Toast.makeText(getActivity(), getString(R.string.all_loaded), Toast.LENGTH_SHORT).show();
            allLoaded = true;
        }

        loadingMore = false;
    }

    /**
     * Local files (SourceType.FILE) get rename and delete entries; any other item gets download
     * entries.
     */
    private void showItemMenu(Ringtone item, View anchor) {
        PopupMenu menu = new PopupMenu(getActivity(), anchor);

        if (item.type == SourceType.FILE) {
            menu.getMenu().add(47, 0, 0, getString(R.string.item_rename)).setOnMenuItemClickListener(clickedItem -> {
                RenameDialog d = new RenameDialog(getActivity(), (newName) -> {
                    // AudioStore finds the stored file by the item's date; the in-memory title is
                    // then updated and the whole list redrawn.
                    AudioStore.rename(getActivity(), newName, item.date);
                    item.setTitle(newName);
                    adapter.notifyDataSetChanged();
                });
                d.setName(item.title);
                d.show();

                return true;
            });

            menu.getMenu().add(47, 0, 0, getString(R.string.item_delete)).setOnMenuItemClickListener(clickedItem -> {
                ConfirmDialog d = new ConfirmDialog(getActivity(), () -> {
                    // The file is deleted by the same date key, then the row is taken out of the
                    // adapter.
                    AudioStore.delete2(getActivity(), item.date);
                    adapter.removeItem(item);
                });
                d.setTitleText(getString(R.string.title_delete));
                d.setMessageText(getString(R.string.text_delete));
                d.setYesText(getString(R.string.btn_yes));
                d.setNoText(getString(R.string.btn_no));
                d.show();

                return true;
            });
        } else {
            menu.getMenu().add(47, 0, 0, getString(R.string.button_download_mp3)).setOnMenuItemClickListener(clickedItem -> {
                // The MP3 download is requested as an audio stream, with the item's ringtone value
                // as the MP3 fallback.
                MediaRequest request = new MediaRequest(SourceType.AUDIO_STREAM, item.id, item.title);
                request.setMp3Fallback(item.ringtone);
                request.setDescription(item.uploaderTitle);
                request.setThumbnailUrl(item.thumbnailUrl);

                DownloadManager.enqueue(new DownloadState(request), getActivity());

                return true;
            });

            // The MP4 entry appears only when the server config type equals 1 and its
            // configuration enables video download.
            if (AppConfig.getInstance().serverConfig.type == 1 && AppConfig.getInstance().serverConfig.configuration.videoDownloadEnabled) {
                menu.getMenu().add(47, 1, 0, getString(R.string.button_download_mp4)).setOnMenuItemClickListener(clickedItem -> {
                    MediaRequest request = new MediaRequest(SourceType.VIDEO_STREAM, item.id, item.title);
                    request.setDescription(item.uploaderTitle);
                    request.setThumbnailUrl(item.thumbnailUrl);

                    DownloadManager.enqueue(new DownloadState(request), getActivity());

                    return true;
                });
            }
        }

        menu.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_info_items, container, false);
        // ButterKnife fills the @BindView fields here, so they are usable from onViewCreated on.
        ButterKnife.bind(this, layout);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Empty click listeners make these overlays clickable, so taps on them are consumed rather
        // than reaching the list beneath.
        noResultLayout.setOnClickListener(v -> {
        });
        loaderLayout.setOnClickListener(v -> {
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The divider follows the layout manager's orientation, which is vertical here.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        recyclerView.addItemDecoration(mDividerItemDecoration);

        adapter = new SearchAdapter(getActivity());

        adapter.listener = new SearchAdapter.OnSearchItemListener() {
            @Override
            public void onItemMenuRequested(Downloadable item, View anchor) {
                if (item instanceof Ringtone) {
                    showItemMenu((Ringtone) item, anchor);
                }
            }

            @Override
            public void onItemClick(ArrayList<Downloadable> list, int position) {
                // The clicked entry may be a ringtone, a header text row or another Downloadable;
                // only the first two react.
                Downloadable item = list.get(position);

                if (item instanceof Ringtone) {
                    Ringtone clickedItem = (Ringtone) item;

                    // On SDK 19 or lower a local file is handed to an external player through
                    // ACTION_VIEW, with its path taken from description.
                    if (clickedItem.type == SourceType.FILE && Build.VERSION.SDK_INT <= 19) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(clickedItem.description)), "audio/mpeg");
                        startActivity(intent);
                    } else {
                        List<MediaRequest> queueItems = new ArrayList<>();

                        // index counts every list entry, i counts only ringtones, and actualIndex
                        // maps the clicked position to its place in the queue: for [Null, Text,
                        // r1, r2] a click at position 3 gives actualIndex 1.
                        int index = 0;
                        int i = 0;
                        int actualIndex = 0;

                        for (Downloadable l : list) {
                            if (l instanceof Ringtone) {
                                Ringtone ro = (Ringtone) l;
                                MediaRequest ri = new MediaRequest(SourceType.AUDIO_STREAM, ro.id, ro.title);
                                ri.setDescription(ro.uploaderTitle);

                                if (ro.type == SourceType.FILE) {
                                    // For a local file the description holds its path, which
                                    // becomes the only stream item, marked MP3 at 250.
                                    ri.getStreamItems().add(new BitrateItem(ro.description, AudioFormat.MP3, 250));

                                    Log.d("XXXTEST", ro.title + " => " + ro.description);

                                    // The local id is the item's date, the same key AudioStore
                                    // uses for rename and delete.
                                    ri.setLocalId("" + ro.date);
                                }
                                ri.setSourceType(ro.type);
                                ri.setThumbnailUrl(ro.thumbnailUrl);
                                ri.setMp3Fallback(ro.ringtone);
                                queueItems.add(ri);

                                if (index == position) {
                                    actualIndex = i;
                                }

                                i++;
                            }

                            index++;
                        }

                        PlaybackQueue queue = new PlaybackQueue(queueItems, actualIndex, 0);
                        PlayerLauncher.launch(getActivity(), queue, false);
                    }
                } else if (item instanceof TextDownloadable) {
                    TextDownloadable clickedItem = (TextDownloadable) item;
                    // Tapping a header row opens a new search for its text.
                    Navigator.openQuery(clickedItem.text);
                }
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // A page is requested only when the last visible row is the adapter's last item,
                // paging is enabled for this list, no request is pending and no empty page has
                // been seen.
                if (hasMore && !loadingMore && layoutManager != null
                    && layoutManager.findLastVisibleItemPosition() == adapter.items.size() - 1 && !allLoaded) {

                    // Posted so the adapter is not changed during the scroll callback; loadingMore
                    // is set before posting, so repeated scroll events before the post runs queue
                    // no second request.
                    loadingMore = true;
                    recyclerView.post(() -> {
                        adapter.setLoadingVisible(true);
                        loadNextPage();

                        loadingMore = true;
                    });
                }
            }
        });

        // Each pending request runs here, after the adapter exists, since showResults writes into
        // it.
        if (pendingQuery != null) {
            search(pendingQuery);
            pendingQuery = null;
        }

        if (pendingId != null && pendingTitle != null) {
            loadItem(pendingTitle, pendingId);

            pendingId = null;
            pendingTitle = null;
        }

        if (pendingFilter != null) {
            // DOWNLOADED loads the app's own saved audio and ALL loads all audio AudioStore finds;
            // both are skipped when the fragment has no activity.
            if (pendingFilter == ItemFilter.DOWNLOADED) {
                if (getActivity() != null) {
                    showResults(AudioStore.loadFromApp(getActivity()), null, false);
                }
            } else if (pendingFilter == ItemFilter.ALL) {
                if (getActivity() != null) {
                    showResults(AudioStore.loadAll(getActivity()), null, false);
                }
            }
        }
    }
}
