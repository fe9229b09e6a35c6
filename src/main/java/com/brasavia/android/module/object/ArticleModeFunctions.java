package com.brasavia.android.module.object;

import android.content.Context;
import android.text.TextUtils;

import com.library.utilities.FileUtils;
import com.lorsavan.SharedFunctions;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML and CSS pieces of the article text view, the graphic view and the custom index page.
 */
public class ArticleModeFunctions {

    private static final Pattern LINK = Pattern.compile("(https?://[^\\s<>\"']+|www\\.[^\\s<>\"']+|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+)");

    public static String getDefaultArticleCSS() {
        return "body{margin:0;padding:10px 14px;font-family:sans-serif;line-height:1.45;color:#222;background:#fff;word-wrap:break-word;}"
                + "h1,h2,h3{line-height:1.2;}img{max-width:100%;height:auto;}a{color:#1565c0;}"
                + ".phoneImage{margin:0 -14px 10px -14px;}.phoneImage img{width:100%;object-fit:cover;display:block;}"
                + ".phoneCaption{font-size:0.8em;color:#666;padding:4px 14px;}"
                + ".graphicLinks{padding:6px 10px;font-family:sans-serif;font-size:0.9em;}";
    }

    /** CSS set by the publisher: exec/hybrid/articleMode.css, else exec/layout/articleMode.css, else "". */
    public static String getCustomArticleCSS(Context context) {
        String dir = SharedFunctions.getFilesDirPath(context);
        for (String folder : new String[]{"/exec/hybrid/", "/exec/layout/"}) {
            File css = new File(dir + folder + "articleMode.css");
            if (css.exists()) {
                String text = FileUtils.readFile(css.getAbsolutePath());
                return text == null ? "" : text;
            }
        }
        return "";
    }

    /**
     * Caption of an image: its figcaption, a following sibling whose class names a caption, or its
     * alt/title text. A caption element found in the document is removed from it, since the caption
     * is shown with the image.
     */
    public static String getPhoneCaption(Document doc, String imgSrc, Element img) {
        Element parent = img.parent();
        Element caption = null;
        if (parent != null && "figure".equals(parent.tagName())) {
            caption = parent.selectFirst("figcaption");
        }
        if (caption == null) {
            Element next = img.nextElementSibling();
            if (next == null && parent != null && parent.children().size() == 1) next = parent.nextElementSibling();
            if (next != null && next.className().toLowerCase().contains("caption")) caption = next;
        }
        if (caption != null && doc != null) {
            String text = caption.text();
            caption.remove();
            return text;
        }
        String text = img.attr("alt");
        return TextUtils.isEmpty(text) ? img.attr("title") : text;
    }

    /**
     * The image shown on top of a phone article, baseImageSize px high; a tap shows it whole with
     * the full caption, another tap shrinks it again.
     */
    public static String getPhoneImage(Context context, String src, String caption, String fullCaption, String baseImageSize) {
        String shortCaption = caption.length() < fullCaption.length() ? caption + "&hellip;" : caption;
        String full = fullCaption.replace("\"", "&quot;");
        String small = shortCaption.replace("\"", "&quot;");
        return "<div class=\"phoneImage\" onclick=\"var i=this.getElementsByTagName('img')[0],c=this.getElementsByTagName('div')[0],o=i.style.height=='auto';"
                + "i.style.height=o?'" + baseImageSize + "px':'auto';c.innerHTML=o?c.getAttribute('data-short'):c.getAttribute('data-full');\">"
                + "<img src=\"" + src + "\" style=\"height:" + baseImageSize + "px\"/>"
                + "<div class=\"phoneCaption\" data-short=\"" + small + "\" data-full=\"" + full + "\">" + shortCaption + "</div></div>";
    }

    /** Turns web addresses and e-mail addresses written as plain text into links. */
    public static String replaceLinksInTextMode(String html) {
        Document doc = Jsoup.parse(html);
        doc.outputSettings().prettyPrint(false);
        List<TextNode> texts = new ArrayList<>();
        collectTexts(doc, texts);
        for (TextNode node : texts) {
            String text = node.getWholeText();
            Matcher m = LINK.matcher(text);
            if (!m.find()) continue;
            StringBuilder out = new StringBuilder();
            int last = 0;
            do {
                String link = m.group(1).replaceAll("[.,;:)]+$", "");
                out.append(escape(text.substring(last, m.start())));
                String href = link.contains("@") && !link.contains("/") ? "mailto:" + link : (link.startsWith("www.") ? "http://" + link : link);
                out.append("<a href=\"").append(href).append("\">").append(escape(link)).append("</a>");
                last = m.start() + link.length();
            } while (m.find(last));
            out.append(escape(text.substring(last)));
            Element span = new Element("span").html(out.toString());
            node.replaceWith(span);
            span.unwrap();
        }
        return doc.outerHtml();
    }

    private static void collectTexts(Node node, List<TextNode> texts) {
        for (Node child : node.childNodes()) {
            if (child instanceof TextNode) {
                texts.add((TextNode) child);
            } else if (!(child instanceof Element) || !((Element) child).tagName().matches("a|script|style|head")) {
                collectTexts(child, texts);
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The links of an article, listed above its graphic view ("" when it has none). */
    public static String getLinksListForGraphicMode(String html) {
        Elements links = Jsoup.parse(html == null ? "" : html).select("a[href]");
        if (links.isEmpty()) return "";
        StringBuilder list = new StringBuilder("<div class=\"graphicLinks\">");
        for (Element link : links) {
            String text = link.text().isEmpty() ? link.attr("href") : link.text();
            list.append("<a href=\"").append(link.attr("href")).append("\">").append(escape(text)).append("</a><br/>");
        }
        return list.append("</div>").toString();
    }

    /** Hidden frame that index links may target, so a local: command does not leave the page. */
    public static String getCustomIndexIframeDefinition() {
        return "<iframe name=\"xc_localFrame\" id=\"xc_localFrame\" style=\"display:none;width:0;height:0;border:0;\"></iframe>";
    }

    /** Functions the custom index calls: go to a page by its label, close the index. */
    public static String getCustomIndexFunctionDefinition() {
        return "<script type=\"text/javascript\">"
                + "function xc_scrollToPage(page){window.location.href='local://xc_scrollToPage?pageId='+page;}"
                + "function art_closeTextArticle(){window.location.href='local://art_closeTextArticle';}"
                + "</script>";
    }
}
