package ru.lordetro.android.yourday.wikipedia;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.R;
import ru.lordetro.android.yourday.Subcategory;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.Utils;

/**
 * Each instance keeps the language code and Context it was built with, plus a status object that
 * parse replaces on every call; the static helpers work only on the builders passed to them.
 */
public class WikiParser {

    public static final String TAG = "WikiParser";

    /**
     * Replaced on each parse call; its src field holds the not-yet-read rest of the content, which
     * the line helpers shorten or refill when a construct spans lines.
     */
    private CurrentStatus mStatus;
    /**
     * normalizeDataRu drops any category whose trimmed name starts with one of these.
     */
    public static final String[] RU_WASTE_CATEGORIES = new String[]{
            "См. также", "Комментарии", "Примечания", "Ссылки", "Литература"};
    /**
     * isWasteCategoryEn checks these together with PT_WASTE_CATEGORIES, by name prefix.
     */
    public static final String[] EN_WASTE_CATEGORIES = new String[]{
            "External links", "History"};
    public static final String[] PT_WASTE_CATEGORIES = new String[] {"Referências"};

    /**
     * Four spellings of the colon and dash separator; normalizeDataRu rewrites RU_LL2, RU_LL3 and
     * RU_LL4 into RU_LL and then cuts a fact at the first RU_LL.
     */
    public static final String RU_LL = new String(new char[]{':', '\u00A0', '\u2014'});
    public static final String RU_LL2 = new String(new char[]{':', ' ', '\u2014'});
    public static final String RU_LL3 = new String(new char[]{':', ' ', '\u0097'});
    public static final String RU_LL4 = new String(new char[]{':', ' ', '\u00A0'});
    /**
     * Joins a found prefix to a starred fact in normalizeDataRu; deletePrefixesAndDoubleStars and
     * createMarkedSubcategories recognise it in front of the stars.
     */
    public static final String RU_DASH = new String(new char[]{'\u2014'});
    public static final String RU_SA = "См. также";
    public static final String DE_SA = "Weitere Einträge enthält die";

    public static final String BORDER_LINE = "----";
    /**
     * parseLine tests these longest first, because a '====' line also starts with '===' and '=='.
     */
    public static final String CATEGORY = "==";
    public static final String SUBCATEGORY = "===";
    public static final String SUBSUBCATEGORY = "====";
    public static final String NOWIKI = "<nowiki/>";
    public static final String DOUBLE_STAR = "**";
    public static final String TRIPLE_STAR = "***";
    public static final String BOLD = "'''";
    public static final String BOLD_ITALIC = "'''''";
    public static final String ITALIC = "''";
    public static final String NBSP = "&nbsp;";
    public static final String NDASH = "&ndash;";

    /**
     * Put in front of a fact by markAsSubdirectory; createMarkedSubcategories turns each fact
     * starting with it into a new subcategory.
     */
    private static final String SUBDIRECTORY_SING = "=====";
    private static final String DESCRIPTION_LIST = ";";
    /**
     * createPrefixSubcategoriesEn splits a fact at the first occurrence of this: the part before
     * names a subcategory, the part after stays as the fact.
     */
    private static final String EN_PREFIX_SIGN = ", -";
    private static final String EN_CHRISTIAN = "Christian feast day";

    private static final String[] RU_SUBCATEGORY_NAMES = new String[] {
            "Международные",
            "Римские праздники",
            "Зороастризм",
            "Язычество",
            "Христианство",
            "Исторические",
            "Национальные",
            "Профессиональные",
            "Православие",
            "Католицизм"};

    private static final String[] EN_SUBCATEGORY_NAMES = new String[] {
            "Christian [[Feast Day]]",
            "Christian [[Calendar of saints|Feast Day]]"};

    /**
     * isWasteFact drops a fact whose untrimmed text contains this, when none of its earlier
     * branches was taken.
     */
    public static final String PT_WASTE_END = "Todos os dias";

    /**
     * isWasteFact drops a fact whose trimmed text equals one of these exactly.
     */
    private static final String[] CENTURY_ARRAY = new String[] {
            "XXI век", "XX век", "XIX век", "XVIII век", "До XVIII века"};

    private static final String RU_PRAVOSLAVIE = "Православие";
    private static final String RU_KATOLICIZM = "Католицизм";
    private static final String RU_RELIGIOZNIE = "Религиозные:";

    /**
     * Links starting with these four prefixes are removed in parseLineCharByChar up to the first
     * following ']]', text included.
     */
    private static final String KATEGORIA = "[[Категория:";
    private static final String K_KATEGORIA = "[[К:Википедия:";

    private static final String KATEGORIA_FR = "[[Catégorie:";
    private static final String KATEGORIA_ZH = "[[Category:";

    /**
     * Read by the private resource-loading overloads; findChildSubcategories alone checks it for
     * null and then falls back to mExternalResources.
     */
    private Context mContext;
    private final String mLang;

    /**
     * Filled by addExternalResource, keyed by R.array field name; findChildSubcategories reads it
     * only when mContext is null and accepts only String[] values.
     */
    private Map<String, Object> mExternalResources = new HashMap<>();

    /**
     * End of an opening tag; deleteTag, deleteDisplayNoneSpan and deletePairTags take the first
     * '>' after a tag start.
     */
    private static final String TAG_END = ">";

    public static final String REF_START = "<ref";
    public static final String REF_END = "</ref>";

    public static final String REFERENCES_START = "<references";
    public static final String REFERENCES_END = "</references>";

    /**
     * Matched after every space has been removed from the opening span tag, so 'display: none'
     * matches as well.
     */
    private static final String DISPLAY_NONE_ARG = "display:none";

    public static final String SMALL_START = "<small";
    public static final String SMALL_END = "</small>";

    private static final String SPAN_START = "<span";
    private static final String SPAN_END = "</span>";

    private static final String TABLET_START = "<table";
    private static final String TABLET_END = "</table>";

    private static final String GALLERY_START = "<gallery";
    private static final String GALLERY_END = "</gallery>";

    /**
     * A '{|' table is cut out by deleteText, which may also drop following lines up to the '|}'.
     */
    public static final String TABLE_START = "{|";
    public static final String TABLE_END = "|}";

    public static final String SUP_START = "<sup";
    public static final String SUP_END = "</sup>";

    private static final String ABBR_START = "<abbr";
    private static final String ABBR_END = "</abbr>";

    public static final String COMMENT_START = "<!--";
    public static final String COMMENT_END = "-->";

    public static final String DIV_START = "<div";
    public static final String DIV_END = "</div>";

    public static final String PARAM_OPEN = "{{";
    public static final String PARAM_CLOSE = "}}";
    /**
     * parseLineCharByChar removes these markers and keeps the text between them.
     */
    public static final String VERBATIM_OPEN = "{{{";
    public static final String VERBATIM_CLOSE = "}}}";

    public static final String LINK_START = "[[";
    public static final String LINK_END = "]]";
    /**
     * Canonical file prefix; localized file and image prefixes are rewritten to it or deleted, and
     * generateLinks deletes any '[[File:' link still left in a fact.
     */
    public static final String FILE_TAG  = "[[File:";
    public static final String IMAGE_TAG  = "[[Image:";
    private static final String PIPE = "|";

    /**
     * Localized file and image prefixes, each handled in the '[' case of parseLineCharByChar.
     */
    public static final String FILE_START  = "[[Файл:";
    public static final String FILE1_START  = "[[Изображение:";
    public static final String FILE_FR_START  = "[[Fichier:";
    public static final String IMAGE_FR_START  = "[[image:";
    public static final String FILE_DE_START  = "[[Datei:";
    public static final String FILE_PT_START  = "[[Ficheiro:";
    public static final String IMAGE_PT_START  = "[[Imagem:";
    public static final String FILE_ES_START  = "[[Archivo:";
    public static final String IMAGE_ES_START  = "[[Imagen:";

    public WikiParser(String lang, Context ctx) {
        mContext = ctx;
        mLang = lang;
    }

    /**
     * Wraps facts in a new Subcategory called name, points each fact's category at category and
     * appends the subcategory to it; the facts stay in any list they were already in.
     */
    private void addFactsToCategory(Category category, String name, ArrayList<Fact> facts) {
        Subcategory subcategory = new Subcategory(name);
        Fact fact;
        for (int j = 0; j < facts.size(); j++) {
            fact = facts.get(j);
            subcategory.addFact(fact);
            fact.setCategory(category);
        }
        category.addSubcategory(subcategory);
    }

