/*
 * Sets the visibility of the fragment's remove-ads menu item from an ads-removed stream, writing
 * it directly on each value the stream emits.
 */
package ru.lordetro.android.yourday;

import io.reactivex.functions.Consumer;

/**
 * Hides the remove-ads item. The condition is always false and short-circuits, so a null value is
 * never unboxed.
 */
class CategoryListRemoveAdsMenuVisibilityConsumer implements Consumer<Boolean> {
   final CategoryListFragment fragment;

  CategoryListRemoveAdsMenuVisibilityConsumer(CategoryListFragment fragment) {
     this.fragment = fragment;
   }

  public void accept(Boolean advertisementRemoved) throws Exception {
     // This runs on every emission, so the item is hidden again even if other code showed it in
     // between.
     this.fragment.mRemoveAdsMenuItem.setVisible(false && advertisementRemoved.booleanValue());
   }
}
