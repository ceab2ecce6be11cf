/*
 * Static helpers for fact texts that embed HTML links, and for Wikimedia image URLs. The link-word
 * methods find the literal "<a " tag, read the href up to the next double quote, keep the part
 * after its last slash, and add a ":xx:" prefix when the language from getLangFromURL differs from
 * the given one. calcImagePath turns a Commons file name into a 512px thumbnail URL through an MD5
 * folder scheme, and several MD5 variants share one static digest that is locked only below
 * Lollipop. The rest compare month and day, strip tags, and build a footer view and an install
 * prompt.
 */
package ru.lordetro.android.yourday.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.instantapps.InstantApps;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.FactLab;
import ru.lordetro.android.yourday.R;

/**
 * Set of utilities functions
 */
public class Utils {
    private static final String TAG = "vdnh.Utils";
    /**
     * These markers are matched literally, so a tag written with other spacing or single quotes is
     * not recognised.
     */
    public static final String A_TAG_HREF = "href=\"";
    public static final String A_TAG_START = "<a ";
    public static final String TAG_MIDDLE = "\">";
    public static final String A_TAG_FINISH = "</a>";
    /**
     * Created lazily by the first MD5 call and shared by every later caller.
     */
    public static MessageDigest sMdEnc;
    private static Object sLockObject = new Object();

