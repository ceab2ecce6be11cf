/*
 * Reacts to a Boolean signal by telling the list adapter that ads are gone when the value is true;
 * a false value changes nothing.
 */
package ru.lordetro.android.yourday;

import io.reactivex.functions.Consumer;

class AdsRemovedConsumer implements Consumer<Boolean> {
  final SubcategoryListFragment.SubCategoryAdapter adapter;
  AdsRemovedConsumer(SubcategoryListFragment.SubCategoryAdapter adapter) {
    this.adapter = adapter;
  }
  @Override
  public void accept(Boolean value) throws Exception {
    if (value) {
      adapter.notifyAdsRemoved();
    }
  }

}
