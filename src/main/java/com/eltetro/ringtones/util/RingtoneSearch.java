/*
 * Fetches one page of search results over HTTP, parses it with jsoup and delivers it as an
 * Observable of SearchResult. The fetch step retries while the results container is missing, and
 * it wraps each attempt as a PageResult or an ErrorResult. The second step turns these into
 * ringtone results or into a SearchResult that carries an exception. The URL template and all CSS
 * selectors come from the search-page section of AppConfig's server config. The work runs on the
 * io scheduler, and results arrive on the Android main thread.
 */
package com.eltetro.ringtones.util;

import android.util.Log;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.media.Downloadable;
import com.eltetro.ringtones.media.SourceType;

import org.jsoup.nodes.Element;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RingtoneSearch {


    /**
     * Common base type, so the fetch step can return either outcome and the next step can tell
     * them apart with instanceof.
     */
    static class SearchOutcome {

    }

    public static class ErrorResult extends SearchOutcome {
        /**
         * The failure behind this outcome: a RetryException for a missing container, or an
         * exception thrown while fetching or parsing.
         */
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

    /**
     * The message wraps the suggested text; for example, the text foo gives: Did you mean "foo"?
     */
    public static class SuggestionException extends Exception {
        public SuggestionException(String text) {
            super("Did you mean \"" + text + "\"?");
        }
    }

    /**
     * One audio item, filled either from a search result or from a MediaStore row. The setters
     * return this so they can be chained, and the Gson annotations name the JSON keys of the
     * annotated fields.
     */
    public static class Ringtone implements Downloadable {
        @com.google.gson.annotations.SerializedName("id")
        public String id;
        @com.google.gson.annotations.SerializedName("title")
        public String title;
        @com.google.gson.annotations.SerializedName("uploaderTitle")
        public String uploaderTitle;
        @com.google.gson.annotations.SerializedName("duration")
        public String duration;
        public long date;
        @com.google.gson.annotations.SerializedName("thumbnailUrl")
        public String thumbnailUrl;
        @com.google.gson.annotations.SerializedName("isRingtone")
        public boolean ringtone = false;
        /**
         * Stays AUDIO_STREAM unless a caller sets another type, as AudioStore does with FILE.
         */
        public SourceType type = SourceType.AUDIO_STREAM;
        public String description;

        public Ringtone setType(SourceType type) {
            this.type = type;
            return this;
        }

        public Ringtone setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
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
        /**
         * A non-null exception marks a failed search; in that case results stays an empty list and
         * title stays null.
         */
        public Exception exception = null;
        /**
         * Set to the suggested text when the page offers a suggestion alongside results.
         */
        public String title = null;
        public ArrayList<Ringtone> results = new ArrayList<>();

        public static SearchResult ofError(Exception err) {
            SearchResult searchResult = new SearchResult();
            searchResult.exception = err;
            return searchResult;
        }
    }

    public static Observable<SearchResult> searchRingtones(PageFetcher fetcher, String query, final int pageNumber, String userAgent) {

        // These counters are created once per call and shared by every repeat of the fetch below.
        AtomicInteger retries = new AtomicInteger(0);
        AtomicBoolean pageFound = new AtomicBoolean(false);

        // The fetch is repeated after each attempt until a page is found or retries exceeds three.
        // retries goes 1, 2, 3, 4 and stops at 4, so there are at most four fetches. Each failed
        // attempt also reaches the subscriber as a RetryException result before any later success.
        return io.reactivex.Flowable.just(1)
                .map((seed) -> {
                    // The template receives the URL-encoded query, the page number and the user
                    // agent, in that order; Locale.US keeps the page number in ASCII digits.
                    String url = String.format(
                            Locale.US,
                            AppConfig.getInstance().serverConfig.searchPage.searchUrl,
                            URLEncoder.encode(query, "UTF-8"),
                            pageNumber,
                            userAgent
                    );
                    Element document = null;
                    // An empty user agent uses the fetcher's overload without one.
                    if (!userAgent.isEmpty()) {
                        document = org.jsoup.Jsoup.parse(fetcher.fetchText(url, userAgent), url);
                    } else {
                        document = org.jsoup.Jsoup.parse(fetcher.fetchText(url), url);
                    }

                    Log.d("SERROR", "START");
                    Element mainThing = document.select(AppConfig.getInstance().serverConfig.searchPage.resultSelector).first();

                    // A page without the results container counts as one failed attempt, and it is
                    // still emitted downstream as an ErrorResult.
                    if (mainThing == null) {
                        //retry
                        Log.e("SERROR", "RETRY");
                        retries.incrementAndGet();
                        pageFound.set(false);
                        return new ErrorResult(new RetryException());
                    } else {
                        pageFound.set(true);
                        return new PageResult(mainThing);
                    }
                })
                .repeatUntil(() -> pageFound.get() || retries.get() > 3)
                .toObservable()
                .onErrorReturn(ErrorResult::new)
                .flatMap((final SearchOutcome pageResult) -> {
                    // An exception thrown while fetching or parsing became an ErrorResult through
                    // onErrorReturn and ended the stream, so it is reported here as
                    // NoResultException.
                    if (pageResult instanceof ErrorResult) {

                        if (((ErrorResult) pageResult).error instanceof RetryException) {
                            return Observable.just(SearchResult.ofError(new RetryException()));
                        } else {
                            return Observable.just(SearchResult.ofError(new NoResultException()));
                        }

                    } else {
                        SearchResult searchResult = new SearchResult();
                        searchResult.results = new ArrayList<>();

                        Element items = ((PageResult) pageResult).document;

                        // Each child is checked in order: first for a suggestion, then for an
                        // error block, then for a result item. An error block returns at once and
                        // drops any results already collected.
                        for (Element searchItemView : items.children()) {
                            Element suggestion = searchItemView.select(AppConfig
                                    .getInstance()
                                    .serverConfig
                                    .searchPage.suggestionSelector).first();

                            if (suggestion != null) {
                                searchResult.title = suggestion.select("a").first().text();

                                // A suggestion that is the only child means there are no results,
                                // so the search fails with a SuggestionException; otherwise the
                                // title is kept and the loop continues.
                                if (items.children().size() == 1) {
                                    return Observable.just(SearchResult.ofError(
                                            new SuggestionException(suggestion.select("a").first().text()))
                                    );
                                }
                            } else {

                                Element error = searchItemView.select(AppConfig
                                        .getInstance()
                                        .serverConfig
                                        .searchPage.errorSelector).first();

                                if (error != null) {
                                    return Observable.just(SearchResult.ofError(new Exception(error.text())));
                                } else {
                                    Element videoView = searchItemView.select(AppConfig
                                            .getInstance()
                                            .serverConfig
                                            .searchPage.videoSelector).first();


                                    // Children that match none of the selectors are skipped, as
                                    // are items for which the parser returns null.
                                    if (videoView != null) {

                                        VideoPageParser pageParser = new VideoPageParser(videoView);
                                        Ringtone result = pageParser.getVideoDetails();

                                        if (result != null) {
                                            searchResult.results.add(result);
                                        }

                                    }
                                }
                            }
                        }
                        // Example: a suggestion row plus three parsable result rows gives a title
                        // set to the suggestion and three results.
                        return Observable.just(searchResult);

                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
