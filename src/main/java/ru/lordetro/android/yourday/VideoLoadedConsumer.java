/*
 * Passes a video-loaded signal on to the list adapter, which redraws the whole list whatever the
 * flag says.
 */
package ru.lordetro.android.yourday;

import io.reactivex.functions.Consumer;

class VideoLoadedConsumer implements Consumer<Boolean> {
  final SubcategoryListFragment.SubCategoryAdapter adapter;
  VideoLoadedConsumer(SubcategoryListFragment.SubCategoryAdapter adapter) {
    this.adapter = adapter;
  }
  @Override
  public void accept(Boolean b) throws Exception {
    adapter.notifyVideoLoaded(b);
  }
}
