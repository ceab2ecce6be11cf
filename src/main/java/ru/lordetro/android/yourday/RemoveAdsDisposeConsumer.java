/*
 * Handles a Boolean signal for the subcategory list fragment. On true it hides the remove-ads menu
 * item and ends the fragment's remove-ads subscription, reaching both through the fragment's
 * package-visible fields. The dispose call is guarded, so a missing or already ended subscription
 * is left alone.
 */
package ru.lordetro.android.yourday;

import io.reactivex.functions.Consumer;

class RemoveAdsDisposeConsumer implements Consumer<Boolean> {
  final SubcategoryListFragment fragment;
  RemoveAdsDisposeConsumer(SubcategoryListFragment listFragment) {
    fragment = listFragment;
  }
  @Override
  public void accept(Boolean value) throws Exception {
    if (value) {
      fragment.mRemoveAdsMenuItem.setVisible(false);
      if (fragment.mRemoveAdsDisposable != null
      && !fragment.mRemoveAdsDisposable.isDisposed()) {
        fragment.mRemoveAdsDisposable.dispose();
      }
    }
  }
}
