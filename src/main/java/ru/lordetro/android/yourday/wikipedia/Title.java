/*
 * Holds one article title with an optional thumbnail URL and size. It converts to and from a
 * persistence entity, a compact JSON object and a REST response with "title" and "thumbnail"
 * fields. Equality and hashing go by title text.
 */
package ru.lordetro.android.yourday.wikipedia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ru.lordetro.android.yourday.persistence.TitleEntity;

public class Title {

    /**
     * Keys written by toJson and read back by the JsonElement constructor.
     */
    public static final String JSON_NAME = "NAME";
    public static final String JSON_WIDTH = "WIDTH";
    public static final String JSON_HEIGHT = "HEIGHT";
    public static final String JSON_PICTURE = "PICTURE";


    private String mTitle;
    private String mBigPictureURL;
    private int mWidth;
    private int mHeight;

    public String redirect;
    /**
     * Set by QueryPageTitles from the first revision's content; toJson and toEntity do not carry
     * it.
     */
    public String starRevision;

    public Title(String title) {
        this(title, null);
    }

    public Title(String title, String bigPictureURL) {
        this.mTitle = title;
        this.mBigPictureURL = bigPictureURL;
    }

    public Title(TitleEntity titleEntity) {
        mTitle = titleEntity.name;
        mBigPictureURL = titleEntity.thumbUrl;
        mWidth = titleEntity.width;
        mHeight = titleEntity.height;
    }

    /**
     * Reads the shape toJson writes: "NAME" is required, and width and height are read only when
     * "PICTURE" is present, so a title saved without a picture comes back with size 0x0.
     */
    public Title(JsonElement jsonObj){
        JsonObject jo = jsonObj.getAsJsonObject();

        mTitle = jo.get(JSON_NAME).getAsString();
        if (jo.has(JSON_PICTURE)){
            mBigPictureURL = jo.get(JSON_PICTURE).getAsString();
            mWidth = jo.get(JSON_WIDTH).getAsInt();
            mHeight = jo.get(JSON_HEIGHT).getAsInt();

        }
    }

    /**
     * Two Titles are equal when their names match; every other case falls back to identity
     * comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Title){
            if (mTitle.equals(((Title)obj).getTitle())) {
                return true;
            }
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Equal titles share a name, so the name's hash keeps hash sets and maps consistent.
        return mTitle == null ? 0 : mTitle.hashCode();
    }

    public String getBigPictureURL() {
        return mBigPictureURL;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setBigPictureURL(String bigPictureURL) {
        this.mBigPictureURL = bigPictureURL;
    }

    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Expects a top-level "title" string, whose absence throws, and an optional "thumbnail" object
     * holding "source", "width" and "height".
     */
    public static Title parseFromRestResp(String json){
        JsonParser parser = new JsonParser();
        JsonElement o = parser.parse(json);

        JsonObject jo = o.getAsJsonObject();
        Title t = new Title(jo.get("title").getAsString());

        JsonElement thb = jo.get("thumbnail");
        if ( thb != null ) {

            JsonObject thbObject = thb.getAsJsonObject();
            t.setBigPictureURL(
                    thbObject.get("source").getAsString()

            );
            t.mHeight = thbObject.get("height").getAsInt();
            t.mWidth = thbObject.get("width").getAsInt();

        }

        return t;

    }

    /**
     * Only the name, thumbnail URL and size are copied; redirect and starRevision are not.
     */
    public TitleEntity toEntity(){
        TitleEntity te = new TitleEntity();
        te.name = mTitle;
        te.thumbUrl = mBigPictureURL;
        te.width = mWidth;
        te.height = mHeight;

        return te;
    }

    /**
     * The picture keys are written only with a non-null URL, so a title without a thumbnail
     * serializes to an object holding "NAME" alone.
     */
    public JsonElement toJson(){
        JsonObject jo = new JsonObject();
        jo.addProperty(JSON_NAME, mTitle);
        if (mBigPictureURL != null) {
            jo.addProperty(JSON_PICTURE, mBigPictureURL);
            jo.addProperty(JSON_WIDTH, mWidth);
            jo.addProperty(JSON_HEIGHT, mHeight);
        }

        return jo;
    }

}
