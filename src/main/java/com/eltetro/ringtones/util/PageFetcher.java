package com.eltetro.ringtones.util;

import com.eltetro.ringtones.resolve.MediaResolver;

import g.a0;
import g.x;

public class PageFetcher {


    private x client;

    public PageFetcher(){
    }


    public String fetchText(String url, String identifier) {
        if(client ==null){
            this.client = MediaResolver.createClient(false);
        }
        a0.a builder = new a0.a();
        builder.b(url);
        a0 request = builder.a();

        String s = client.a(request).e().d().l();
        return s;
    }

    public String fetchText(String url){
        if(client ==null){
            this.client = MediaResolver.createClient(false);
        }
        a0.a builder = new a0.a();
        builder.b(url);
        a0 request = builder.a();

        String s = client.a(request).e().d().l();
        return s;
    }

}
