/*
 * Fetches Wikipedia data over HTTP from a language's mobile site, using the MediaWiki action API
 * and the REST summary endpoint, and extracts article wikitext, thumbnail URLs and file image URLs
 * from the responses. Each query method builds a URL and downloads it through getUrl and
 * getUrlBytes, which route it through serverUrl and cap its size. The XML is then read with a pull
 * parser, or the JSON is handed to Title or QueryPageTitles. Redirect pages are recognised by a
 * #REDIRECT prefix in the revision text and followed by requesting the title that
 * parseRedirectTitle extracts. Failures are logged and returned as empty or null results, except
 * in fetchTitlePictureByRest, which throws.
 */
package ru.lordetro.android.yourday.wikipedia;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.lordetro.android.yourday.utils.Utils;

public class WikiFetchr {

    private static final String TAG = "WikiFetchr";

    /**
     * Static and mutable, so one value is shared by every instance and caller. setMaxThumbnailSize
     * changes it for all later fetchData and getUrlByFile requests, while the thumbnail methods
     * take their width as a parameter instead.
     */
    private static String MAX_THUMBNAIL_SIZE = "512";

    /**
     * startsWith checks against these prefixes are case-sensitive, so revision text must begin
     * with exactly one of these two spellings to be treated as a redirect.
     */
    private static final String REDIRECT = "#REDIRECT";
    private static final String REDIRECT_RU = "#перенаправление";

    /**
     * Chosen once in the constructor and used only by the instance fetchData.
     */
    private String mEndpoint;

    private String mLang;
    public static final String ENDPOINT_RU = "https://ru.m.wikipedia.org/w/api.php";
    public static final String ENDPOINT_EN = "https://en.m.wikipedia.org/w/api.php";
    public static final String ENDPOINT_ES = "https://es.m.wikipedia.org/w/api.php";
    public static final String ENDPOINT_DE = "https://de.m.wikipedia.org/w/api.php";
    /**
     * This endpoint already carries a query parameter, and Uri.buildUpon appends the request
     * parameters after it, giving "...api.php?uselang=zh-cn&format=xml&...".
     */
    public static final String ENDPOINT_ZH = "https://zh.m.wikipedia.org/w/api.php?uselang=zh-cn";
    public static final String ENDPOINT_FR = "https://fr.m.wikipedia.org/w/api.php";
    public static final String ENDPOINT_PT = "https://pt.m.wikipedia.org/w/api.php";

    public static final String IMG_ENDPOINT = "https://upload.wikimedia.org/wikipedia/commons/";
    public static final String IMG_ENDPOINT_THUMB = "https://upload.wikimedia.org/wikipedia/commons/thumb/";

    /**
     * Any code other than ru, es, de, zh, fr or pt, including null, selects the English endpoint,
     * because equals is called on the literal and so a null argument matches nothing.
     */
    protected WikiFetchr(String lang) {
        mLang = lang;
        if ("ru".equals(lang)) {
            mEndpoint = ENDPOINT_RU;
        } else if ("es".equals(lang)) {
            mEndpoint = ENDPOINT_ES;
        } else if ("de".equals(lang)) {
            mEndpoint = ENDPOINT_DE;
        } else if ("zh".equals(lang)) {
            mEndpoint = ENDPOINT_ZH;
        } else if ("fr".equals(lang)) {
            mEndpoint = ENDPOINT_FR;
        } else if ("pt".equals(lang)) {
            mEndpoint = ENDPOINT_PT;
        } else {
            mEndpoint = ENDPOINT_EN;
        }
    }

    public String fetchData(String month_day) {
        return fetchData(mEndpoint, month_day);
    }

