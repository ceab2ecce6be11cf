/*
 * Binds a screen to the shared CategoryListRepository of one language and date and relays its
 * category list through the view model's own LiveData. setLangDateKey must be called before
 * getLoadingStatus. It detaches from any previous repository LiveData, attaches a forever observer
 * to the new one, and ListCategoryObserver reposts each list to categoryListObservable. onCleared
 * removes that observer and then lets the repository decide whether to stop its subscription.
 */
package ru.lordetro.android.yourday.sync;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.utils.LocalizeUtils;

public class CategoryListViewModel extends AndroidViewModel {

    /**
     * What the UI observes. This object stays the same when setLangDateKey switches language and
     * date.
     */
    private final MutableLiveData<List<Category>> categoryListObservable = new MutableLiveData<>();
    private LiveData<List<Category>> categoryListLiveData;
    private ListCategoryObserver mObserver;
    private String mLangDateKey;
    private String mLang;
    private String mDateString;
    private CategoryListRepository categoryListRepository;

    public CategoryListViewModel(Application application) {
        super(application);
    }

    public LiveData<List<Category>> getCategoryListObservable() {
        return categoryListObservable;
    }

    public String getDateString() {
        return mDateString;
    }

    public String getLang() {
        return mLang;
    }

    public String getLangDateKeyValue() {
        return mLangDateKey;
    }

    public LiveData<String> getLoadingStatus() {
        return categoryListRepository.getLoadingStatus();
    }

    @Override
    protected void onCleared() {
        // The observer is removed before repository.onCleared so that, when it was the last one,
        // hasObservers is false and the repository disposes its subscription.
        if (categoryListLiveData != null) {
            if (mObserver != null) {
                categoryListLiveData.removeObserver(mObserver);
                categoryListRepository.onCleared();
            }
        }
    }

    public void setLangDateKey(final String lang, final String dateString) {
        mLang = lang;
        mDateString = dateString;
        if (categoryListLiveData != null) {
            if (mObserver != null) {
                categoryListLiveData.removeObserver(mObserver);
            }
        }
        categoryListRepository = CategoryListRepository
                .getInstance(getApplication(), lang, dateString);
        categoryListLiveData = categoryListRepository.getCategoryListLiveData();

        mObserver = new ListCategoryObserver();
        // Uses observeForever because a ViewModel has no lifecycle owner. The observer is removed
        // in onCleared or on the next setLangDateKey call.
        categoryListLiveData.observeForever(mObserver);

        mLangDateKey = LocalizeUtils.generateLangDateId(mLang, mDateString);
    }

    private class ListCategoryObserver implements Observer<List<Category>> {
        @Override
        public void onChanged(List<Category> categories) {
            categoryListObservable.postValue(categories);
        }
    }
}
