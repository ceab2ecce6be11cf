/*
 * Callback that opens a category, and optionally a subcategory and fact, by id.
 */
package ru.lordetro.android.yourday;

public interface NavigationInterface {
    public void navigate(String categoryId, String subcategoryId, String factId);
}