    /**
     * Returns the content of the last <rev> element for the title, or "" when the download or
     * parsing fails or when there is no such element. The empty rawcontinue and rvexpandtemplates
     * parameters are sent as bare flags with empty values.
     */
    public static String fetchData(String endpoint, String month_day) {
        String result = "";
        try {
            String url = Uri.parse(endpoint).buildUpon()
                    .appendQueryParameter("format", "xml")
                    .appendQueryParameter("action", "query")
                    .appendQueryParameter("prop", "revisions|pageimages")
                    .appendQueryParameter("rvprop", "content")
                    .appendQueryParameter("rawcontinue", "")
                    .appendQueryParameter("rvexpandtemplates", "")
                    .appendQueryParameter("pithumbsize", MAX_THUMBNAIL_SIZE)
                    .appendQueryParameter("titles", month_day)
                    .build().toString();
            String xmlString = getUrl(url);
            result = parseXML(xmlString);
        } catch (IOException ioe) {
            Log.e(TAG, "Can't get xml.", ioe);
        } catch (XmlPullParserException xppe) {
            Log.e(TAG, "Failed to parse items.", xppe);
        }
        return result;
    }

    public static String fetchDataForLang(String languageCode, String title) {

        String endpoint = "https://" + languageCode + ".m.wikipedia.org/w/api.php";
        String result = WikiFetchr.fetchData(endpoint, title);
        // Only one redirect hop is followed here: the text fetched for the target title is
        // returned without checking it again.
        if(result.startsWith(REDIRECT) || result.startsWith(REDIRECT_RU)){
            String newTitle = parseRedirectTitle(result);
            return fetchData(endpoint, newTitle);
        }
        return result;
    }

    /**
     * Holds what parseWikiPage finds in one response. Each field stays null when its element or
     * attribute is absent.
     */
    private static class WikiPage {
        public String rev;
        public String thumbnail_source;
        public String page_pageimage;
    }

    public static String fetchThumbnailSource(String languageCode, String title, int thWidthPx) {

        // An interwiki-style title overrides the language; for example ":de:Berlin" gives
        // languageCode "de" (characters 1 to 2) and title "Berlin" (from index 4). This assumes a
        // two-letter code followed by a colon.
        if (title.startsWith(":")) {
            languageCode = title.substring(1, 3);
            title = title.substring(4);
        }

        String endpoint = "https://" + languageCode + ".m.wikipedia.org/w/api.php";
        String stringPx = Integer.toString(thWidthPx);
        try {
            String url = Uri.parse(endpoint).buildUpon()
                    .appendQueryParameter("format", "xml")
                    .appendQueryParameter("action", "query")
                    .appendQueryParameter("prop", "revisions|pageimages")
                    .appendQueryParameter("rvprop", "content")
                    .appendQueryParameter("rawcontinue", "")
                    .appendQueryParameter("rvexpandtemplates", "")
                    .appendQueryParameter("pithumbsize", stringPx)
                    .appendQueryParameter("titles", title)
                    .build().toString();
            String xmlString = getUrl(url);
            WikiPage wikiPage = parseWikiPage(xmlString);
            // Each redirect triggers a recursive call with the target title, and each call is
            // another HTTP request. The result of the last page in the chain is returned.
            if (wikiPage.rev != null
                    && (wikiPage.rev.startsWith(REDIRECT) || wikiPage.rev.startsWith(REDIRECT_RU))) {
                String newTitle = parseRedirectTitle(wikiPage.rev);
                return fetchThumbnailSource(languageCode, newTitle, thWidthPx);
            }
            WikiPage wikiPage1 = parseWikiPage(xmlString);
            return wikiPage1.thumbnail_source;
        } catch (IOException ioe) {
            Log.e(TAG, "Can't get xml.", ioe);
        } catch (XmlPullParserException xppe) {
            Log.e(TAG, "Failed to parse items.", xppe);
        }
        return null;
    }

