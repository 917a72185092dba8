/*
 * Downloads a URL's response body as text using an OkHttp client. The client is built on first use
 * by MediaResolver.createClient(false) and reused for later calls on the same instance. Both
 * overloads send a plain GET for the URL, and the identifier argument plays no part in the
 * request.
 */
package com.eltetro.ringtones.util;

import com.eltetro.ringtones.resolve.MediaResolver;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PageFetcher {


    private OkHttpClient client;

    public PageFetcher(){
    }


    public String fetchText(String url, String identifier) throws java.io.IOException {
        if(client ==null){
            this.client = MediaResolver.createClient(false);
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        // execute blocks until the response arrives, so callers must stay off the main thread. The
        // body is returned whatever the status code, and network failures surface as IOException.
        String s = client.newCall(request).execute().body().string();
        return s;
    }

    public String fetchText(String url) throws java.io.IOException {
        if(client ==null){
            this.client = MediaResolver.createClient(false);
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        String s = client.newCall(request).execute().body().string();
        return s;
    }

}
