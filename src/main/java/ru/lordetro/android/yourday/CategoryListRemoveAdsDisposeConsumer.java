/*
 * Listens to an ads-removed stream owned by the fragment: the first true value hides the
 * fragment's remove-ads menu item and then disposes the fragment's own subscription through
 * mRemoveAdsDisposable. Disposing is skipped when no disposable is stored yet or it has already
 * been disposed.
 */
package ru.lordetro.android.yourday;

import io.reactivex.functions.Consumer;

class CategoryListRemoveAdsDisposeConsumer implements Consumer<Boolean> {
   final CategoryListFragment fragment;

  CategoryListRemoveAdsDisposeConsumer(CategoryListFragment fragment) {
     this.fragment = fragment;
   }

  /**
   * On a removal signal, hides the remove-ads item and disposes the subscription so no further
   * values arrive. A null value throws on unboxing.
   */
  public void accept(Boolean isAdvertisementRemoved) throws Exception {
    if (isAdvertisementRemoved) {
      this.fragment.mRemoveAdsMenuItem.setVisible(false);
      if (this.fragment.mRemoveAdsDisposable != null && !this.fragment.mRemoveAdsDisposable.isDisposed()) {
        this.fragment.mRemoveAdsDisposable.dispose();
      }
    }
   }
}