    /**
     * Like fetchThumbnailSource, but requests only pageimages, without revision content; the API
     * resolves redirects itself.
     */
    public static String fetchThumbnailSourceQ(String languageCode, String title, int thWidthPx) {

        // Same ":xx:" prefix handling as in fetchThumbnailSource, so ":fr:Paris" requests "Paris"
        // from the French site.
        if (title.startsWith(":")) {
            languageCode = title.substring(1, 3);
            title = title.substring(4);
        }

        String endpoint = "https://" + languageCode + ".m.wikipedia.org/w/api.php";
        String stringPx = Integer.toString(thWidthPx);
        try {
            String url = Uri.parse(endpoint).buildUpon()
                    .appendQueryParameter("format", "xml")
                    .appendQueryParameter("action", "query")
                    .appendQueryParameter("prop", "pageimages")
                    .appendQueryParameter("redirects", "")
                    .appendQueryParameter("rawcontinue", "")
                    .appendQueryParameter("pithumbsize", stringPx)
                    .appendQueryParameter("titles", title)
                    .build().toString();
            String xmlString = getUrl(url);
            WikiPage wikiPage = parseWikiPage(xmlString);
            if (wikiPage.rev != null
                    && (wikiPage.rev.startsWith(REDIRECT) || wikiPage.rev.startsWith(REDIRECT_RU))) {
                String newTitle = parseRedirectTitle(wikiPage.rev);
                return fetchThumbnailSourceQ(languageCode, newTitle, thWidthPx);
            }
            WikiPage wikiPage1 = parseWikiPage(xmlString);
            return wikiPage1.thumbnail_source;
        } catch (IOException ioe) {
            Log.e(TAG, "Can't get xml.", ioe);
        } catch (XmlPullParserException xppe) {
            Log.e(TAG, "Failed to parse items.", xppe);
        }
        return null;
    }

    /**
     * The <rev> element carries the page's revision wikitext in XML responses.
     */
    private static final String DAY_EVENTS_DATA_TAG_NAME = "rev";

    private static final String THUMBNAIL_TAG_NAME = "thumbnail";
    private static final String PAGE_TAG_NAME = "page";
    private static final String II_DATA_TAG_NAME = "ii";

    /**
     * Получаем изображение для статьи
     */
    public static Title fetchTitlePictureByRest(String languageCode, String title) throws IOException {
        // Uses the REST API rather than api.php, so the title becomes a path segment instead of a
        // query parameter.
        String endpoint = "https://" + languageCode + ".m.wikipedia.org/api/rest_v1/page/summary/";
        // Spaces become underscores before encoding, so "Red Square" turns into "Red_Square".
        // IOException is not caught here and reaches the caller.
        String url = endpoint + URLEncoder.encode(title.replace(" ", "_"), "UTF-8");
        return Title.parseFromRestResp(getUrl(url));
    }

    /**
     * Получаем содержимое статьи
     */
    public static String fetchTitlesContent(String languageCode, ArrayList<String> titles) {
        // Returns the raw JSON response, or null on an IOException. Redirects are resolved by the
        // API because of the redirects flag.
        String endpoint = "https://" + languageCode + ".m.wikipedia.org/w/api.php";
        String thumbPx = "512"; // Миниатюр
        StringBuilder sb = new StringBuilder();
        for (String t : titles){
            sb.append(t).append("|");
        }
        // Drops the trailing "|" so that ["A", "B"] becomes "A|B". Because of this call, titles
        // must be non-empty, since deleting from an empty builder throws.
        sb.deleteCharAt(sb.length()-1);
        try {
            String param = "?action=query&prop=revisions|pageimages&rvprop=content&rvexpandtemplates" +
                    "&redirects&format=json&pithumbsize=" + thumbPx + "&titles=";
            // Only the joined title list is URL-encoded, so "A|B" is sent as "A%7CB" and spaces as
            // "+". The fixed parameters before it are written literally.
            param = param + URLEncoder.encode(sb.toString(), "UTF-8");
            String url = endpoint + param;
            return WikiFetchr.getUrl(url);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates with printUrl set to true.
     */
    public static ArrayList<Title> fetchTitlesPictures(String languageCode, ArrayList<String> titles, int thWidthPx) {
        return fetchTitlesPictures(languageCode, titles, thWidthPx, true);
    }

    /**
     * Этот метод получает список миниатюр, которые соответствуют заголовкам
     */
    public static ArrayList<Title> fetchTitlesPictures(String languageCode, ArrayList<String> titles,
                                                       int thWidthPx, boolean printUrl) {
        StringBuilder sb = new StringBuilder();
        for (String t : titles){
            sb.append(t).append("|");
        }
        String endpoint = "https://" + languageCode + ".m.wikipedia.org/w/api.php";
        String thumbPx = Integer.toString(thWidthPx); // Задаём размер миниатюры

        try {
            // Requests JSON page images with the API following redirects, so no redirect handling
            // is needed here. The response is turned into Title objects by QueryPageTitles.
            String param = "?action=query&prop=pageimages&redirects=&format=json&pithumbsize=" + thumbPx + "&titles=";
            param = param + URLEncoder.encode(sb.toString(), "UTF-8");
            String url = endpoint + param;
            return (QueryPageTitles.deserialize(WikiFetchr.getUrl(url))).getTitles();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a fresh parser for each call, so no parser state is shared between requests.
     */
    private static String parseXML(String xml) throws XmlPullParserException, IOException {
        String result = "";

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));

        result = parseDayEvents(parser);

        return result;
    }

    /**
     * Scans the whole document and keeps the text of the last <rev> element. It returns "" if none
     * is found.
     */
    private static String parseDayEvents(XmlPullParser parser) throws  IOException, XmlPullParserException {
        int eventType = parser.next();
        String result = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG &&
                    DAY_EVENTS_DATA_TAG_NAME.equals(parser.getName())) {
                // Moves from the <rev> start tag to its text event so that getText returns the
                // element's content.
                parser.next();
                result = parser.getText();
            }

            eventType = parser.next();
        }

        return result;
    }

