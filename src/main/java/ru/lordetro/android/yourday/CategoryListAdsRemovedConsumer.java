/*
 * Listens to an ads-removed stream and tells the category adapter through notifyAdsRemoved once
 * ads are gone, so the list can drop its ads row; a false value changes nothing.
 */
package ru.lordetro.android.yourday;

import io.reactivex.functions.Consumer;

class CategoryListAdsRemovedConsumer implements Consumer<Boolean> {
   final CategoryListFragment.CategoryAdapter adapter;

  CategoryListAdsRemovedConsumer(CategoryListFragment.CategoryAdapter adapter) {
     this.adapter = adapter;
   }

  /**
   * Forwards only a true removal signal to the adapter; false is ignored and null throws on
   * unboxing.
   */
  public void accept(Boolean isAdsRemoved) throws Exception {
    if (isAdsRemoved) {
      this.adapter.notifyAdsRemoved();
    }
   }
}
