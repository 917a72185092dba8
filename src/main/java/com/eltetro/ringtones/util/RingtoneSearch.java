package com.eltetro.ringtones.util;

import android.util.Log;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.media.Downloadable;
import com.eltetro.ringtones.media.SourceType;

import org.jsoup.nodes.Element;

import f.a.l;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scrapes a search results page using selectors from the server config and turns it into Ringtone
 * entries.
 */
public class RingtoneSearch {


    static class SearchOutcome {

    }

    public static class ErrorResult extends SearchOutcome {
        Throwable error;

        public ErrorResult(Throwable error) {
            this.error = error;
        }
    }

    public static class PageResult extends SearchOutcome {
        public Element document;

        public PageResult(Element document) {
            this.document = document;
        }
    }

    public static class NoResultException extends Exception {
    }

    public static class RetryException extends Exception {

    }

    public static class SuggestionException extends Exception {
        public SuggestionException(String text) {
            super("Did you mean \"" + text + "\"?");
        }
    }

    /**
     * Ringtones from the device store reuse this type with type FILE, the file path in description
     * and the media id in date.
     */
    public static class Ringtone implements Downloadable {
        @e.b.d.v.c_2("id")
        public String id;
        @e.b.d.v.c_2("title")
        public String title;
        @e.b.d.v.c_2("uploaderTitle")
        public String uploaderTitle;
        @e.b.d.v.c_2("duration")
        public String duration;
        public long date;
        @e.b.d.v.c_2("thumbnailUrl")
        public String thumbnailUrl;
        @e.b.d.v.c_2("isRingtone")
        public boolean ringtone = false;
        public SourceType type = SourceType.AUDIO_STREAM;
        public String description;

        public Ringtone setType(SourceType type) {
            this.type = type;
            return this;
        }

        public Ringtone setThumbnailUrl(String thumbasdasdaschnail) {
            this.thumbnailUrl = thumbasdasdaschnail;
            return this;
        }

        public Ringtone setTitle(String title) {
            this.title = title;
            return this;
        }

        public Ringtone setUploaderTitle(String uploader) {
            this.uploaderTitle = uploader;
            return this;
        }

        public Ringtone setDescription(String description) {
            this.description = description;
            return this;
        }

        public Ringtone setDate(long date) {
            this.date = date;
            return this;
        }
    }

    public static class SearchResult {
        public Exception exception = null;
        public String title = null;
        public ArrayList<Ringtone> results = new ArrayList<>();

        public static SearchResult ofError(Exception err) {
            SearchResult searchResult = new SearchResult();
            searchResult.exception = err;
            return searchResult;
        }
    }

    /**
     * Emits one SearchResult. Failures arrive as a SearchResult with exception set rather than as
     * a stream error.
     */
    public static l<SearchResult> searchRingtones(PageFetcher fetcher, String query, final int pageNumber, String userAgent) {

        // Both counters are shared with the repeat condition below; each attempt updates them.
        AtomicInteger retries = new AtomicInteger(0);
        AtomicBoolean doesOthersWork = new AtomicBoolean(false);

        return f.a.d_2.b(1)
                .b((seed) -> {
                    // The configured searchUrl format receives, in order, the UTF-8 encoded query,
                    // the page number and the user agent.
                    String url = String.format(
                            Locale.getDefault(),
                            AppConfig.getInstance().serverConfig.downloadUrls.searchUrl,
                            URLEncoder.encode(query, "UTF-8"),
                            pageNumber,
                            userAgent
                    );
                    Element document = null;
                    // An empty user agent falls back to the fetcher's default request.
                    if (!userAgent.isEmpty()) {
                        document = i.a.a.a(fetcher.fetchText(url, userAgent), url);
                    } else {
                        document = i.a.a.a(fetcher.fetchText(url), url);
                    }

                    Log.d("SERROR", "START");
                    Element mainThing = document.f(AppConfig.getInstance().serverConfig.downloadUrls.resultSelector).a();

                    // A page without the result container counts as a retry; the attempt result is
                    // an ErrorResult carrying RetryException.
                    if (mainThing == null) {
                        //retry
                        Log.e("SERROR", "RETRY");
                        retries.incrementAndGet();
                        doesOthersWork.set(false);
                        return new ErrorResult(new RetryException());
                    } else {
                        doesOthersWork.set(true);
                        return new PageResult(mainThing);
                    }
                })
                .a(() -> doesOthersWork.get() || retries.get() > 3)
                .a()
                .c(ErrorResult::new)
                .a((final SearchOutcome pageResult) -> {
                    if (pageResult instanceof ErrorResult) {

                        // Only a RetryException maps to RetryException; any other error is
                        // reported as NoResultException.
                        if (((ErrorResult) pageResult).error instanceof RetryException) {
                            return l.a(SearchResult.ofError(new RetryException()));
                        } else {
                            return l.a(SearchResult.ofError(new NoResultException()));
                        }

                    } else {
                        SearchResult searchResult = new SearchResult();
                        searchResult.results = new ArrayList<>();

                        Element items = ((PageResult) pageResult).document;

                        // Each child of the result container is either a suggestion, an error or a
                        // video entry.
                        for (Element searchItemView : items.t()) {
                            Element suggestion = searchItemView.f(AppConfig
                                    .getInstance()
                                    .serverConfig
                                    .downloadUrls.suggestionSelector).a();

                            if (suggestion != null) {
                                searchResult.title = suggestion.f("a").a().H();

                                // A suggestion as the only child means nothing else matched, so it
                                // is reported as a SuggestionException.
                                if (items.t().size() == 1) {
                                    return l.a(SearchResult.ofError(
                                            new SuggestionException(suggestion.f("a").a().H()))
                                    );
                                }
                            } else {

                                Element error = searchItemView.f(AppConfig
                                        .getInstance()
                                        .serverConfig
                                        .downloadUrls.errorSelector).a();

                                // An error element ends the whole search, dropping results already
                                // collected.
                                if (error != null) {
                                    return l.a(SearchResult.ofError(new Exception(error.H())));
                                } else {
                                    Element videoView = searchItemView.f(AppConfig
                                            .getInstance()
                                            .serverConfig
                                            .downloadUrls.videoSelector).a();


                                    if (videoView != null) {

                                        VideoPageParser pageParser = new VideoPageParser(videoView);
                                        Ringtone result = pageParser.getVideoDetails();

                                        // Entries the parser cannot read are skipped.
                                        if (result != null) {
                                            searchResult.results.add(result);
                                        }

                                    }
                                }
                            }
                        }
                        return l.a(searchResult);

                    }
                })
                .b(f.a.v.a.b())
                .a(f.a.o.b.a.a());
    }
}
