/*
 * Pairs one parser, RSS or BrasaVia, with the instance; the constructor is private, so the two
 * static creators are the only way to get one. parse runs that parser and returns the same parser
 * object, which then holds the results.
 */
package com.lanbetec.factory;

public class GalleryFactory {

    private GalleryParser parser;

    private GalleryFactory(GalleryParser parser) {
        this.parser = parser;
    }

    public static GalleryFactory createRssGallery() {
        return new GalleryFactory(new RssGalleryParser());
    }

    public static GalleryFactory brasaViaGallery() {
        return new GalleryFactory(new BrasaViaGalleryParser());
    }

    public GalleryParser parse(String data, String url, String title, String summary) {
        parser.parse(data, url, title, summary);
        return parser;
    }
}
