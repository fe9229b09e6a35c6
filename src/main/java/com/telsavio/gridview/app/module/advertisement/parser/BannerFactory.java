/*
 * Picks a parser for a banner JSON string by trying the version-2 format first and the default
 * format second, and gives the first one that accepts the input to a new BannerGenerator.
 */
package com.telsavio.gridview.app.module.advertisement.parser;

public class BannerFactory {

    public static BannerGenerator createBanner(String json) {
        BannerParserBase[] parsers = new BannerParserBase[]{
                new BannerParserV2(json),
                new BannerParserDefault(json),
        };

        BannerGenerator bannerGenerator = new BannerGenerator();

        // If neither parser accepts the input, the generator is returned with no parser set.
        for (BannerParserBase parser : parsers) {
            if (parser.isParsable()) {
                bannerGenerator.setParser(parser);
                break;
            }
        }

        return bannerGenerator;
    }
}
