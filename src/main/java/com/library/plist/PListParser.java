/*
 * Turns an XML property list stream into a tree of PListObject, PListArray and PListDict nodes.
 * parse checks the plist root and hands the first child to readValue, which recurses into nested
 * dict and array elements. Because each call stops on its own end tag, the caller's next nextTag
 * lands on the following sibling or on the closing container tag. Every failure reaches callers as
 * PListException.
 */
package com.library.plist;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an Apple XML property list (plist/dict/array/key/string/integer/real/true/false/date/data).
 */
public class PListParser {

    /** Root value of the plist, or null when the plist element is empty. Closes the stream. */
    public static PListObject parse(InputStream in) throws PListException {
        try {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect it from the document itself.
            p.setInput(in, null);
            // nextTag skips whitespace; any other text before the root element makes it throw, and
            // that error is wrapped below.
            int event = p.nextTag();
            if (event != XmlPullParser.START_TAG || !"plist".equals(p.getName()))
                throw new PListException("Not a plist");
            // Anything after the root value, such as a second element, is never read.
            if (p.nextTag() == XmlPullParser.END_TAG) return null;
            return readValue(p);
        } catch (PListException e) {
            throw e;
        } catch (Exception e) {
            throw new PListException("Invalid plist: " + e.getMessage());
        } finally {
            try {
                // A failing close is ignored so it cannot replace the parse result or the
                // exception already thrown.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads the element the parser is on (a START_TAG) and leaves it on its END_TAG. */
    private static PListObject readValue(XmlPullParser p) throws Exception {
        String name = p.getName();
        switch (name) {
            case "dict":
                PListDict dict = new PListDict();
                // Each pass starts on a key or stops at the dict's end tag; an empty dict returns
                // END_TAG at once and yields an empty PListDict.
                while (p.nextTag() == XmlPullParser.START_TAG) {
                    if (!"key".equals(p.getName())) throw new PListException("Expected key, found " + p.getName());
                    // nextText returns the key text and leaves the parser on the key's end tag, so
                    // the next nextTag reaches the value's start tag.
                    String key = p.nextText();
                    if (p.nextTag() != XmlPullParser.START_TAG) throw new PListException("No value for key " + key);
                    // readValue ends on the value's end tag, so the loop's nextTag then reads the
                    // next key or the dict's end.
                    dict.put(key, readValue(p));
                }
                return dict;
            case "array":
                // Same pattern as dict but without keys: each child is read in order until the
                // array's end tag.
                PListArray array = new PListArray();
                while (p.nextTag() == XmlPullParser.START_TAG) array.add(readValue(p));
                return array;
            case "string":
                // String text is kept untrimmed, while integers, reals and dates below are
                // trimmed.
                return new PListObject(PListObject.Type.STRING, p.nextText());
            case "integer":
                return new PListObject(PListObject.Type.INTEGER, p.nextText().trim());
            case "real":
                return new PListObject(PListObject.Type.REAL, p.nextText().trim());
            case "true":
            case "false":
                // Consumes the empty element so the parser ends on its end tag; the tag name
                // itself becomes the text, which asBool parses.
                p.nextText();
                return new PListObject(PListObject.Type.BOOL, name);
            case "date":
                return new PListObject(PListObject.Type.DATE, p.nextText().trim());
            case "data":
                // All whitespace, such as line breaks inside the encoded block, is removed; the
                // content itself is not decoded.
                return new PListObject(PListObject.Type.DATA, p.nextText().replaceAll("\\s", ""));
            default:
                // Any other element, including a stray key inside an array, fails the whole parse.
                throw new PListException("Unknown element " + name);
        }
    }
}
