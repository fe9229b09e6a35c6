/*
 * Holds the parser chosen by BannerFactory and runs it when asked; parse throws
 * NullPointerException if no parser was set.
 */
package com.telsavio.gridview.app.module.advertisement.parser;

public class BannerGenerator {

    private BannerParserBase parser;

    public BannerParserBase parse () throws NullPointerException {
        parser.parse();
        return parser;
    }

    void setParser(BannerParserBase parser) {
        this.parser = parser;
    }

}
