/*
 * Data for one drawer row: title, icon resource, category id key, optional subcategory id and row
 * type.
 */
package ru.lordetro.android.yourday;

public class NavigationRow {
    public final static int TYPE_CATEGORY = 1;
    public final static int TYPE_CATEGORY_WITH_SUBCATEGORIES = 2;
    public final static int TYPE_SUBCATEGORY = 3;

    String title;
    int iconId;
    String id;
    String subcategoryId;

    int type = TYPE_CATEGORY;
}
