/*
 * Reads one search-result element into a RingtoneSearch.Ringtone. The CSS selectors, id regex and
 * thumbnail format all come from AppConfig's serverConfig.searchPage. getVideoDetails is the entry
 * point: it drops unavailable, excluded and live items, then calls each getter in turn. Any
 * AppException there yields null instead of a partial result. Each getter runs its selector query
 * again on every call.
 */
package com.eltetro.ringtones.util;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.exceptions.AppException;
import com.eltetro.ringtones.media.SourceType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

public class VideoPageParser {

    private final Element document;

    public VideoPageParser(Element doc){
        document = doc;
    }

    /**
     * True only when the unavailable selector matches and its first match has no text. No match,
     * or a match with text, counts as available.
     */
    private boolean isUnavailable() {
        Element unavailable = document.select(AppConfig.getInstance().serverConfig.searchPage.unavailableSelector).first();
        if(unavailable == null) return false;
        if (unavailable.hasText()){
            return false;
        }else{
            return true;
        }
    }

    public long getDuration() throws AppException {
        try {
            // Live items report -1. A missing duration element reports 0, and parse failures are
            // wrapped together with the item's URL.
            if(getStreamType() == SourceType.LIVE_STREAM) return -1;
            Element timestampElement = document.select(AppConfig.getInstance().serverConfig.searchPage.durationSelector).first();
            if(timestampElement == null) {
                //fail safe
                return 0;
            }
            return DurationParser.parseDuration(timestampElement.text());
        }catch (Exception e){
            throw new AppException("duration: " + getUrl(), e);
        }
    }

    public String getVideoId(){
        try {
            // The regex is applied to the absolute item URL, and the whole first match is the id.
            // Null comes back when nothing matches or the URL cannot be read.
            Pattern regex = Pattern.compile(AppConfig.getInstance().serverConfig.searchPage.videoIdRegex);
            Matcher m = regex.matcher(getUrl());
            if(m.find()){
                return m.group();
            }
        }catch (AppException e){
            //get url exception
            e.printStackTrace();
        }
        return null;
    }

    public String getTitle() throws AppException{
        try {
            // Walks from the first titleSelector match to its first h3 and then its first link. A
            // missing step throws a NullPointerException, which is wrapped as AppException.
            return document.select(AppConfig.getInstance().serverConfig.searchPage.titleSelector).first().select("h3").first().select("a").first().text();
        }catch (Exception e){
            throw new AppException("title", e);
        }
    }

    /**
     * Builds the ringtone details of the page.
     * @return the details, or null for unavailable, excluded or live items
     */
    public RingtoneSearch.Ringtone getVideoDetails() {
        // Live items are filtered out here, so getDuration never returns -1 below.
        if(isUnavailable()
                || isExcluded()
                || getStreamType() != SourceType.VIDEO_STREAM){
            return null;
        }
        try {
            RingtoneSearch.Ringtone ringtone = new RingtoneSearch.Ringtone();
            ringtone.id = getVideoId();
            ringtone.title = getTitle();
            ringtone.uploaderTitle = getChannel();
            long duration = getDuration();
            // A missing duration element gives 0 seconds, which formats as "00:00".
            ringtone.duration = formatSeconds(duration);
            // The format string gets the id as its argument, so it needs a placeholder that takes
            // a string.
            ringtone.thumbnailUrl = String.format(AppConfig.getInstance().serverConfig.searchPage.thumbnailUrlFormat, ringtone.id);

            return ringtone;
        }catch(AppException e){
            e.printStackTrace();
            return null;
        }
    }

    public SourceType getStreamType(){
        if (hasLiveMarkers(document)){
            return SourceType.LIVE_STREAM;
        }else {
            return SourceType.VIDEO_STREAM;
        }
    }

    public String getChannel() throws AppException{
        try{
            // Uses the text of the first link inside the first channelSelector match. A missing
            // element is wrapped as AppException.
            return document.select(AppConfig.getInstance().serverConfig.searchPage.channelSelector).first().select("a").first().text();
        }catch(Exception e){
            throw new AppException("channel", e);
        }
    }

    public String getUrl() throws AppException{
        try {
            // jsoup's "abs:href" resolves the link against the document's base URI.
            String url = document.select(AppConfig.getInstance().serverConfig.searchPage.titleSelector).first().select("h3").first().select("a").first().attr("abs:href");
            return url;
        }catch(Exception e){
            throw new AppException("url", e);
        }
    }

    public boolean isExcluded(){
        // An item is excluded when either exclude selector matches anything, or when isUnavailable
        // holds.
        return (!document.select(AppConfig.getInstance().serverConfig.searchPage.excludeSelector).isEmpty())
                || (!document.select(AppConfig.getInstance().serverConfig.searchPage.secondaryExcludeSelector).isEmpty())
                || isUnavailable();
    }


    /**
     * Checks whether the page shows a live stream marker.
     */
    protected static boolean hasLiveMarkers(Element document) {
        // Either live selector matching anywhere in the element marks the item as live.
        return !document.select(AppConfig.getInstance().serverConfig.searchPage.liveSelector).isEmpty()
                || !document.select(AppConfig.getInstance().serverConfig.searchPage.secondaryLiveSelector).isEmpty();
    }

    /**
     * Formats seconds to a timecode
     * @param scnds duration in seconds
     * @return timecode like hh:mm:ss or mm:ss
     */
    public static String formatSeconds(long scnds) {

        // 3725 gives h=1, m=2, s=5, so "01:02:05". 65 gives "01:05" with no hour field. Hours of
        // 10 or more are printed without padding.
        long seconds =  scnds;

        long h = seconds / 3600;
        seconds = seconds - h * 3600;
        long m = seconds / 60;
        long s = seconds - m * 60;

        String hh = "";
        if (h > 0) {
            if(h < 10) hh += "0";
            hh += h + ":";
        }
        String mm = "";
        if(m < 10)mm += "0";
        mm +=  m + ":";

        String ss = "";
        if(s < 10)ss += "0";
        ss += s ;
        return hh + mm + ss;
    }

}
