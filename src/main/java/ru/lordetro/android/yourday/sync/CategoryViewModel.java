/*
 * Exposes one category, chosen by id, as LiveData for the UI. The constructor splits the composite
 * key into a category id and a language-date id. It then splits that id again into language and
 * date, and subscribes with no lifecycle to the repository's category list for that pair. Each
 * list change is scanned for the matching id and posted to categoryObservable. onCleared removes
 * the subscription and lets the repository clean up.
 */
package ru.lordetro.android.yourday.sync;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.persistence.CategoryEntity;
import ru.lordetro.android.yourday.persistence.DateEntity;

public class CategoryViewModel extends AndroidViewModel {

    private static final String TAG = "CategoryViewModel";

    private final MutableLiveData<Category> categoryObservable = new MutableLiveData<>();

    /**
     * Compared against each Category.getId() whenever the list changes. It is fixed for the
     * model's lifetime.
     */
    private String mCategoryId;

    @SuppressWarnings("FieldCanBeLocal")
    private String mLangDateId;

    private CategoryListRepository mCategoryListRepository;
    private LiveData<List<Category>> categoryListLiveData;
    private ListCategoryObserver mObserver;

    /**
     * Expects a key in the format built by createKey, since the parsed parts are read by position
     * at index 0 and 1.
     */
    public CategoryViewModel(@NonNull Application application, String categoryIdKey) {
        super(application);

        //Десериализуем ключ категории
        String[] t = CategoryEntity.parseKey(categoryIdKey);
        mCategoryId = t[0];
        mLangDateId = t[1];
        //Десериализуем LangDateId
        t = DateEntity.parseKey(mLangDateId);
        String lang = t[0];
        String date = t[1];

        //Вычитываем категории
        mCategoryListRepository = CategoryListRepository.getInstance(getApplication(), lang, date);
        categoryListLiveData = mCategoryListRepository.getCategoryListLiveData();
        mObserver = new ListCategoryObserver();
        // observeForever binds the observer to no lifecycle, so it stays registered until
        // onCleared removes it.
        categoryListLiveData.observeForever(mObserver);
    }

    public @NonNull LiveData<Category> getCategoryObservable() {
        return categoryObservable;
    }

    public static String createKey(@NonNull String categoryId, @NonNull String langDateId) {
        return CategoryEntity.createKey(categoryId, langDateId);
    }

    @Override
    protected void onCleared() {
        // Unsubscribes first so no further list changes reach this model, then lets the repository
        // release its own state.
        if (categoryListLiveData != null && mObserver != null) {
            categoryListLiveData.removeObserver(mObserver);
            mCategoryListRepository.onCleared();
        }
    }

    private class ListCategoryObserver implements Observer<List<Category>> {
        @Override
        public void onChanged(List<Category> categories) {

            //Ищем категорию
            for (Category category : categories) {
                if (category.getId().equals(mCategoryId)) {
                    Log.d(TAG, "onChanged:" + category.getName());
                    // postValue can be called from any thread. Only the first category with a
                    // matching id is published.
                    categoryObservable.postValue(category);
                    break;
                }
            }

        }
    }
}
