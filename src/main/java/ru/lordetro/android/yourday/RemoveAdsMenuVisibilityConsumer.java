/*
 * Sets the visibility of the fragment's remove-ads menu item from a Boolean signal.
 */
package ru.lordetro.android.yourday;

import io.reactivex.functions.Consumer;

class RemoveAdsMenuVisibilityConsumer implements Consumer<Boolean> {
  final SubcategoryListFragment fragment;
  RemoveAdsMenuVisibilityConsumer(SubcategoryListFragment listFragment) {
    fragment = listFragment;
  }
  @Override
  public void accept(Boolean value) throws Exception {
    // The item ends up hidden for true and false alike, because the short-circuit expression is
    // false without reading value, so a null value is never unboxed.
    fragment.mRemoveAdsMenuItem.setVisible(false && value);
  }
}
