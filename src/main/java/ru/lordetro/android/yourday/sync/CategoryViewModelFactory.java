/*
 * Builds CategoryViewModel instances that carry the application and a category key, which a
 * no-argument constructor could not receive. Any other requested class yields null.
 */
package ru.lordetro.android.yourday.sync;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CategoryViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    @NonNull
    private final Application mApplication;
    private final String mCategoryIdKey;

    public CategoryViewModelFactory(@NonNull Application mApplication, String categoryIdKey) {
        this.mApplication = mApplication;
        this.mCategoryIdKey = categoryIdKey;
    }

    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        // This is an exact class comparison, so subclasses of CategoryViewModel fall through to
        // null.
        if(modelClass == CategoryViewModel.class) {
            //noinspection unchecked
            return (T) new CategoryViewModel(mApplication, mCategoryIdKey);
        }
        return null;
    }
}
