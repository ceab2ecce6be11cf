/*
 * Callback that rebuilds the navigation list from filtered category presentations.
 */
package ru.lordetro.android.yourday;

import java.util.ArrayList;

public interface NavigationPresentation {
    void fillNavigationPresentation(ArrayList<CategoriesFilter.CategoryPresentation> dateFilteredCategories);
}
