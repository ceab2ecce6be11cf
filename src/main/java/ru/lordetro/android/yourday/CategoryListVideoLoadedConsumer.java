/*
 * Connects a video-loaded stream to the category adapter, one notifyVideoLoaded call per value,
 * true or false; a null value throws when booleanValue unboxes it.
 */
package ru.lordetro.android.yourday;

import io.reactivex.functions.Consumer;

class CategoryListVideoLoadedConsumer implements Consumer<Boolean> {
   final CategoryListFragment.CategoryAdapter adapter;

  CategoryListVideoLoadedConsumer(CategoryListFragment.CategoryAdapter adapter) {
     this.adapter = adapter;
   }

  /**
   * Passes every video-loaded value on; the adapter rebinds the ads row only if one was assigned.
   */
  public void accept(Boolean isVideoLoaded) throws Exception {
     this.adapter.notifyVideoLoaded(isVideoLoaded.booleanValue());
   }
}