    /**
     * Counts every '*' anywhere in the string, not only leading ones, so '**Foo*' gives 3.
     */
    private static int calcLevel(String str) {
        int level = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '*') {
                level++;
            }
        }
        return level;
    }

    /**
     * Classifies one line and returns a Subcategory for a '====' or '===' heading, a Category for
     * a '==' heading, or the same builder with markup stripped for any other line. The line must
     * be non-empty, which parse ensures by skipping empty lines. Subheading names are taken after
     * parseLineCharByChar has cleaned the line and are not trimmed: '=== A ===\n' gives ' A '.
     * Category names are trimmed but not cleaned. status carries the unread source that the
     * cleaning helpers may change.
     */
    public static Object parseLine(StringBuilder src, CurrentStatus status) {
        if (src.charAt(0) == '=') { // category
            if (src.indexOf(WikiParser.SUBSUBCATEGORY) == 0) {
                parseLineCharByChar(src, 0, status);
                // Searching from 4 skips the opening marker, so the name ends before the closing
                // '===='; without a closing marker the rest of the line is the name.
                int end = src.indexOf(WikiParser.SUBSUBCATEGORY, 4);
                String name;
                if (end == -1) {
                    name = src.substring(4);
                } else {
                    name = src.substring(4, end);
                }
                Subcategory subcategory = new Subcategory(name);
                return subcategory;
            } else if (src.indexOf(WikiParser.SUBCATEGORY) == 0) {
                parseLineCharByChar(src, 0, status);
                int end = src.indexOf(WikiParser.SUBCATEGORY, 3);
                String name;
                if (end == -1) {
                    name = src.substring(3, src.length());
                } else {
                    name = src.substring(3, end);
                }
                Subcategory subcategory = new Subcategory(name);
                return subcategory;
            } else if (src.indexOf(WikiParser.CATEGORY) == 0) {
                // Category lines skip parseLineCharByChar, so markup stays in the name; the trim
                // also drops the line's trailing newline when no closing marker is found.
                int end = src.indexOf(WikiParser.CATEGORY, 2);
                String name;
                if (end == -1) {
                    name = src.substring(2, src.length()).trim();
                } else {
                    name = src.substring(2, end).trim();
                }
                Category category = new Category(name);
                return category;
            }
        }

        parseLineCharByChar(src, 0, status);
        return src;
    }

    /**
     * Returns the index of the ']]' closing a link opened before start, allowing one nested link:
     * if a '[[' comes before the first ']]', that ']]' is taken as the nested link's and the next
     * one is returned. For 'x|[[y]] z]]' searched from 0 it returns 9, the final ']]'. Deeper
     * nesting is not counted; -1 when no ']]' follows.
     */
    private static int indexOfTagEnd(StringBuilder src, int start) {

        int end = src.indexOf(WikiParser.LINK_END, start);
        int inside = src.indexOf(WikiParser.LINK_START, start);
        if (inside != -1 && inside < end) {
            end = src.indexOf(WikiParser.LINK_END, end + 2);
        }
        return end;
    }

    /**
     * Handles a file link whose prefix tagStart starts at i. If a canonical '[[File:' already
     * occurs earlier in the line, the whole link through its closing brackets is deleted, so only
     * the line's first image is kept. Otherwise the prefix becomes '[[File:' and everything from
     * the first pipe up to the closing ']]' is cut: '[[Datei:A.jpg|mini|x]] y' becomes
     * '[[File:A.jpg]] y'.
     */
    private static void deleteFileTagIfNotFirst(String tagStart, StringBuilder src, int i) {
        // Only a canonical '[[File:' before i counts here; a localized prefix earlier in the line
        // does not.
        int indexFileMark = src.indexOf(FILE_TAG, 0);
        if (indexFileMark > -1 && indexFileMark < i) {
            int indexFileStart = src.indexOf(tagStart, i);
            int indexFileEnd = indexOfTagEnd(src, i + tagStart.length()) + 2;
            src.delete(indexFileStart, indexFileEnd);
        } else {
            int indexFileStart = src.indexOf(tagStart, i);
            // After this rewrite the line holds a canonical prefix at i, so a later file link in
            // the same line takes the delete branch.
            src.replace(indexFileStart, indexFileStart + tagStart.length(), FILE_TAG);
            int indexFirstPipe = src.indexOf(PIPE, indexFileStart + FILE_TAG.length());
            // endOfTag is the first balanced "]]" counted from the start of the whole line. When
            // there is no pipe after the prefix, or the first one lies past endOfTag, cutFrom
            // equals endOfTag and nothing is cut.
            int endOfTag = findEndIndex(src.toString());
            int cutFrom;
            if (indexFirstPipe == -1 || indexFirstPipe > endOfTag) {
                cutFrom = endOfTag;
            } else {
                cutFrom = indexFirstPipe;
            }
            src.replace(cutFrom, endOfTag, "");
        }
    }

    /**
     * Unwraps a file link that contains a nested link: the outer prefix and its caption up to the
     * inner '[[' are deleted along with the outer closing ']]', leaving the inner link, so
     * '[[Datei:x|[[y]]]]' with i 0 becomes '[[y]]'. Without an inner '[[' after the prefix, or
     * when the first ']]' comes before it, nothing changes.
     */
    private static void deleteOuterFileTag(String tagStart, StringBuilder src, int i) {
        int indexFileStart = src.indexOf(tagStart, i);
        int innerImageIndex = src.indexOf(LINK_START, indexFileStart + tagStart.length());
        if (innerImageIndex > -1) {
            int indexFileEnd = src.indexOf(LINK_END, indexFileStart + tagStart.length());
            if (indexFileEnd > -1 && indexFileEnd > innerImageIndex) {
                indexFileEnd = src.indexOf(LINK_END, indexFileEnd + 2);
                if (indexFileEnd > -1) {
                    src.delete(indexFileEnd, indexFileEnd + LINK_END.length());
                    src.delete(indexFileStart, innerImageIndex);
                }
            }
        }
    }

    /**
     * Removes every tagStart...tagEnd pair from src, inner text included, starting from the first
     * tagStart, which src must contain. Each pass takes the first opening tag; if another opening
     * tag comes before its end tag, that later one through the end tag is cut first. So 'a<ref
     * name=x/>b<ref>c</ref>d' loses '<ref>c</ref>' on the first pass and '<ref name=x/>' on the
     * second, giving 'abd'.
     */
    private static void deletePairTags(String tagStart, String tagEnd, StringBuilder src) {
        int nextIndexStart = -1;
        do {
            int indexRefStart = src.indexOf(tagStart);
            int indexRefEnd = src.indexOf(tagEnd, indexRefStart);
            nextIndexStart = src.indexOf(tagStart, indexRefStart + tagStart.length());
            // Another opening tag lies before this end tag: the innermost opening tag through this
            // end tag is cut now, and the loop goes on because more opening tags follow.
            if (nextIndexStart != -1 && nextIndexStart <= indexRefEnd) {
                String refTag = src.substring(nextIndexStart, indexRefEnd + tagEnd.length());
                refTag = cutLastPair(tagStart, refTag);
                src.replace(nextIndexStart, indexRefEnd + tagEnd.length(), refTag);
            } else {
                // No end tag at all: only the opening tag up to its '>' is removed, as for a
                // self-closing tag.
                if (indexRefEnd == -1) {
                    indexRefEnd = src.indexOf(TAG_END, indexRefStart) + 1;
                    src.delete(indexRefStart, indexRefEnd);
                } else {
                    src.delete(indexRefStart, indexRefEnd + tagEnd.length());
                }
            }
        } while (nextIndexStart != -1);
    }

    /**
     * Looks at the span opening tag at or after i. With every space removed from that tag, a
     * 'display:none' in it makes the method delete from the tag through the first following
     * '</span>' and return true, so '<span style="display: none">x</span>y' becomes 'y'; otherwise
     * src is unchanged and false is returned.
     */
    private static boolean deleteDisplayNoneSpan(StringBuilder src, int i) {
        int start = src.indexOf(SPAN_START, i);
        int end = src.indexOf(TAG_END, start);
        StringBuilder sb = new StringBuilder(src.substring(start, end));

        int sp = sb.indexOf(" ");
        while (sp > -1) {
            sb.deleteCharAt(sp);
            sp = sb.indexOf(" ");
        }

        int index = sb.indexOf(DISPLAY_NONE_ARG);
        if (index > -1) {
            int spanEnd = src.indexOf(SPAN_END, start);
            src.delete(start, spanEnd + SPAN_END.length());
            return true;
        }
        return false;
    }

    /**
     * Runs the single-builder deletePairTags on the current line followed by the whole unread
     * source, so a pair whose end tag lies on a later line is removed with the lines in between.
     * The result is split at its first newline: the part before goes back into line and the rest,
     * newline included, replaces unreadSrc; with no newline left, everything goes into line and
     * unreadSrc is emptied.
     */
    private static void deletePairTags(String tagStart, String tagEnd, StringBuilder line, StringBuilder unreadSrc) {
        StringBuilder cSrc = new StringBuilder();
        cSrc.append(line);
        cSrc.append(unreadSrc);

        deletePairTags(tagStart, tagEnd, cSrc);

        // The first newline left is normally the line's own trailing one, so unreadSrc gets it
        // back at its front and parse skips it as an empty line.
        int i = cSrc.indexOf("\n");

        if (i == -1) {
            line.replace(0, line.length(), cSrc.toString());
            unreadSrc.delete(0, unreadSrc.length());
        } else {
            line.replace(0, line.length(), cSrc.substring(0, i));
            unreadSrc.replace(0, unreadSrc.length(), cSrc.substring(i));
        }
    }

    /**
     * Removes text from tagStart to tagEnd. If the end is not in this line, it is searched in the
     * whole unread source. Everything up to and including it is dropped there, this line is cut at
     * tagStart, and rebuildLines moves the rest of the line holding the end marker onto this line.
     * With no end marker anywhere, this line is cut at tagStart.
     */
    private static void deleteText(String tagStart, String tagEnd, StringBuilder src, StringBuilder src2) {
        int indexTagStart = src.indexOf(tagStart);
        int indexTagEnd = src.indexOf(tagEnd);
        if (indexTagEnd != -1) { // in the 1st line
            src.replace(indexTagStart, indexTagEnd + tagEnd.length(), "");
        } else {
            indexTagEnd = src2.indexOf(tagEnd);
            if (indexTagEnd != -1) { // in the 2nd line
                src2.replace(0, indexTagEnd + tagEnd.length(), "");
                src.replace(indexTagStart, src.length(), "");
                rebuildLines(src, src2);
            } else {
                src.replace(indexTagStart, src.length(), "");
            }
        }
    }

    /**
     * Deletes the first occurrence of tag up to and including the next '>', keeping the text after
     * it; callers use it only when that occurrence is at the scan position. '<abbr
     * title="t">AD</abbr>' loses its opening tag here and its closing tag when the scan reaches
     * it, leaving 'AD'.
     */
    private static void deleteTag(String tag, StringBuilder src) {
        int startIndex = src.indexOf(tag);
        int endIndex = src.indexOf(TAG_END, startIndex);
        src.delete(startIndex, endIndex + 1);
    }

    /**
     * Removes the marker at cursor and the next occurrence of the same marker after it, keeping
     * the text between. The closing one is removed first so that cursor still points at the
     * opening one. With cursor 0, "'''b''' c" becomes 'b c'; with no closing marker only the
     * opening one goes.
     */
    private static void cutMarkers(StringBuilder src, int cursor, String marker) {
        int i = src.indexOf(marker, cursor + marker.length());
        if (i > -1) {
            src.replace(i, i + marker.length(), "");
        }

        src.replace(cursor, cursor + marker.length(), ""); // delete start mark
    }

    /**
     * Replaces occurrences one at a time, searching again from the start each time, so replacement
     * must not contain find or the loop never ends.
     */
    private static void replaceAll(StringBuilder src, String find, String replacement) {
        int index = src.indexOf(find);
        while (index != -1) {
            src.replace(index, index + find.length(), replacement);
            index = src.indexOf(find);
        }
    }

    /**
     * Rewrites the Russian file and image prefixes and '[[Image:' to '[[File:', so
     * normalizeCategoryName only has to look for one prefix.
     */
    private static void standartFileIfExists(StringBuilder src) {
        if (src.indexOf(FILE_START) != -1) {
            replaceAll(src, FILE_START, FILE_TAG);
        }
        if (src.indexOf(FILE1_START) != -1) {
            replaceAll(src, FILE1_START, FILE_TAG);
        }
        if (src.indexOf(IMAGE_TAG) != -1) {
            replaceAll(src, IMAGE_TAG, FILE_TAG);
        }
    }

    /**
     * Builds the raw category list from content, one line at a time from the front of a fresh
     * unread source in mStatus. parseLine classifies each line: a Category becomes current and is
     * added to the result, a Subcategory becomes current inside it, and other cleaned text becomes
     * a Fact in the current subcategory. The result still holds the star and header markup that
     * normalizeData later relies on.
     */
    public ArrayList<Category> parse(String content) {
        mStatus = new CurrentStatus();
        mStatus.src = new StringBuilder(content);
        mStatus.cursor = 0;
        ArrayList<Category> categories = new ArrayList<>();
        Category currentCategory = null;
        Subcategory currentSubcategory = null;

        // mStatus.src is read fresh on each pass because helpers reached from parseLine may
        // shorten it or move its lines into the current one.
        while (mStatus.src.length() > 0) {

            int newLineIndex = mStatus.src.indexOf("\n");

            StringBuilder line = null;
            // Blank lines are skipped, including the newline that helpers leave at the front of
            // the unread source.
            if (newLineIndex == 0) {
                mStatus.src.deleteCharAt(0);
                continue;
            } else if (newLineIndex > 0) {
                // The line keeps its trailing newline, which parseLineCharByChar deletes while
                // scanning; the next two calls remove the line and that newline from the unread
                // source.
                line = new StringBuilder(mStatus.src.substring(0, newLineIndex + 1));
                mStatus.src.delete(0, newLineIndex);
                mStatus.src.deleteCharAt(0);
            } else {
                line = new StringBuilder(mStatus.src);
                mStatus.src = new StringBuilder("");
            }
            Object result = parseLine(line, mStatus);
            if (result instanceof Category) {
                currentCategory = (Category) result;
                // A new category starts with an unnamed subcategory so that facts right under its
                // heading have somewhere to go.
                currentSubcategory = new Subcategory("");
                currentCategory.addSubcategory(currentSubcategory);
                categories.add(currentCategory);
            } else if (result instanceof Subcategory) {
                currentSubcategory = (Subcategory) result;
                // A subheading met before any category is created but not stored.
                if (currentCategory != null) {
                    currentCategory.addSubcategory(currentSubcategory);
                }
            } else if (result instanceof StringBuilder) {
                String fLine = ((StringBuilder) result).toString();
                fLine = fLine.trim();
                // Text before the first category heading is dropped, and so are lines that clean
                // down to nothing.
                if (currentCategory != null && fLine.length() > 0) {
                    Fact fact = new Fact(currentCategory, currentSubcategory);
                    fact.setText(fLine);
                    currentSubcategory.addFact(fact);
                }
            }
        }

        return categories;
    }

    /**
     * Strips inline markup from src starting at cursor and returns the index where the scan
     * stopped. At each position a token counts only if its first occurrence in src is exactly
     * there; after a removal the loop continues without advancing, so the character that moved
     * into position i is examined next. Multi-line constructs go through deleteText or the
     * four-argument deletePairTags, which read and change status.src.
     */
    private static int parseLineCharByChar(StringBuilder src, int cursor, CurrentStatus status) {
        int i = cursor;
        while (i < src.length()) {
            char ch = src.charAt(i);
            int p;
            switch (ch) {
                case '\n':
                    src.deleteCharAt(i);
                    break;
                case '{':
                    // '{{{x}}}' becomes 'x': the closing marker is removed first so the opening
                    // index stays valid.
                    p = src.indexOf(VERBATIM_OPEN);
                    if (p == i) {
                        int end = src.indexOf(VERBATIM_CLOSE, i + 3);
                        src.replace(end, end + 3, "");
                        src.replace(p, p + 3, "");
                        continue;
                    } else {
                        p = src.indexOf(TABLE_START);
                        if (p == i) {
                            deleteText(TABLE_START, TABLE_END, src, status.src);
                            continue;
                        }
                    }
                    break;
                // Five quotes are tested before three and three before two, since the shorter runs
                // are prefixes of the longer; cutMarkers also removes the matching run later in
                // the line and keeps the text between.
                case '\'':
                    p = src.indexOf(BOLD_ITALIC);
                    if (p == i) {
                        cutMarkers(src, p, BOLD_ITALIC);
                        continue;
                    }
                    p = src.indexOf(BOLD);
                    if (p == i) {
                        cutMarkers(src, p, BOLD);
                        continue;
                    }
                    p = src.indexOf(ITALIC);
                    if (p == i) {
                        cutMarkers(src, p, ITALIC);
                        continue;
                    }
                    break;
                case '&':
                    p = src.indexOf(NDASH);
                    if (p == i) {
                        src.replace(p, p + NDASH.length(), "-");
                        continue;
                    }
                    p = src.indexOf(NBSP);
                    if (p == i) {
                        src.replace(p, p + NBSP.length(), " ");
                        continue;
                    }
                    break;
                case '<':
                    p = src.indexOf(COMMENT_START);
                    if (p == i) {
                        deleteText(COMMENT_START, COMMENT_END, src, status.src);
                        continue;
                    }
                    p = src.indexOf(SMALL_START);
                    if (p == i) {
                        deleteText(SMALL_START, SMALL_END, src, status.src);
                        continue;
                    }

                    // '<references' is tested before '<ref', which is a prefix of it.
                    p = src.indexOf(REFERENCES_START);
                    if (p == i) {
                        deletePairTags(REFERENCES_START, REFERENCES_END, src, status.src);
                        continue;
                    }

                    p = src.indexOf(REF_START);
                    if (p == i) {
                        deletePairTags(REF_START, REF_END, src, status.src);
                        continue;
                    }

                    p = src.indexOf(DIV_START);
                    if (p == i) {
                        deletePairTags(DIV_START, DIV_END, src, status.src);
                        continue;
                    }

                    p = src.indexOf(TABLET_START);
                    if (p == i) {
                        deletePairTags(TABLET_START, TABLET_END, src, status.src);
                        continue;
                    }

                    p = src.indexOf(GALLERY_START);
                    if (p == i) {
                        deletePairTags(GALLERY_START, GALLERY_END, src, status.src);
                        continue;
                    }

                    p = src.indexOf(SUP_START);
                    if (p == i) {
                        deletePairTags(SUP_START, SUP_END, src, status.src);
                        continue;
                    }

                    p = src.indexOf(SPAN_START);
                    if (p == i) {
                        // A hidden span loses its content as well; any other span only loses its
                        // opening tag, and its '</span>' is removed when the scan reaches it.
                        if (deleteDisplayNoneSpan(src, i)) {
                            continue;
                        } else {
                            deleteTag(SPAN_START, src);
                            continue;
                        }
                    }

                    p = src.indexOf(SPAN_END);
                    if (p == i) {
                        deleteTag(SPAN_END, src);
                        continue;
                    }

                    p = src.indexOf(ABBR_START);
                    if (p == i) {
                        deleteTag(ABBR_START, src);
                        continue;
                    }

                    p = src.indexOf(ABBR_END);
                    if (p == i) {
                        deleteTag(ABBR_END, src);
                        continue;
                    }

                    p = src.indexOf(NOWIKI);
                    if (p == i) {
                        src.replace(p, p + NOWIKI.length(), "");
                        continue;
                    }
                    break;
                case '[':
                    p = src.indexOf(FILE_START);
                    // The Russian image prefix and '[[Image:' are first rewritten to the Russian
                    // file prefix, so one path handles all three.
                    if (p == i || src.indexOf(FILE1_START) == i || src.indexOf(IMAGE_TAG) == i) {
                        if (src.indexOf(FILE1_START) == i) {
                            src.replace(i, i + FILE1_START.length(), FILE_START);
                        } else if (src.indexOf(IMAGE_TAG) == i) {
                            src.replace(i, i + IMAGE_TAG.length(), FILE_START);
                        }
                        // tagEnd is the index just past the link's balanced closing ']]'.
                        int tagEnd = findEndIndex(src.substring(i)) + i + 2;

                        // A file link that ends the line is removed together with everything
                        // before it on the line, and the scan restarts at 0.
                        if (src.charAt(tagEnd) == '\n') {
                            src.delete(0, tagEnd);
                            i = 0;
                            continue;
                        } else {
                            if (src.indexOf(FILE_START) == i) {
                                deleteFileTagIfNotFirst(FILE_START, src, i);
                            } else if (src.indexOf(FILE1_START) == i) {
                                deleteFileTagIfNotFirst(FILE1_START, src, i);
                            }
                            continue;
                        }
                    }
                    p = src.indexOf(IMAGE_ES_START);
                    if (p == i) {
                        deleteFileTagIfNotFirst(IMAGE_ES_START, src, p);
                        continue;
                    }
                    p = src.indexOf(FILE_DE_START);
                    if (p == i) {
                        deleteFileTagIfNotFirst(FILE_DE_START, src, p);
                        continue;
                    }
                    p = src.indexOf(FILE_FR_START);
                    if (p == i) {
                        deleteFileTagIfNotFirst(FILE_FR_START, src, p);
                        continue;
                    }
                    p = src.indexOf(FILE_PT_START);
                    if (p == i) {
                        deleteFileTagIfNotFirst(FILE_PT_START, src, p);
                        continue;
                    }
                    p = src.indexOf(IMAGE_PT_START);
                    if (p == i) {
                        deleteFileTagIfNotFirst(IMAGE_PT_START, src, p);
                        continue;
                    }
                    p = src.indexOf(FILE_ES_START);
                    if (p == i) {
                        deleteFileTagIfNotFirst(FILE_ES_START, src, p);
                        continue;
                    }
                    p = src.indexOf(IMAGE_FR_START);
                    if (p == i) {
                        deleteFileTagIfNotFirst(IMAGE_FR_START, src, p);
                        continue;
                    }

                    // A canonical file link that ends the line is removed with everything before
                    // it; otherwise it stays for generateLinks to delete and the scan moves on.
                    p = src.indexOf(FILE_TAG);
                    if (p == i) {
                        p = src.indexOf(LINK_END, p) + 2;
                        if (src.charAt(p) == '\n') {
                            src.delete(0, p);
                        }
                    } else {
                        p = src.indexOf(KATEGORIA);
                        if (p == i) {
                            int end = src.indexOf("]]", i) + 2;
                            src.delete(i, end);
                            continue;
                        }

                        p = src.indexOf(K_KATEGORIA);
                        if (p == i) {
                            int end = src.indexOf("]]", i) + 2;
                            src.delete(i, end);
                            continue;
                        }

                        p = src.indexOf(KATEGORIA_ZH);
                        if (p == i) {
                            int end = src.indexOf("]]", i) + 2;
                            src.delete(i, end);
                            continue;
                        }

                        p = src.indexOf(KATEGORIA_FR);
                        if (p == i) {
                            int end = src.indexOf("]]", i) + 2;
                            src.delete(i, end);
                            continue;
                        }
                    }
                    break;
                case '-':
                    p = src.indexOf(BORDER_LINE);
                    // A '----' rule is removed; after the break the scan also moves past the
                    // character that took its place.
                    if (p == i) {
                        src.delete(i, i+4);
                        break;
                    }
                    break;
            }

            i++;
        }

        return i;
    }

    /**
     * Returns the index of the ']]' closing the first '[[' in src, counting nested pairs; text
     * before the first '[[' is passed over. For '[[a|[[b]]]]' the count goes 1, 2, 1, 0 and the
     * result is 9, the start of the last ']]'. 0 is returned when no pair closes, which
     * normalizeCategoryName treats as an unclosed link; callers add 2 to get past the brackets.
     */
    private static int findEndIndex(String src) {

        int nestedCount = 0;
        for (int i = 0; i < src.length(); i++) {
            char ch = src.charAt(i);
            switch (ch) {
                case '[':
                    int p = src.indexOf("[[", i);
                    if (p == i) {
                        nestedCount++;
                        i++;
                    }
                    break;
                case ']':
                    p = src.indexOf("]]", i);
                    if (p == i) {
                        i++;
                        nestedCount--;
                        if (nestedCount == 0) {
                            return i-1;
                        }
                    }
                    break;
            }
        }
        return 0;
    }

    /**
     * Returns text up to its last occurrence of tag; deletePairTags passes a string starting with
     * tag, so a single opening tag yields ''.
     */
    private static String cutLastPair(String tag, String text) {
        int lastStartTag = text.lastIndexOf(tag);
        String result = text.substring(0, lastStartTag);
        return result;
    }

    /**
     * Moves the first line still in srcParam2, through its newline, onto the end of srcParam1.
     * When that newline is the last character, all of srcParam2 is appended and only that newline
     * stays in it, which parse then skips. After deleteText has cut 'a -->b\nc\n' down to
     * 'b\nc\n', 'b\n' joins the current line and 'c\n' stays.
     */
    private static void rebuildLines(StringBuilder srcParam1, StringBuilder srcParam2) {
        int next = srcParam2.indexOf("\n");
        if (next == srcParam2.length() - 1) {
            srcParam1.append(srcParam2);
            srcParam2.delete(0, srcParam2.length() - 1);
        } else {
            srcParam1.append(srcParam2.substring(0, next + 1));
            srcParam2.delete(0, next + 1);
        }
    }

    /**
     * Returns the target of the first link in src: the text between '[[' and the first pipe, or up
     * to ']]' without a pipe. generateLinks passes a single link, so '[[Moscow|city]]' gives
     * 'Moscow'.
     */
    private String parseWikiTitle(StringBuilder src) {
        int start = src.indexOf(WikiParser.LINK_START);
        int end = src.indexOf(WikiParser.LINK_END);
        String title = null;
        int pipe = src.indexOf(WikiParser.PIPE);

        if (pipe > -1) {
            title = src.substring(start + WikiParser.LINK_START.length(), pipe);
        } else {
            title = src.substring(start + 2, end);
        }

        return title;
    }

    /**
     * Builds an HTML anchor for the single link in src, pointing at the mobile Wikipedia site for
     * lang. The target is the text before the pipe and the shown text the part after it; without a
     * pipe both are the link text. The title is inserted as it stands.
     */
    private StringBuilder replaceByATag(StringBuilder src, String lang) {

        int start = src.indexOf(WikiParser.LINK_START);
        int end = src.indexOf(WikiParser.LINK_END);
        String refText = null;
        String refTitle = null;

        int pipe = src.indexOf(WikiParser.PIPE);
        if (pipe > -1) {
            refTitle = src.substring(start + WikiParser.LINK_START.length(), pipe);
            refText = src.substring(pipe + 1, end);
        } else {
            refText = src.substring(start + 2, end);
            refTitle = refText;
        }

        // Interwiki form ':xx:Title': the two letters after the colon replace lang and the first
        // four characters are skipped, so '[[:de:Berlin|B]]' links to the de site with title
        // 'Berlin' and text 'B'.
        if (refTitle.startsWith(":") ) {
            lang = refTitle.substring(1, 3);
            refTitle = refTitle.substring(4);
        }

        StringBuilder href = new StringBuilder();
        href.append("<a href=\"https://")
                .append(lang)
                .append(".m.wikipedia.org/wiki/")
                .append(refTitle)
                .append("\">")
                .append(refText)
                .append("</a>");
        return href;
    }

    /**
     * Turns the bracketed external link at start into an anchor. The address runs from after '['
     * to the first space or, with no space before ']', to ']'; the rest up to ']' is the shown
     * text, so '[x y]' becomes '<a href="x">y</a>'. Returns true without changing anything when no
     * ']' follows, which ends the caller's loop.
     */
    private static boolean replaceToExternalLink(StringBuilder src, int start) {
        int closeSquareBracket = src.indexOf("]", start);
        if (closeSquareBracket == -1) {
            return true;
        }
        String extLink = null;
        int space = src.indexOf(" ", start);
        int end;
        if (space != -1 && space < closeSquareBracket) {
            end = space;
        } else {
            end = closeSquareBracket;
        }
        extLink = src.substring(start + 1, end);
        // The closing bracket is replaced first; it lies after start and end, so those indices
        // stay valid for the second replace.
        src.replace(closeSquareBracket, closeSquareBracket + 1, "</a>");
        StringBuilder openingTagBld = new StringBuilder();
        openingTagBld.append("<a href=\"").append(extLink).append("\">");
        // Without a label only the '[' goes, so the address is the shown text.
        src.replace(start, end == closeSquareBracket ? start + 1 : end + 1, openingTagBld.toString());
        return false;
    }

    /**
     * Sets the year of every fact in every subcategory through fillDate.
     */
    public void fillDateC(ArrayList<Category> categories) {

        for (Category category : categories) {
            for (Subcategory subcategory : category.getSubcategories()) {
                fillDate(subcategory.getFacts());
            }
        }
    }

    /**
     * Takes the first four characters of the text after Utils.getTextWithoutATags and, when
     * Utils.isDigitsOnly accepts them, stores them as the year: '1961 x' gives 1961, while '961 x'
     * leaves the year unset. Texts shorter than four characters are skipped.
     */
    private void fillDate(ArrayList<Fact> facts) {

        for (Fact fact : facts) {
            String cleanText = Utils.getTextWithoutATags(fact.getText());
            if (cleanText.length() < 4) {
                continue;
            }
            String yearStr = cleanText.substring(0, 4);
            if (Utils.isDigitsOnly(yearStr)) {
                fact.setYear(Integer.parseInt(yearStr));
            }
        }
    }

    /**
     * Turns the wiki links of every fact into HTML anchors for lang and records each link target
     * on the fact through addWikiTitle. Double-bracket links become mobile Wikipedia anchors, file
     * links are deleted, and single-bracket links become external anchors. A link left open at the
     * end of a fact may be completed by merging in the next fact. Facts are removed from the
     * subcategory list while it is walked, so the index is adjusted by hand.
     */
    public void generateLinks(ArrayList<Category> categories, String lang) {
        Fact fact;
        int linkStart, linkEnd, nextFactIndex, nextLinkEnd, nextLinkStart;
        for (int ic = 0; ic < categories.size(); ic++) {
            Category category = categories.get(ic);
            for (Subcategory subcategory : category.getSubcategories()) {
                ArrayList<Fact> subcategoriesFacts = subcategory.getFacts();
                for (int ifa = 0; ifa < subcategoriesFacts.size(); ifa++) {
                    try {
                        fact = subcategoriesFacts.get(ifa);
                        fact.setLang(lang);

                        String fText = fact.getText();

                        // The four-bracket forms go first: applying only the three-bracket rule to
                        // '[[[[' gives '[[' plus '[', still three brackets.
                        if (fText.contains("[[[[")) {
                            fText = fText.replace("[[[[", "[[");
                        }

                        if (fText.contains("[[[")) {
                            fText = fText.replace("[[[", "[[");
                        }

                        if (fText.contains("]]]]")) {
                            fText = fText.replace("]]]]", "]]");
                        }

                        if (fText.contains("]]]")) {
                            fText = fText.replace("]]]", "]]");
                        }

                        StringBuilder textBuilder = new StringBuilder(fText);
                        linkStart = textBuilder.indexOf(WikiParser.LINK_START);
                        boolean shouldRemove = false;
                        while (linkStart > -1) {

                            // File links are removed outright, with no title recorded.
                            if (textBuilder.indexOf(WikiParser.FILE_TAG, linkStart) == linkStart) {
                                int fileEnd = textBuilder.indexOf(WikiParser.LINK_END, linkStart) + 2;
                                textBuilder.delete(linkStart, fileEnd);
                                linkStart = textBuilder.indexOf(WikiParser.LINK_START, linkStart);
                                continue;
                            }

                            linkEnd = textBuilder.indexOf(WikiParser.LINK_END, linkStart);

                            if (linkEnd == -1) {
                                if (subcategoriesFacts.size() - 1 > ifa) {
                                    nextFactIndex = ifa + 1;
                                    String nextText = subcategoriesFacts.get(nextFactIndex).getText();
                                    nextLinkStart = nextText.indexOf(WikiParser.LINK_START);
                                    nextLinkEnd = nextText.indexOf(WikiParser.LINK_END);

                                    // The next fact is merged in, without a separator, only when
                                    // it holds a ']]' that comes before a '[[' it also holds; the
                                    // merged fact is removed, so index ifa+1 then names the fact
                                    // after it.
                                    if (nextLinkEnd > -1 && nextLinkEnd < nextLinkStart) {
                                        textBuilder.append(nextText);
                                        subcategoriesFacts.remove(nextFactIndex);
                                        linkEnd = textBuilder.indexOf(WikiParser.LINK_END, linkStart);
                                    } else {
                                        // unclosed link: drop its opening brackets and stop converting links
                                        textBuilder.replace(linkStart, linkStart + WikiParser.LINK_START.length(), "");
                                        break;
                                    }
                                } else {
                                    // An unclosed link in the last fact of the subcategory removes
                                    // the whole fact.
                                    shouldRemove = true;
                                    break;
                                }
                            }
                            linkEnd += 2;
                            StringBuilder oldText = new StringBuilder(textBuilder.subSequence(linkStart, linkEnd));
                            String title = parseWikiTitle(oldText);
                            if (title != null && title.length() > 0) {
                                fact.addWikiTitle(title);
                            }
                            oldText = replaceByATag(oldText, lang);
                            textBuilder.replace(linkStart, linkEnd, oldText.toString());
                            linkStart = textBuilder.indexOf(WikiParser.LINK_START, linkStart);
                        }

                        if (shouldRemove) {
                            subcategoriesFacts.remove(ifa);
                            // Stepping back makes the next iteration read the fact that moved into
                            // this index.
                            ifa--;
                            continue;
                        }

                        fact.titlesFilled();

                        // Each remaining '[' starts an external link; the loop ends when a '[' has
                        // no ']' after it, since replaceToExternalLink then returns true.
                        int leftSquareBracket = textBuilder.indexOf("[");
                        boolean abort = false;
                        while (leftSquareBracket > -1 && !abort) {
                            abort = replaceToExternalLink(textBuilder, leftSquareBracket);
                            leftSquareBracket = textBuilder.indexOf("[");
                        }
                        fact.setText(textBuilder.toString(), true);

                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.e(TAG, "on generateLinks ", e);
                    }
                }
            }
        }
    }

    /**
     * Removes the brackets of the first link in from and keeps its shown text: '[[' through the
     * first following pipe is deleted, or just '[[' without a pipe, and then the first ']]'. 'x
     * [[A|B]] y' becomes 'x B y'.
     */
    private static String deleteLinkTag(String from) {
        int linkStart = from.indexOf(LINK_START);
        StringBuilder stringBuilder = new StringBuilder(from);
        int textStart = from.indexOf(PIPE, linkStart);
        if (textStart == -1) {
            textStart = linkStart + LINK_START.length() -1 ;
        }
        stringBuilder.delete(linkStart, textStart + 1);
        int linkEnd = stringBuilder.indexOf(LINK_END);
        stringBuilder.delete(linkEnd, linkEnd + LINK_END.length());
        return stringBuilder.toString();
    }

    /**
     * Loads the subcategory name list from resources for the English pass.
     */
    private void normalizeDataEn(ArrayList<Category> list) {

        String[] subcategories = mContext.getResources().getStringArray(R.array.subcategories_array);
        normalizeDataEn(list, subcategories);
    }

    /**
     * Drops the English and Portuguese waste categories by name prefix. A fact naming a known
     * subcategory becomes a "=====" marker. Other "***" and "**" items get the nearest preceding
     * header in front of their stars, with no space.
     */
    public void normalizeDataEn(ArrayList<Category> list, String[] subcategories) {

        // i and k advance by hand so that a removal does not skip the next element.
        for (int i = 0; i < list.size();) {
            Category category = list.get(i);
            String name = category.getName().trim();
            if (isWasteCategoryEn(name)) {
                list.remove(category);
                continue;
            }

            ArrayList<Subcategory> subcategoryList = category.getSubcategories();
            for (int j = 0; j < subcategoryList.size(); j++) {
                Subcategory subcategory = subcategoryList.get(j);
                ArrayList<Fact> facts = subcategory.getFacts();
                if (facts == null) {
                    continue;
                }

                for (int k = 0; k < facts.size();) {
                    Fact fact = facts.get(k);

                    String factText = fact.getText();
                    // A fact naming a known subcategory becomes a marker: '** [[Islam]]:' with
                    // 'Islam' in the list has level 2, normalizes to 'Islam' and is stored as
                    // '=====**Islam'.
                    if (isSubdirectory(factText, subcategories)) {
                        int level = calcLevel(factText);
                        String subdirectoryText = normalizeCategoryName(factText);
                        subdirectoryText = markAsSubdirectory(subdirectoryText, level);
                        fact.setText(subdirectoryText);
                    } else if (factText.startsWith(TRIPLE_STAR)) {
                        // Triple-star items take their header from findPrefixForTripleStar, which
                        // puts ';' in front of a plain header fact.
                        String prefix = findPrefixForTripleStar(facts, k);
                        StringBuilder builder = new StringBuilder(factText);
                        builder.replace(0, TRIPLE_STAR.length(), prefix + TRIPLE_STAR);
                        fact.setText(builder.toString());
                    } else if (factText.startsWith(DOUBLE_STAR)) {
                        String prefix = findPrefix(facts, k);
                        StringBuilder builder = new StringBuilder(factText);
                        builder.replace(0, DOUBLE_STAR.length(), prefix + DOUBLE_STAR);
                        fact.setText(builder.toString());
                    }

                    k++;
                }
            }
            i++;
        }
    }

    /**
     * Loads the subcategory list and the two waste-fact lists from resources for the multilingual
     * pass.
     */
    private void normalizeDataMultiLingual(ArrayList<Category> list) {

        String[] subcategories = mContext.getResources().getStringArray(R.array.subcategories_array);
        String[] wastedFacts = mContext.getResources().getStringArray(R.array.wasted_facts_array);
        String[] wastedFactsContains = mContext.getResources().getStringArray(R.array.wasted_facts_contain_array);
        normalizeDataMultiLingual(list, subcategories, wastedFacts, wastedFactsContains);
    }

    /**
     * Language-neutral normalization pass. Subcategory names are flattened by
     * normalizeCategoryName, subdirectory facts become '=====' markers, starred items get their
     * header in front, and a plain fact followed by starred facts becomes a ';' header. A fact is
     * then removed when its text starts with an entry of wastedFacts or contains an entry of
     * wastedFactsContains.
     */
    public static void normalizeDataMultiLingual(ArrayList<Category> list, String[] subcategories, String[] wastedFacts, String[] wastedFactsContains) {
        for (int i = 0; i < list.size();) {
            Category category = list.get(i);

            ArrayList<Subcategory> subcategoryList = category.getSubcategories();
            for (int j = 0; j < subcategoryList.size(); j++) {
                Subcategory subcategory = subcategoryList.get(j);
                String name = subcategory.getName();
                // Subcategory names lose their links and every ':', ';' and '*'.
                if (name != null && !name.isEmpty()) {
                    subcategory.setName(normalizeCategoryName(name));
                }

                ArrayList<Fact> facts = subcategory.getFacts();
                if (facts == null) {
                    continue;
                }

                for (int k = 0; k < facts.size();) {
                    Fact fact = facts.get(k);

                    String factText = fact.getText();
                    if (isSubdirectory(factText, subcategories)) {
                        int level = calcLevel(factText);
                        String subdirectoryText = normalizeCategoryName(factText);
                        subdirectoryText = markAsSubdirectory(subdirectoryText, level);
                        fact.setText(subdirectoryText);
                    } else if (factText.startsWith(TRIPLE_STAR)) {
                        String prefix = findPrefixForTripleStar(facts, k);
                        StringBuilder builder = new StringBuilder(factText);
                        builder.replace(0, TRIPLE_STAR.length(), prefix + TRIPLE_STAR);
                        fact.setText(builder.toString());
                    } else if (factText.startsWith(DOUBLE_STAR)) {
                        String prefix = findPrefix(facts, k);
                        // An empty prefix leaves the fact as it is, and a found prefix is joined
                        // to the stars with a space.
                        if (prefix != null && !prefix.isEmpty()) {
                            StringBuilder builder = new StringBuilder(factText);
                            builder.replace(0, DOUBLE_STAR.length(), prefix + " " + DOUBLE_STAR);
                            fact.setText(builder.toString());
                        }
                    } else if (!factText.trim().startsWith("*")) {
                        boolean isCollection = false;
                        for (int ik = k+1; ik < facts.size(); ik++) {
                            Fact factTmp = facts.get(ik);
                            String factTextTmp = factTmp.getText();
                            if (factTextTmp != null && factTextTmp.trim().startsWith("*")) {
                                isCollection = true;
                                factTmp.setText("*" + factTextTmp.trim());
                            } else {
                                break;
                            }
                        }
                        if (isCollection) {
                            StringBuilder builder = new StringBuilder(";");
                            builder.append(factText.trim());
                            if (!factText.trim().endsWith(":")) {
                                builder.append(": ");
                            }
                            fact.setText(builder.toString());
                        }
                    }

                    // The waste checks use the text read at the top of this iteration, before this
                    // iteration's rewrite.
                    boolean shouldDelete = false;
                    for (String withoutFact : wastedFacts) {
                        if (factText.startsWith(withoutFact)) {
                            shouldDelete = true;
                            break;
                        }
                    }

                    for (String withoutFact : wastedFactsContains) {
                        if (factText.contains(withoutFact)) {
                            shouldDelete = true;
                            break;
                        }
                    }

                    if (shouldDelete) {
                        facts.remove(k);
                        continue;
                    }

                    k++;
                }
            }
            i++;
        }
    }

    /**
     * Loads the subcategory name list from resources for the Russian pass.
     */
    private void normalizeDataRu(ArrayList<Category> list) {

        String[] subcategories = mContext.getResources().getStringArray(R.array.subcategories_array);
        normalizeDataRu(list, subcategories);
    }

    /**
     * Russian normalization: waste categories are dropped, links in category and subcategory names
     * are flattened, null and waste facts are removed, subdirectory facts become '=====' markers,
     * and starred items get the nearest header and an em dash in front of their stars. Some
     * rewrites end with continue and leave k unchanged, so the same fact is processed again in its
     * new form.
     */
    public void normalizeDataRu(ArrayList<Category> list, String[] subdirectories) {
        for (int i = 0; i < list.size();) {
            Category category = list.get(i);
            String name = category.getName().trim();
            if (isWasteCategoryRu(name)) {
                list.remove(category);
                continue;
            } else if (name.indexOf(LINK_START) > -1) {
                // parseLine leaves category text uncleaned, so links in category names are
                // flattened here.
                name = normalizeCategoryName(name);
                category.setName(name);
            }

            ArrayList<Subcategory> subcategoryList = category.getSubcategories();
            for (int j = 0; j < subcategoryList.size(); j++) {
                Subcategory subcategory = subcategoryList.get(j);

                name = subcategory.getName();
                if (name.indexOf(LINK_START) > -1) {
                    name = normalizeCategoryName(name);
                    subcategory.setName(name);
                }

                ArrayList<Fact> facts = subcategory.getFacts();
                if (facts == null) {
                    continue;
                }

                // Set once a subdirectory marker is seen and kept for the rest of this
                // subcategory.
                boolean isDirectories = false;

                for (int k = 0; k < facts.size();) {
                    Fact fact = facts.get(k);

                    String factText = fact.getText();

                    if (factText == null) {
                        facts.remove(fact);
                        continue;
                    }

                    if (isWasteFact(factText)) {
                        facts.remove(fact);
                        continue;
                    }

                    if (isSubdirectory(factText, subdirectories)) {
                        int level = calcLevel(factText);
                        factText = normalizeCategoryName(factText);
                        factText = markAsSubdirectory(factText, level);
                        fact.setText(factText);
                        isDirectories = true;
                    }
                    else if (factText.contains(RU_LL) || factText.contains(RU_LL2) ||
                            factText.contains(RU_LL3) || factText.contains(RU_LL4)) {
                        // The text up to and including the first separator is replaced by '**', so
                        // 'A' followed by RU_LL and ' b' becomes '** b'; the part before the
                        // separator is not kept.
                        int index;
                        if (factText.contains(RU_LL2)) {
                            factText = factText.replace(this.RU_LL2, RU_LL);
                        } else if (factText.contains(RU_LL3)) {
                            factText = factText.replace(this.RU_LL3, RU_LL);
                        } else if (factText.contains(RU_LL4)) {
                            factText = factText.replace(this.RU_LL4, RU_LL);
                        }
                        index = factText.indexOf(RU_LL);
                        StringBuilder builder = new StringBuilder(factText);
                        builder.replace(0, index + RU_LL.length(),"**");
                        fact.setText(builder.toString());
                        // process the same fact again with its new "**" prefix
                        continue;
                    }
                    else if (factText.startsWith(TRIPLE_STAR)) {
                        String prefix = findPrefix(facts, k);

                        // findPrefix serves both star levels here; when the prefix begins with
                        // '====' only the dash is put in front of the stars.
                        if (prefix.startsWith(SUBSUBCATEGORY)) {
                            StringBuilder builder = new StringBuilder(factText);
                            builder.replace(0, TRIPLE_STAR.length(), RU_DASH + TRIPLE_STAR);
                            fact.setText(builder.toString());
                        } else {
                            // A trailing comma on the prefix is dropped before the dash, so a
                            // header ';Name,' turns '** x' into 'Name—** x'.
                            if (prefix.endsWith(",")) {
                                prefix = prefix.substring(0, prefix.length() - 1);
                            }
                            StringBuilder builder = new StringBuilder(factText);
                            builder.replace(0, TRIPLE_STAR.length(), prefix + RU_DASH + TRIPLE_STAR);
                            fact.setText(builder.toString());
                        }
                    } else if (factText.startsWith(DOUBLE_STAR)) {
                        String prefix = findPrefix(facts, k);

                        if (prefix.startsWith(SUBSUBCATEGORY)) {
                            StringBuilder builder = new StringBuilder(factText);
                            builder.replace(0, DOUBLE_STAR.length(), RU_DASH + DOUBLE_STAR);
                            fact.setText(builder.toString());
                        } else {
                            if (prefix.endsWith(",")) {
                                prefix = prefix.substring(0, prefix.length() - 1);
                            }
                            StringBuilder builder = new StringBuilder(factText);
                            builder.replace(0, DOUBLE_STAR.length(), prefix + RU_DASH + DOUBLE_STAR);
                            fact.setText(builder.toString());
                        }
                    }
                    else if (isDirectories) {
                        // After a subdirectory marker, a fact with any '*' has everything before
                        // its last '*' replaced by '**' and is processed again; the kept star
                        // makes it start with '***', so '* x' becomes '*** x' and takes the
                        // triple-star branch on the next pass.
                        int lastIndexOfStar = factText.lastIndexOf('*');
                        if (lastIndexOfStar > -1) {
                            StringBuilder builder = new StringBuilder(factText);
                            builder.replace(0, lastIndexOfStar, "**");
                            fact.setText(builder.toString());
                            continue;
                        }
                    }

                    k++;
                }
            }
            i++;
        }
    }

    /**
     * Reduces a heading or fact text to plain name text. Roman-numeral tags are rewritten first
     * when they appear after position 0, file links are removed, other links are replaced by their
     * shown text, every ':', ';' and '*' is deleted and the result trimmed. Text with no '[[' and
     * none of those three characters comes back unchanged. '** [[Islam]]:' becomes 'Islam'.
     */
    private static String normalizeCategoryName(String src) {
        boolean isRoman = false;
        if (src.indexOf("<span class=\"romain\"") > 0
                || src.indexOf("<abbr class=\"abbr\"") > 0) {
            isRoman = true;
        }

        if (isRoman) {
            src = normalizeCategoryNameFR(src);
        }

        int start = src.indexOf(LINK_START);
        int pipeTrash = trashIndex(src);

        if (start == -1 && pipeTrash == -1) {
            return src;
        }

        StringBuilder stringBuilder = new StringBuilder(src);
        standartFileIfExists(stringBuilder);

        // File links are removed whole, their captions included.
        start = stringBuilder.indexOf(FILE_TAG);
        while (start != -1) {
            StringBuilder subB = new StringBuilder(stringBuilder.substring(start));
            // endLink is the length from start through the closing brackets, not an absolute
            // index.
            int endLink = findEndIndex(subB.toString()) +2;
            stringBuilder.delete(start, start + endLink);
            start = stringBuilder.indexOf(FILE_TAG);
        }

        start = stringBuilder.indexOf(LINK_START);
        int pipe;

        while (start != -1) {
            StringBuilder subB = new StringBuilder(stringBuilder.substring(start));
            // endLink is the absolute index of this link's closing ']]'.
            int endLink = findEndIndex(subB.toString()) + start;

            // findEndIndex gives 0 when the link is not closed
            if ((endLink - start) == 0) {
                Log.w(TAG, "can't norm name " + stringBuilder);
                break;
            } else {
                pipe = stringBuilder.indexOf(PIPE, start);

                // no pipe inside this link: keep the whole link target
                if (pipe == -1 || pipe > endLink) {
                    pipe = start + LINK_START.length() - 1;
                }
                String text = stringBuilder.substring(pipe + 1, endLink);
                stringBuilder.replace(start, endLink + 2, text);

                start = stringBuilder.indexOf(LINK_START);
            }
        }

        // Every ':', ';' and '*' is removed, one character at a time.
        int trashIndex = trashIndex(stringBuilder.toString());
        while (trashIndex != -1) {
            stringBuilder.deleteCharAt(trashIndex);
            trashIndex = trashIndex(stringBuilder.toString());
        }

        return stringBuilder.toString().trim();
    }

    /**
     * Returns the index of the first ':' if there is one, else of the first ';', else of the first
     * '*', else -1; the order of the checks, not the position, decides which is found.
     */
    private static int trashIndex(String src) {

        String [] args = new String[]{":", ";", "*"};
        for (String arg : args) {
            if (src.contains(arg)) {
                return src.indexOf(arg);
            }
        }

        return -1;
    }

    /**
     * Rewrites one roman-numeral tag per call and recurses until none is left. The opening tag is
     * removed. A closing "</span>" becomes "er" when the trimmed text from the string start up to
     * it is exactly "I", and "e" otherwise. A closing "</abbr>" is removed. The first "&nbsp;"
     * becomes a space. So `<span class="romain" title="x">XIX</span>&nbsp;siècle` gives "XIXe
     * siècle". Each tag is expected to have an "&nbsp;" somewhere after it.
     */
    private static String normalizeCategoryNameFR(String src) {
        StringBuilder stringBuilder = new StringBuilder(src);

        String [] tags = new String []{"<span class=\"romain\"" , "<abbr"};
        String [] endTags = new String []{"</span>" , "</abbr>"};

        int i = -2;
        int tagIndex = 0;
        for (int j =0; j < tags.length; j++) {
            i = stringBuilder.indexOf(tags[j]);
            if (i > -1) {
                tagIndex = j;
                break;
            }
        }
        if (i == -1) {
            return src;
        }
        stringBuilder.delete(i, stringBuilder.indexOf(">", i) + 1);
        int start, end;
        start = stringBuilder.indexOf(endTags[tagIndex]);
        end = stringBuilder.indexOf(">", start);
        if (tagIndex == 0) { // span
            String tmpStr = stringBuilder.substring(0, start).trim();
            if ("I".equals(tmpStr)) {
                stringBuilder.replace(start, end+1, "er");
            } else {
                stringBuilder.replace(start, end+1, "e");
            }
        } else { // abbr
            stringBuilder.delete(start, end + 1);
        }

        start = stringBuilder.indexOf(NBSP);
        stringBuilder.replace(start, start + NBSP.length(), " ");

        // Each call removes one opening tag, so the recursion ends once neither tag is found.
        return normalizeCategoryNameFR(stringBuilder.toString());
    }

    /**
     * Walks back from the fact before index to find the header of a '***' item. A fact starting
     * with ';' and holding no '***' gives its text without the ';'; facts holding '***' are passed
     * over; a fact starting with '====' ends the search with ''; any other fact is the header,
     * gets ';' in front so deleteMarkers later removes it, and is returned unmarked. Reaching the
     * list start gives ''. For ['Feast', '*** A', '*** B'], A finds and marks 'Feast', and B
     * passes over A's rewritten text and finds ';Feast'.
     */
    private static String findPrefixForTripleStar(ArrayList<Fact> facts, int index) {
        for (int i = index -1; i >= 0; i--) {
            String text = facts.get(i).getText();
            if (text.startsWith(";") && !text.contains("***")) {
                return text.substring(1);
            } else if (text.contains("***")) {
                continue;
            } else if (text.startsWith(SUBSUBCATEGORY)) {
                return "";
            } else {
                facts.get(i).setText(";" + text);
                return text;
            }
        }
        return "";
    }

    /**
     * Same walk as findPrefixForTripleStar, keyed on '**', so facts holding '***' are passed over
     * too.
     */
    private static String findPrefix(ArrayList<Fact> facts, int index) {
        for (int i = index - 1; i >= 0; i--) {
            String text = facts.get(i).getText();
            if (text.startsWith(";") && !text.contains("**")) {
                return text.substring(1);
            } else if (text.contains("**")) {
                continue;
            } else if (text.startsWith(SUBSUBCATEGORY)) {
                return "";
            } else {
                facts.get(i).setText(";" + text);
                return text;
            }
        }
        return "";
    }

    /**
     * True when the upper-cased line contains one of the names and the normalized line is at most
     * two characters longer than that name; only the first contained name decides. With 'Islam'
     * listed, '** [[Islam]]:' normalizes to 'Islam' and counts, while 'Islam in Europe' does not.
     */
    private static boolean isSubdirectory(String line, String[] subDirectories) {
        for (String subdir : subDirectories) {
            String u_line = line.toUpperCase();
            String u_subdir = subdir.toUpperCase();
            if (u_line.contains(u_subdir)) {
                String tmp = normalizeCategoryName(line);
                tmp = tmp.trim();
                return tmp.length() - subdir.length() < 3;
            }
        }

        return false;
    }

    /**
     * Puts level stars and then '=====' in front of text, so '=====**Islam' carries level 2 to
     * createMarkedSubcategories.
     */
    private static String markAsSubdirectory(String text, int level) {

        for (int i = 0; i < level; i++)
            text = "*" + text;

        return SUBDIRECTORY_SING + text;
    }

    /**
     * Removes every subcategory that isEmpty reports as empty, advancing only when nothing was
     * removed.
     */
    public static void deleteEmptySubcategories(ArrayList<Category> categories) {

        for (int i = 0; i < categories.size(); i++) {
            ArrayList<Subcategory> subcategories = categories.get(i).getSubcategories();
            for (int j = 0; j < subcategories.size();) {
                Subcategory subcategory = subcategories.get(j);
                if (subcategory.isEmpty()) {
                    subcategories.remove(subcategory);
                    continue;
                }
                j++;
            }
        }
    }

    /**
     * Removes categories whose subcategory list is null or empty; run after
     * deleteEmptySubcategories, it also drops categories that only held empty subcategories.
     */
    public static void deleteEmptyCategories(ArrayList<Category> categories) {
        for (int i =0; i < categories.size();) {
            ArrayList<Subcategory> subcategories = categories.get(i).getSubcategories();
            if (subcategories == null || subcategories.size() == 0) {
                categories.remove(i);
                continue;
            }
            i++;
        }
    }

    /**
     * src is the unread rest of the content, shared by parse and the line helpers it reaches
     * through parseLine.
     */
    private class CurrentStatus {
        StringBuilder src;
        int cursor;
    }

    /**
     * Removes one leading '*' from each fact that starts with exactly one star, then trims.
     */
    private void deleteStars(ArrayList<Fact> facts) {

        for (Fact fact : facts) {
            StringBuilder text = new StringBuilder(fact.getText());
            if (text.indexOf("*") == 0 && text.indexOf("**") != 0) {
                text.delete(0, 1);
                fact.setText(text.toString().trim());
            }
        }
    }

    /**
     * Final marker cleanup for one subcategory. Facts starting with ';' are removed, since their
     * text was already copied in front of the items under them. Then dash-and-star runs, '***' and
     * '**' are deleted everywhere in the text, longer runs first so a triple run leaves no single
     * star, and one leading '*' is dropped. 'Name—** x' becomes 'Name x'.
     */
    private void deletePrefixesAndDoubleStars(ArrayList<Fact> prefixFacts) {

        for (int k = 0; k < prefixFacts.size();) {
            Fact fact = prefixFacts.get(k);

            String text = fact.getText();

            if (text.startsWith(";")) {
                prefixFacts.remove(fact);
                continue;
            }
            if (text.contains(RU_DASH + "***")) {
                fact.setText(text.replace(RU_DASH + "***", ""));
                text = fact.getText();
            }
            if (text.contains(RU_DASH + DOUBLE_STAR)) {
                fact.setText(text.replace(RU_DASH + DOUBLE_STAR, ""));
                text = fact.getText();
            }
            if (text.contains(TRIPLE_STAR)) {
                fact.setText(text.replace(TRIPLE_STAR, ""));
                text = fact.getText();
            }
            if (text.contains(DOUBLE_STAR)) {
                fact.setText(text.replace(DOUBLE_STAR, ""));
                text = fact.getText();
            }

            int indexOfStar = text.indexOf("*");
            if (indexOfStar == 0) {
                fact.setText(text.substring(1).trim());
            }

            k++;
        }
    }

    /**
     * Deletes from the start of the text up to the first space at or after word, then trims: with
     * word 'W', '[[W]] x' becomes 'x'. With no such space the text is only trimmed.
     */
    private void deleteFirstWord(String word, Fact fact) {
        String text = fact.getText();
        StringBuilder stringBuilder = new StringBuilder(text);
        int index = stringBuilder.indexOf(word);
        int spaceIndex = stringBuilder.indexOf(" ", index);
        if (spaceIndex > -1) {
            stringBuilder.delete(0, spaceIndex);
        }
        fact.setText(stringBuilder.toString().trim());
    }

    /**
     * Decides whether a Russian fact is noise: trimmed text starting with 'См. также' or 'Дата
     * дана по новому стилю', or one character long; a bare RU_RELIGIOZNIE label; an exact
     * CENTURY_ARRAY entry; untrimmed text ending in 'ские:'; or text containing PT_WASTE_END. The
     * last four checks form an else-if chain, so only the first matching condition among them is
     * tried.
     */
    private boolean isWasteFact(String text) {
        String trimmedText = text.trim();

        if (trimmedText.startsWith("См. также") ||
                trimmedText.startsWith("Дата дана по новому стилю") ||
                trimmedText.length() == 1) {
            return true;
        }

        if (trimmedText.contains(RU_RELIGIOZNIE)) {
            // 12 is the length of RU_RELIGIOZNIE, so text at most two characters longer than the
            // label is noise.
            if (trimmedText.length() - 12 < 3) {
                return true;
            } else if (trimmedText.endsWith(RU_RELIGIOZNIE)) {
                return true;
            }
        }

        else if (trimmedText.contains("X")) {
            for (String century : CENTURY_ARRAY) {
                if (century.equals(trimmedText)) {
                    return true;
                }
            }
        } else if (text.endsWith("ские:")) {
            return true;
        } else if (text.contains(PT_WASTE_END)) {
            return true;
        }

        return false;
    }

    /**
     * True when name starts with one of RU_WASTE_CATEGORIES.
     */
    private boolean isWasteCategoryRu(String name) {
        for (String category : RU_WASTE_CATEGORIES) {
            if (name.startsWith(category)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when name starts with any entry of categories.
     */
    private static boolean isWasteCategory(String name, String [] categories) {
        for (String category : categories) {
            if (name.startsWith(category)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when name starts with an English or Portuguese waste prefix.
     */
    private boolean isWasteCategoryEn(String name) {

        for (String category : EN_WASTE_CATEGORIES) {
            if (name.startsWith(category)) {
                return true;
            }
        }

        for (String category : PT_WASTE_CATEGORIES) {
            if (name.startsWith(category)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs deletePrefixesAndDoubleStars on every subcategory that has a fact list; it has to
     * follow createMarkedSubcategories, which still reads the stars.
     */
    public void deleteMarkers(ArrayList<Category> categories) {

        ArrayList<Fact> prefixFacts;
        for (Category category : categories) {
            for (Subcategory subcategory : category.getSubcategories()) {
                prefixFacts = subcategory.getFacts();

                if (prefixFacts == null) {
                    continue;
                }
                deletePrefixesAndDoubleStars(prefixFacts);
            }
        }
    }

    /**
     * Full post-processing of a parse result. The language step writes '=====' markers and joins
     * starred items to headers; createMarkedSubcategories reads those markers and star levels, so
     * it comes before deleteMarkers strips them. Promotion, empty-removal and reordering work on
     * the cleaned structure, then link generation, and the year is read last from text with
     * anchors removed. Any language other than 'ru' and 'en' gets the resource-driven category
     * filter and the multilingual pass.
     */
    public void normalizeData(ArrayList<Category> categories, String lang) {
        
        if ("ru".equals(lang)) {
            normalizeDataRu(categories);
        } else if ("en".equals(lang)) {
            normalizeDataEn(categories);
        } else {
            deleteWastedCategories(categories);
            normalizeDataMultiLingual(categories);
        }
        createMarkedSubcategories(categories);
        deleteMarkers(categories);
        createCategoriesFromSubcategories(categories, lang, mContext);
        deleteEmptySubcategories(categories);
        deleteEmptyCategories(categories);
        reorderCategories(categories);

        generateLinks(categories, lang);
        fillDateC(categories);
    }

    /**
     * Moves every fact containing ', -' into a subcategory named by the text before it, with links
     * flattened, and keeps only the text after it as the fact. Consecutive facts with the same
     * name share one subcategory. After a category's subcategories are scanned, the current prefix
     * subcategory is appended to that category if it holds facts, and a fresh one is started for
     * the next category.
     */
    private void createPrefixSubcategoriesEn(ArrayList<Category> categories) {

        Subcategory prefixSubcategory = new Subcategory("");
        for(Category category : categories) {
            for (int ic = 0; ic < category.getSubcategories().size(); ic++) {
                Subcategory subcategory = category.getSubcategories().get(ic);
                for (int ifa = 0; ifa < subcategory.getFacts().size();) {
                    Fact fact = subcategory.getFacts().get(ifa);
                    String text = fact.getText();
                    int index = text.indexOf(EN_PREFIX_SIGN);
                    if (index > -1) {
                        int textIndex = index + EN_PREFIX_SIGN.length();
                        String newSubcatName = text.substring(0, index);
                        if (newSubcatName.contains("[[")) {
                            newSubcatName = deleteLinkTag(newSubcatName);
                        }
                        if (!newSubcatName.equals(prefixSubcategory.getName())) {
                            prefixSubcategory = new Subcategory(newSubcatName);
                        }
                        fact.setText(text.substring(textIndex));
                        prefixSubcategory.addFact(fact);
                        subcategory.getFacts().remove(ifa);
                        continue;
                    }
                    ifa++;
                }
            }

            if (!prefixSubcategory.isEmpty()) {
                category.addSubcategory(prefixSubcategory);
                prefixSubcategory = new Subcategory("");
            }
        }
    }

    /**
     * Moves facts whose first word is RU_KATOLICIZM or RU_PRAVOSLAVIE, as firstWordIs judges it,
     * into subcategories named by those words and cuts the word off the text. The two
     * subcategories are appended to each category that yields such facts and renewed for the next
     * category.
     */
    private void createReligionSubcategoriesRu(ArrayList<Category> categories) {

        Subcategory catSubcategory = new Subcategory(this.RU_KATOLICIZM);
        Subcategory pravoslavieSubcategory = new Subcategory(this.RU_PRAVOSLAVIE);
        for(Category category : categories) {
            for (int ic = 0; ic < category.getSubcategories().size(); ic++) {
                Subcategory subcategory = category.getSubcategories().get(ic);
                for (int ifa = 0; ifa < subcategory.getFacts().size();) {
                    Fact fact = subcategory.getFacts().get(ifa);

                    if (firstWordIs(RU_KATOLICIZM, fact)) {
                        deleteFirstWord(RU_KATOLICIZM, fact);
                        catSubcategory.addFact(fact);
                        subcategory.getFacts().remove(ifa);
                        continue;
                    } else if (firstWordIs(RU_PRAVOSLAVIE, fact)) {
                        deleteFirstWord(RU_PRAVOSLAVIE, fact);
                        pravoslavieSubcategory.addFact(fact);
                        subcategory.getFacts().remove(ifa);
                        continue;
                    }
                    ifa++;
                }
            }
            if (!catSubcategory.isEmpty()) {
                category.addSubcategory(catSubcategory);
                catSubcategory = new Subcategory(this.RU_KATOLICIZM);
            }
            if (!pravoslavieSubcategory.isEmpty()) {
                category.addSubcategory(pravoslavieSubcategory);
                pravoslavieSubcategory = new Subcategory(this.RU_PRAVOSLAVIE);
            }
        }
    }

    /**
     * True when the trimmed text starts with word. Otherwise a leading file link and one space
     * after it are dropped, and the text counts if it then starts with a link and word occurs
     * before the first ']]': with word 'W', '[[File:a]] [[W]] x' is true and 'x W' is false.
     */
    private boolean firstWordIs(String word, Fact fact) {
        String text = fact.getText();
        StringBuilder stringBuilder = new StringBuilder(text.trim());
        int wordIndex = stringBuilder.indexOf(word);
        if (wordIndex == -1) {
            return false;
        } else if (wordIndex == 0) {
            return true;
        } else {
            int imgIndex = stringBuilder.indexOf(this.FILE_TAG);
            if (imgIndex == 0) {
                int imgEnd = stringBuilder.indexOf(this.LINK_END, imgIndex);
                stringBuilder.delete(imgIndex, imgEnd + LINK_END.length());
                if (stringBuilder.indexOf(" ") == 0) {
                    stringBuilder.deleteCharAt(0);
                }
            }
            int linkStart = stringBuilder.indexOf(LINK_START);
            int linkEnd = stringBuilder.indexOf(LINK_END);
            wordIndex = stringBuilder.indexOf(word);

            if (linkStart == 0 && wordIndex < linkEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the subcategories of currentCategory named by the string array whose R.array field is
     * called category. The field is looked up by reflection; with a Context the array comes from
     * resources, otherwise from mExternalResources under the same name, which must hold a
     * String[]. A subcategory is listed once for each entry its name contains. null when the field
     * is absent, no array is available or the array is empty.
     */
    private ArrayList<Subcategory> findChildSubcategories(String category, Category currentCategory) {

        int subcatsId = -1;

        try {
            Class resClass = R.array.class;
            Field field = resClass.getField(category);
            subcatsId = field.getInt(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (subcatsId > -1) {
            String [] subcatsNames = null;
            if (mContext != null) {
                subcatsNames = mContext.getResources().getStringArray(subcatsId);
            } else {
                Object subcatsNamesObject = mExternalResources.get(category);
                if (subcatsNamesObject == null || !(subcatsNamesObject instanceof String[])) {
                    return null;
                }
                subcatsNames = (String[])subcatsNamesObject;
            }

            if (subcatsNames == null) {
                return null;
            }

            if (subcatsNames.length > 0) {
                ArrayList<Subcategory> prefixes = new ArrayList<>();
                ArrayList<Subcategory> subcategories = currentCategory.getSubcategories();
                for (Subcategory subcategory : subcategories) {
                    for (int i = 0; i < subcatsNames.length; i++) {
                        if (subcategory.getName().contains(subcatsNames[i])) {
                            prefixes.add(subcategory);
                        }
                    }
                }
                return prefixes;
            }
        }
        return null;
    }

    /**
     * Turns the first subcategory of currentCategory whose name contains subcategoryName into a
     * new Category named subcategoryName. If that subcategory has a fact list, its facts go into
     * one unnamed subcategory of the result; if not, the subcategories from findChildSubcategories
     * move across under their own names and are removed from currentCategory. This match is
     * case-sensitive, unlike the caller's lower-cased test, and null comes back when nothing
     * matches.
     */
    private Category createCategoryFromEmptySubcategory(String subcategoryName, Category currentCategory) {

        Category result = null;

        ArrayList<Subcategory> subcategories = currentCategory.getSubcategories();

        for (int i = 0; i < subcategories.size();) {
            Subcategory subcategory = subcategories.get(i);
            if (subcategory.getName().contains(subcategoryName)) {
                result = new Category(subcategoryName);
                ArrayList<Fact> facts = subcategory.getFacts();
                if (facts != null) {
                    addFactsToCategory(result, "", facts);
                } else {
                    ArrayList<Subcategory> prefixSubcategories = findChildSubcategories(subcategoryName, currentCategory);
                    if (prefixSubcategories != null) {
                        for (Subcategory prefixSubcategory : prefixSubcategories) {
                            addFactsToCategory(result, prefixSubcategory.getName(), prefixSubcategory.getFacts());
                            currentCategory.getSubcategories().remove(prefixSubcategory);
                        }
                    }
                }
                // only the first match: the caller removes that one subcategory
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * Loads from resources the name prefix of the category to put first.
     */
    public void reorderCategories(ArrayList<Category> categories) {
        String start = mContext.getResources().getString(R.string.first_category_start_with);
        reorderCategories(categories, start);
    }

    /**
     * Moves the first category whose name starts with start to the front; the others keep their
     * order, and nothing changes without a match.
     */
    public void reorderCategories(ArrayList<Category> categories, String start) {
        Category category;
        for (int i = 0; i < categories.size(); i++) {
            category = categories.get(i);
            if (category.getName().startsWith(start)) {
                categories.remove(i);
                categories.add(0, category);
                break;
            }
        }
    }

    /**
     * Loads the localized list of subcategory names to promote, for lang.
     */
    private void createCategoriesFromSubcategories(ArrayList<Category> categories, String lang, Context context) {

        String [] emptySubcategories = LocalizeUtils.getLocalizedStringArray(R.array.empty_subcategory_to_category_array, lang, context);
        createCategoriesFromSubcategories(categories, lang, emptySubcategories);
    }

    /**
     * Stores value under resName for findChildSubcategories to use when this parser has no
     * Context; resName is matched against the R.array field name and value must be a String[].
     */
    public void addExternalResource(String resName, Object value) {
        mExternalResources.put(resName, value);
    }

    /**
     * For each name in emptySubcategories, every subcategory whose lower-cased name contains the
     * lower-cased name is promoted through createCategoryFromEmptySubcategory. The new category is
     * appended, so later passes of the j loop also visit it, and the old subcategory is removed
     * only when a category was made. Categories whose subcategory list is null are removed.
     */
    public void createCategoriesFromSubcategories(ArrayList<Category> categories, String lang, String [] emptySubcategories) {

        Category category;
        ArrayList<Subcategory> subcategories;
        String name;
        for (int i = 0; i < emptySubcategories.length; i++) {
            name = emptySubcategories[i].toLowerCase();
            for (int j = 0; j < categories.size(); j++) {
                category = categories.get(j);
                subcategories = category.getSubcategories();
                if (subcategories == null) {
                    categories.remove(j);
                    continue;
                }
                for (int k = 0; k < subcategories.size();) {
                    Subcategory subcategory = subcategories.get(k);
                    String subcategoryName = subcategory.getName().toLowerCase();
                    if (subcategoryName != null && subcategoryName.contains(name)) {
                        Category newCategory = createCategoryFromEmptySubcategory(emptySubcategories[i], category);
                        if (newCategory != null) {
                            categories.add(newCategory);
                            subcategories.remove(k);
                            continue;
                        }
                    }
                    k++;
                }
            }
        }
    }

    /**
     * Builds a category named after subcategory and appends it to allCategories. With more than
     * two facts, facts containing 'ужские' or 'енские' are removed from the source list, a fact
     * containing 'равославны' or 'атолическ' starts a new subcategory named by its text, and every
     * other fact is copied as a new Fact into the current subcategory. With two or fewer, the
     * original facts move unchanged into one unnamed subcategory. Subcategories with a null fact
     * list are dropped before the category is added.
     */
    private void createImeninyCategory(Subcategory subcategory, ArrayList<Category> allCategories) {

        Category category = new Category(subcategory.getName());
        Subcategory currentSubcategory = new Subcategory("");
        category.addSubcategory(currentSubcategory);
        Fact fact;
        ArrayList<Fact> facts = subcategory.getFacts();
        ArrayList<Fact> factsToDelete = new ArrayList<>();
        String text;
        Fact newFact;
        if (facts.size() > 2) {
            for (int i = 0; i < facts.size();) {
                fact = facts.get(i);
                text = fact.getText();
                if (text.contains("ужские") || text.contains("енские")) {
                    facts.remove(fact);
                    continue;
                } else if (text.contains("равославны") || text.contains("атолическ")) {
                    currentSubcategory = new Subcategory(text);
                    category.addSubcategory(currentSubcategory);
                } else {
                    newFact = new Fact(text);
                    currentSubcategory.addFact(newFact);
                    newFact.setCategory(category);
                }
                i++;
            }
        } else {
            factsToDelete.addAll(facts);
            Subcategory newSubcategory = new Subcategory("");
            for (Fact factToDelete : factsToDelete) {
                newSubcategory.addFact(factToDelete);
                factToDelete.setCategory(category);
            }
            category.addSubcategory(newSubcategory);
        }

        ArrayList<Subcategory> subcategories = category.getSubcategories();
        for (int i = 0; i < subcategories.size();) {
            if (subcategories.get(i).getFacts() == null) {
                subcategories.remove(i);
            } else {
                i++;
            }
        }

        allCategories.add(category);
    }

    /**
     * Loads the waste category prefixes from resources.
     */
    private void deleteWastedCategories(ArrayList<Category> categories) {

        String [] wastedCategories = mContext.getResources().getStringArray(R.array.wasted_categories_array);
        deleteWastedCategories(categories, wastedCategories);
    }

    /**
     * Removes every category whose trimmed name starts with one of wastedCategories.
     */
    public static void deleteWastedCategories(ArrayList<Category> categories, String [] wastedCategories) {

        Category category;
        String name;
        for (int i = 0; i < categories.size();) {
            category = categories.get(i);
            name = category.getName().trim();
            if (isWasteCategory(name, wastedCategories)) {
                categories.remove(category);
                continue;
            }
            i++;
        }
    }

    /**
     * Splits marked groups out of each subcategory. A fact starting with '=====' is removed and
     * starts a new subcategory, appended to the category and named by the normalized text after
     * the marker. The facts after it move into that subcategory while they match its level: '***'
     * items at level 2, '**' items at level 1, with or without the em dash in front, and every
     * fact at any other level; ';' headers met at levels 1 and 2 are dropped. So ['=====**Islam',
     * '*** A', 'B'] yields a subcategory 'Islam' holding '*** A' and leaves 'B'.
     */
    public void createMarkedSubcategories(ArrayList<Category> categories) {
        for (Category category : categories) {
            for (int ic = 0; ic < category.getSubcategories().size(); ic++) {
                Subcategory subcategory = category.getSubcategories().get(ic);
                if (subcategory.getFacts() == null) {
                    continue;
                }
                int level = 0;
                Subcategory currentSubcategory = null;
                for (int ifa = 0; ifa < subcategory.getFacts().size();) {
                    Fact fact = subcategory.getFacts().get(ifa);

                    String text = fact.getText();

                    if (text.startsWith("=====")) {
                        level = calcLevel(text);
                        StringBuilder stringBuilder = new StringBuilder(fact.getText());
                        // Deleting 5 + level characters removes the marker and its level stars;
                        // normalizeCategoryName already stripped every other star before
                        // markAsSubdirectory added them, so calcLevel counts only those.
                        stringBuilder.delete(0, 5 + level);
                        String name = stringBuilder.toString().trim();
                        name = normalizeCategoryName(name);
                        currentSubcategory = new Subcategory(name);
                        category.addSubcategory(currentSubcategory);
                        subcategory.getFacts().remove(ifa);
                        continue;
                    } else if (currentSubcategory != null) {
                        if (level == 2) {
                            if (text.startsWith("***") || text.startsWith(RU_DASH +"***")) {
                                currentSubcategory.addFact(fact);
                                subcategory.getFacts().remove(ifa);
                                continue;
                            } else if (text.startsWith(";")) {
                                subcategory.getFacts().remove(ifa);
                                continue;
                            }
                        } else if (level == 1) {
                            if (text.startsWith("**") || text.startsWith(RU_DASH + "**")) {
                                currentSubcategory.addFact(fact);
                                subcategory.getFacts().remove(ifa);
                                continue;
                            } else if (text.startsWith(";")) {
                                subcategory.getFacts().remove(ifa);
                                continue;
                            }
                        } else {
                            currentSubcategory.addFact(fact);
                            subcategory.getFacts().remove(ifa);
                            continue;
                        }
                        // A fact that does not fit ends the group: it stays where it is, and later
                        // facts are not collected until the next marker.
                        currentSubcategory = null;
                        level = 0;
                    }
                    ifa++;
                }
            }
        }
    }
}
