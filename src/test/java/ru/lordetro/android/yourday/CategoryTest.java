/*
 * Checks under Robolectric that Category.calcFavoriteFacts leaves the favourite list empty for a
 * category built from a name alone. It passes the Robolectric application as the context the call
 * needs.
 */
package ru.lordetro.android.yourday;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /** A category made from a name (or a Room row) has no subcategories yet, so no favourites. */
    @Test
    public void favoritesOfACategoryWithoutSubcategories() {
        ArrayList<Category> categories = new ArrayList<>(List.of(new Category("Events")));
        // The call's effect is read back through the list's first element, the same Category
        // object passed in.
        Category.calcFavoriteFacts(categories, RuntimeEnvironment.getApplication());
        assertTrue(categories.get(0).getFavoriteFacts().isEmpty());
    }
}