    /**
     * Collects the revision text, the thumbnail source URL and the page's pageimage attribute in a
     * single pass over the XML.
     */
    private  static WikiPage parseWikiPage(String xml) throws XmlPullParserException, IOException {
        WikiPage wp = new WikiPage();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));

        int eventType = parser.next();
        // pageimage attribute of the last <page> tag seen
        String page_pageimage = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG &&
                    PAGE_TAG_NAME.equals(parser.getName())) {

                // getAttributeValue returns null when the attribute is missing, so a <page>
                // without pageimage leaves wp.page_pageimage unchanged.
                page_pageimage = parser.getAttributeValue(null, "pageimage");
                if (page_pageimage != null){
                    wp.page_pageimage = page_pageimage;
                }
            } else if (eventType == XmlPullParser.START_TAG &&
                    THUMBNAIL_TAG_NAME.equals(parser.getName())) {

                wp.thumbnail_source = parser.getAttributeValue(null, "source");
            } else if (eventType == XmlPullParser.START_TAG &&
                    DAY_EVENTS_DATA_TAG_NAME.equals(parser.getName())) {

                parser.next();
                wp.rev = parser.getText();
            }
            eventType = parser.next();
        }

        // The thumbnail URL is rewritten only when both the page image name and the thumbnail
        // source are non-empty. Otherwise the API's source URL is returned as is.
        if(wp.page_pageimage != null && wp.page_pageimage.length() > 0 && wp.thumbnail_source != null && wp.thumbnail_source.length() > 0){
            // The URL returned by Utils.completeThumb256Path replaces the source URL.
            wp.thumbnail_source = Utils.completeThumb256Path(page_pageimage, wp.thumbnail_source);
        }

        return wp;
    }

    // Получаем часть разметки, содержащий ссылку на статью
    private static String parseRedirectTitle(String rev){
        // Expects wikitext such as "#REDIRECT [[Moscow]]". There "[[" is at index 10, so begin is
        // 12; "]]" is at 18, so the substring is "Moscow".
        int begin = rev.indexOf("[[") + 2;
        int end = rev.indexOf("]]");
        String title = rev.substring(begin, end);
        return title;
    }

    /**
     * Requests imageinfo for a file title with both thumbnail width and height limited to
     * MAX_THUMBNAIL_SIZE. It returns the thumburl, or "" on failure.
     */
    public static String getUrlByFile(String title, String langCode) {
        String result = "";
        String endpoint = "https://" + langCode + ".m.wikipedia.org/w/api.php";
        try {
            String url = Uri.parse(endpoint).buildUpon()
                    .appendQueryParameter("format", "xml")
                    .appendQueryParameter("action", "query")
                    .appendQueryParameter("prop", "imageinfo")
                    .appendQueryParameter("iiprop", "url")
                    .appendQueryParameter("iiurlwidth", MAX_THUMBNAIL_SIZE)
                    .appendQueryParameter("iiurlheight", MAX_THUMBNAIL_SIZE)
                    .appendQueryParameter("rawcontinue", "")
                    .appendQueryParameter("titles", title)
                    .build().toString();
            String xmlString = WikiFetchr.getUrl(url);

            result = parseGetUrlXML(xmlString);
        } catch (IOException ioe) {
            Log.e(TAG, "Can't get xml for URL.", ioe);
        } catch (XmlPullParserException xppe) {
            Log.e(TAG, "Failed to parse URL.", xppe);
        }
        return result;
    }

    /**
     * Stops at the first <ii> element. The result is null if that element has no thumburl
     * attribute, and "" if there is no <ii> element at all.
     */
    private static String parseGetUrlXML(String xml) throws XmlPullParserException, IOException {
        String result = "";

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));

        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT){
            if (eventType == XmlPullParser.START_TAG
                    && II_DATA_TAG_NAME.equals(parser.getName())){
                result = parser.getAttributeValue(null, "thumburl");
                break;
            }
            eventType = parser.next();
        }

        return result;
    }

    /**
     * Получаем ссылку на изображение
     */
    private static String parseImageURL(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Returns the source attribute of the first <thumbnail> element after the parser's current
        // position, or "" when none follows.
        int eventType = parser.next();
        String result = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG &&
                    THUMBNAIL_TAG_NAME.equals(parser.getName())) {

                result = parser.getAttributeValue(null, "source");
                break;
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * Получаем путь к файлу
     * @param parser XmlPullParser
     * @return String
     */
    private static String parseImagePath(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Returns the pageimage attribute of the first <page> element, which may be null. It
        // returns "" only when no <page> element appears.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG &&
                    PAGE_TAG_NAME.equals(parser.getName())) {

                String result = parser.getAttributeValue(null, "pageimage");
                return result;
            }

            eventType = parser.next();
        }

        return "";
    }

    /**
     * Загружаем содержимое по адресу как строку
     */
    public static String getUrl(String urlSpec) throws IOException {
        // Decodes the bytes with the platform default charset.
        return new String(getUrlBytes(urlSpec));
    }

    /**
     * With the system property yourday.server set to a base URL such as http://127.0.0.1:8080,
     * "https://<host>/<path>?<query>" becomes "<base>/<host>/<path>?<query>". Without it, and for
     * URLs not starting with https://, the URL is returned unchanged.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("yourday.server");
        if (base == null || base.isEmpty() || url == null || !url.startsWith("https://")) {
            return url;
        }
        return base + "/" + url.substring("https://".length());
    }

    public static void setMaxThumbnailSize(int px) {
        MAX_THUMBNAIL_SIZE = String.valueOf(px);
    }

    public static byte[] getUrlBytes(String urlSpec) throws IOException {

        if(urlSpec == null || urlSpec.isEmpty()){
            Log.w(TAG, "Mailformed URL {" + urlSpec + "}");
        }

        // Every download goes through serverUrl, so setting the system property redirects all
        // requests in this class.
        URL url = new URL(serverUrl(urlSpec));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bytesRead;
        InputStream in = null;

        try {
            in = connection.getInputStream();
            byte[] buffer = new byte[1024];

            // Counts the total bytes received. Reading stops as soon as it passes 1,000,000; with
            // 1024-byte reads that happens on the 977th full read, at 1,000,448 bytes.
            int fullSize = 0;
            while (true) {
                bytesRead = in.read(buffer);
                // read returns -1 at end of stream, which leaves the loop. A return of 0 also ends
                // the loop.
                if(bytesRead > 0){
                    fullSize += bytesRead;
                    if(fullSize > 1000000){
                        throw new IOException("Too big data url:" + urlSpec);
                    }
                    out.write(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }

            return out.toByteArray();
        } finally {
            // Runs on success, on the size-limit exception and on connection errors, so the
            // connection is always released. in stays null if getInputStream failed.
            connection.disconnect();
            out.close();
            if (in != null ) {
                in.close();
            }
        }
    }
}