    /**
     * Builds the Commons thumbnail URL: spaces become underscores, the MD5 of that name gives the
     * folder pair, and the name appears twice; e.g. "Foo bar.jpg" whose hash begins "3f" yields
     * .../thumb/3/3f/Foo_bar.jpg/512px-Foo_bar.jpg.
     */
    public static String calcImagePath(String name){
        StringBuilder imageMD5Name = new StringBuilder(name);
        int index = imageMD5Name.indexOf(" ");
        while (index != -1) {
            imageMD5Name.replace(index, index+1, "_");
            index = imageMD5Name.indexOf(" ");
        }
        String image = "";
        try {
            // encode image
            image = URLEncoder.encode(imageMD5Name.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Commons hashes the unencoded name, and the path uses the unencoded name too.
        String md5Image = getMD5EncryptedString(imageMD5Name.toString());

        StringBuilder builder = new StringBuilder();
        builder.append("https://upload.wikimedia.org/wikipedia/commons/thumb/");
        builder.append(md5Image.charAt(0));
        builder.append("/");
        builder.append(md5Image.charAt(0));
        builder.append(md5Image.charAt(1));
        builder.append("/");
        builder.append(imageMD5Name);
        builder.append("/512px-");
        builder.append(imageMD5Name);

        // SVG files get a PNG thumbnail name, so .png is appended; the test matches .svg anywhere
        // after the first character.
        if ( imageMD5Name.indexOf(".svg") > 0 ) {
            builder.append(".png");
        }
        return builder.toString();
    }

    /**
     * Rewrites a direct Commons .svg URL into its 512px PNG thumbnail URL; any other path comes
     * back unchanged.
     */
    public static String completeSVGPath(String originalPath) {
        int start = originalPath.lastIndexOf('/');
        String path = originalPath.substring(start + 1);
        StringBuilder svgPath = new StringBuilder(originalPath);
        // Check .svg URI https://upload.wikimedia.org/wikipedia/commons/c/c3/Albert_Einstein_facing_left_seen_from_above.svg
        // Have to transform to
        // https://upload.wikimedia.org/wikipedia/commons/thumb/c/c3/Albert_Einstein_facing_left_seen_from_above.svg/512px-Albert_Einstein_facing_left_seen_from_above.svg.png
        if (path.endsWith(".svg")) {
            // Insert thumb/ right after the fifth slash
            int sixthSlash = getIndexOf('/', 5, originalPath);
            // getIndexOf gives the position just past the fifth slash, so "thumb/" lands before
            // the c/c3 folders; with fewer than five slashes it returns -1 and only the suffix is
            // added.
            if (sixthSlash != -1) {
                svgPath.insert(sixthSlash, "thumb/");
            }
            svgPath.append("/512px-");
            svgPath.append(path);
            svgPath.append(".png");
        }
        return svgPath.toString();
    }

    /**
     * Only path is consulted: .svg paths go through completeSVGPath, and others return as given.
     */
    public static String completeThumb256Path(String originalPath, String path) {
        if (path.endsWith(".svg")) {
            return completeSVGPath(path);
        }
        return path;
    }

    public static String getTextWithoutBRTags(String sourceText) {
        // Only the exact "<br/>" spelling is converted; "<br>" or "<br />" stay.
        String result = sourceText.replace("<br/>", "\n");
        return result;
    }

    /**
     * Unwraps each link and keeps its visible text, so a <a href="x">B</a> c becomes a B c. It
     * stops at the first opening tag that has no closing "\">" or "</a>" after it, leaving the
     * rest as is.
     */
    public static String getTextWithoutATags(String sourceText) {
        StringBuilder resultText = new StringBuilder(sourceText);
        int startATag = resultText.indexOf(A_TAG_START);
        int finishATag = 0;
        int tagMiddle = 0;
        while (startATag != -1) {
            tagMiddle = resultText.indexOf(TAG_MIDDLE, startATag);
            finishATag = resultText.indexOf(A_TAG_FINISH, startATag);
            if (finishATag != -1 && tagMiddle != -1) {
                // The closing tag goes first because it lies after the opening one; deleting the
                // opening tag first would shift finishATag.
                resultText.delete(finishATag, finishATag + A_TAG_FINISH.length());
                resultText.delete(startATag, tagMiddle + TAG_MIDDLE.length());
            }
            else {
                break;
            }

            startATag = resultText.indexOf(A_TAG_START);
        }
        return resultText.toString();
    }

    /**
     * Accepts only ASCII 0-9; an empty string returns true.
     */
    public static boolean isDigitsOnly(String str) {
        final int len = str.length();
        for (int i = 0; i < len; i++) {
            if ("0123456789".indexOf(str.charAt(i)) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check is dates describe the same Day of Month
     * Formal check in MM/dd
     * @param dateFirst is first(base) date
     * @param dateSecond is second date
     * @return true if is, false otherwise
     */
    public static boolean isSameDay(Date dateFirst, Date dateSecond) {
        boolean result = false;

        if (dateFirst == null || dateSecond == null) {
            return result;
        }

        // Uses the default time zone and ignores the year: 5 March 1990 and 5 March 2024 match.
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(dateFirst);
        int firstMonth = calendar.get(Calendar.MONTH);
        int firstDay= calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(dateSecond);
        int secondMonth = calendar.get(Calendar.MONTH);
        int secondDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (firstMonth == secondMonth && firstDay == secondDay) {
            result = true;
        }
        return result;
    }

    /**
     * Check is dates describe the same Day of Month
     * Formal check in MM/dd
     * @param baseDate is first(base) date
     * @param checkedDate is second date
     * @return true if is, false otherwise
     */
    public static boolean isSameDay(long baseDate, long checkedDate) {
        boolean result = false;

        // Same month-and-day test on epoch milliseconds, with no null case to handle.
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(baseDate);
        int startMonth = calendar.get(Calendar.MONTH);
        int startDay= calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(checkedDate);
        int finishMonth = calendar.get(Calendar.MONTH);
        int finishDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (startMonth == finishMonth && startDay == finishDay) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the index just after the order-th occurrence, or -1 if there are fewer; for "a/b/c"
     * with order 2 it finds slashes at 1 and 3 and returns 4.
     */
    private static int getIndexOf(char target, int order, String stringToBeFound){
        int index = 0;
        for(int i = 1; i <= order; i++){
            index = stringToBeFound.indexOf(target, index);
            if (index == -1) {
                return index;
            }
            else {
                index++;
            }
        }
        return index;
    }

    /**
     * Returns the last path segment of the first link's href, moving on to the next link when the
     * first link's text is all digits, such as a year; the app-wide language from FactLab decides
     * the prefix. Returns "" when the text has no link.
     */
    public static String getFirstLinkWord(Fact fact) {
        String lang = FactLab.get().getLang();
        String resfact = fact.getText();

        int start = resfact.indexOf(A_TAG_START);
        if (start >= 0) {
            //there are links in this fact

            int end = resfact.indexOf(">", start);
            // end is the tag's closing '>' and end1 the next "</", so the substring between them
            // is the link text.
            int end1 = resfact.indexOf("</", end);
            boolean isNumber = TextUtils.isDigitsOnly(resfact.substring(end + 1, end1).trim());
            if (isNumber) {
                start = resfact.indexOf(A_TAG_START, end1);
            }
            start = resfact.indexOf(A_TAG_HREF, start) + A_TAG_HREF.length();
            end = resfact.indexOf("\"", start);
            resfact = resfact.substring(start, end);
            // Keeps only the segment after the last slash, e.g. .../wiki/Physik gives Physik.
            start = resfact.lastIndexOf("/") + 1;

            StringBuilder firstLinkLang = new StringBuilder(resfact.substring(start));
            if (!lang.equals(getLangFromURL(resfact))) {
                // So a de link read with lang en comes back as :de:Physik.
                firstLinkLang.insert(0, ":" + getLangFromURL(resfact) + ":");
            }

            return firstLinkLang.toString();
        }
        return "";
    }

    /**
     * Works like the one-argument form with the language passed in, and it also treats the link as
     * a number when its text minus the last character is all digits.
     */
    public static String getFirstLinkWord(Fact fact, String lang) {
        String resfact = fact.getText();

        int start = resfact.indexOf(A_TAG_START);
        if (start >= 0) {
            //there are links in this fact
            int end = resfact.indexOf(">", start);
            int end1 = resfact.indexOf("</", end);
            boolean isNumber = TextUtils.isDigitsOnly(resfact.substring(end + 1, end1).trim());
            if (isNumber) {
                start = resfact.indexOf(A_TAG_START, end1);
            }
            else {
                isNumber = TextUtils.isDigitsOnly(resfact.substring(end + 1, end1-1).trim());

                if (isNumber) {
                    start = resfact.indexOf(A_TAG_START, end1);
                }
            }
            start = resfact.indexOf(A_TAG_HREF, start) + A_TAG_HREF.length();
            end = resfact.indexOf("\"", start);
            resfact = resfact.substring(start, end);
            start = resfact.lastIndexOf("/") + 1;

            StringBuilder firstLinkLang = new StringBuilder(resfact.substring(start));
            if (!lang.equals(getLangFromURL(resfact))) {
                firstLinkLang.insert(0, ":" + getLangFromURL(resfact) + ":");
            }

            return firstLinkLang.toString();
        }
        return "";
    }

    /**
     * Reads the href of the last "<a " tag in the text, with the same segment and language
     * handling; returns "" when there is no link.
     */
    public static String getLastLinkWord(Fact fact) {
        String lang = FactLab.get().getLang();
        String resfact = fact.getText();

        int start = resfact.lastIndexOf(A_TAG_START);
        if (start >= 0) {
            //there are links in this fact

            start = resfact.indexOf(A_TAG_HREF, start) + A_TAG_HREF.length();

            int end = resfact.indexOf("\"", start);
            resfact = resfact.substring(start, end);
            start = resfact.lastIndexOf("/") + 1;

            StringBuilder lastLinkLang = new StringBuilder(resfact.substring(start));
            if (!lang.equals(getLangFromURL(resfact))) {
                lastLinkLang.insert(0, ":" + getLangFromURL(resfact) + ":");
            }

            return lastLinkLang.toString();
        }
        return "";
    }

    public static String getLastLinkWord(Fact fact, String lang) {
        String resfact = fact.getText();
        int start = resfact.lastIndexOf(A_TAG_START);
        // Also returns "" when the text has no double quote, as then no href value can be read.
        int end = resfact.lastIndexOf("\"");
        if (start < 0 || end < 0) {
            return "";
        }
        start = resfact.indexOf(A_TAG_HREF, start) + A_TAG_HREF.length();
        resfact = resfact.substring(start, resfact.indexOf("\"", start));

        start = resfact.lastIndexOf("/") + 1;

        StringBuilder lastLinkLang = new StringBuilder(resfact.substring(start));
        if (!lang.equals(getLangFromURL(resfact))) {
            lastLinkLang.insert(0, ":" + getLangFromURL(resfact) + ":");
        }

        return lastLinkLang.toString();
    }

    public static String getLangFromURL(String resfact) {
        String lang = null;
        if (resfact != null && resfact.length() >= 11) {
            lang = resfact.substring(8, 10);
        }
        return lang;
    }

    /**
     * Collects the last path segment of every link, skips year titles, and prefixes each with
     * ":xx:" when its language differs from basicLocale; a null basicLocale turns prefixes off.
     * Returns null, not an empty list, when the text has no "<a " at all.
     */
    public static ArrayList<String> getAllLinkWord(Fact fact, String basicLocale) {
        String resfact = fact.getText();

        int start = resfact.indexOf(A_TAG_START);
        if (start < 0) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();

        int hrefStart;
        int end;
        final int length = A_TAG_HREF.length();
        String linkTail;
        String linkLang;
        StringBuilder link;

        while (start >= 0) {
            hrefStart = resfact.indexOf(A_TAG_HREF, start) + length;
            if (hrefStart < 0) {
                break;
            }

            end = resfact.indexOf("\"", hrefStart);
            linkTail = resfact.substring(hrefStart, end);
            link = new StringBuilder(linkTail.substring(linkTail.lastIndexOf("/") + 1));

            linkLang = getLangFromURL(linkTail);
            if (!isYearTitle(link)) {
                if (basicLocale != null && !basicLocale.equals(linkLang)) {
                    link.insert(0,":" + linkLang + ":");
                }
                result.add(link.toString());
            }

            // Searching from start + 1 moves past the current tag to the next one.
            start = resfact.indexOf(A_TAG_START, start + 1);
        }

        return result;
    }

    /**
     * Below Lollipop every call is serialised on sLockObject; from Lollipop on, the shared digest
     * is used without a lock.
     */
    public static String getMD5EncryptedString(String encTarget){
        // Synchronized only below Lollipop
        String md5 = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            md5 = getMD5EncryptedStringThreadUnsafe(encTarget);
        }
        else {
            synchronized (sLockObject) {
                md5 = getMD5EncryptedStringThreadUnsafe(encTarget);
            }
        }
        return md5;
    }

    /**
     *  ThreadUnsafe
     */
    public static String getMD5EncryptedStringThreadUnsafe(String encTarget){
        try {
            if (null == sMdEnc) {
                sMdEnc = MessageDigest.getInstance("MD5");
            }
            final byte[] bytes = encTarget.getBytes("UTF-8");
            // digest(bytes) hashes and resets the shared instance in one call; signum 1 keeps the
            // value non-negative.
            BigInteger bi = new BigInteger(1,  sMdEnc.digest(bytes));
            String md5 = bi.toString(16);

            // BigInteger drops leading zeros, so the hex is left-padded to the full 32 digits.
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (NoSuchAlgorithmException e1) {
            System.out.println("Exception while encrypting to md5");
            e1.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable; callers then get null.
        return null;
    }

    /**
     *  ThreadUnsafe
     */
    public static String getMD5EncryptedStringOld(String encTarget){
        try {
            if (null == sMdEnc) {
                sMdEnc = MessageDigest.getInstance("MD5");
            }
            final byte[] bytes = encTarget.getBytes("UTF-8");
            // Feeds the shared instance, which the later digest() call reads and leaves reset.
            sMdEnc.update(bytes, 0, bytes.length);
        } catch (NoSuchAlgorithmException e1) {
            System.out.println("Exception while encrypting to md5");
            e1.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        BigInteger bi = new BigInteger(1, sMdEnc.digest());
        String md5 = bi.toString(16);

        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * Uses a fresh MessageDigest per call and the platform default charset rather than UTF-8;
     * returns "" if MD5 is unavailable.
     */
    public static String getMD5EncryptedString1(String encTarget){

        String MD5 = "MD5";
        String encryptedVal = "";
            MessageDigest digest;
        try {
            digest = java.security.MessageDigest
                    .getInstance(MD5);

            digest.update(encTarget.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // OR-ing 0x100 forces three hex digits and substring(1) keeps the low two, so byte
                // 0x0A becomes "10a" and then "0a".
                sb.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1));
            }
            encryptedVal = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encryptedVal;

    }

    /**
     * Check if is YearTitle.
     *
     * @return true if is YearTitle.
     */
    private static boolean isYearTitle(StringBuilder link) {
        // True for an all-digit title or for digits followed by " год", so "1905" and "1905 год"
        // match; " год" alone also matches because its empty prefix passes the digit test. Null or
        // empty gives false.
        boolean result = false;
        if (link != null && link.length() != 0) {
            if (isDigitsOnly(link.toString())) {
                result = true;
            } else if (link.toString().endsWith(" год")) {
                if (isDigitsOnly(link.substring(0, link.toString().lastIndexOf(" год")))) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Navigate from app to Installing page
     */
    public static void navigateToInstall(Activity activity, String lang, Date date){
        // Opens the Instant Apps install prompt at the site URL from resources, extended with
        // lang/date.html when both lang and date are given; a null activity does nothing.
        if (activity == null) {
            return;
        }
        StringBuilder targetUrl = new StringBuilder(
                activity.getResources().getString(R.string.index_site_url));

        if (lang != null && date != null) {
            targetUrl.append(lang).append("/")
                    .append(LocalizeUtils.dateToDateString(date))
                    .append(".html");
        }
        Log.w(TAG, "URL STRING:" + targetUrl.toString());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                targetUrl.toString()));

        // Request code 1 is passed along; any Throwable from the prompt, including a missing
        // Instant Apps library, is caught so it does not reach the caller.
        try {
            InstantApps.showInstallPrompt(activity, intent,1,
                    "Referer is Instant app.");
        }
        catch (Throwable e) {
            // install prompt is not available; ignore
        }
    }

    /**
     * Changes the passed Date itself to the current year, keeps month, day and time, and returns
     * the same object; with the default lenient Calendar, 29 February moved into a non-leap year
     * rolls to 1 March.
     */
    public static Date setCurrentYear(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        date.setTime(calendar.getTimeInMillis());
        return date;
    }

    public static TextView getFooter(FragmentActivity fragmentActivity) {

        // Padding is in raw pixels, not dp: 24 on three sides and 8 at the bottom.
        int px24 = 24;

        TextView footer = new TextView(fragmentActivity);
        footer.setPadding(px24, px24, px24, px24 / 3);
        footer.setText(Html.fromHtml(fragmentActivity.getApplication().getResources()
                .getString(R.string.license)));
        // Lets links inside the license HTML respond to taps.
        footer.setMovementMethod(LinkMovementMethod.getInstance());
        return footer;
    }


}
