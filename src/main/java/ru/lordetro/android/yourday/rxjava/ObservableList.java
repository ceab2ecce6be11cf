/*
 * Wraps a caller-supplied list so that each add or addAll pushes the whole list to a
 * BehaviorSubject. Subscribers get the latest list as soon as they subscribe, and again after
 * every change.
 */
package ru.lordetro.android.yourday.rxjava;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Collection;
import java.util.List;

public class ObservableList<T> {

    protected final List<T> mList;
    protected final BehaviorSubject<List<T>> mBehaviorSubject;

    /**
     * The list is kept by reference, not copied, so changes made to it directly are not emitted.
     */
    public ObservableList(final List<T> list){
        mList = list;
        mBehaviorSubject = BehaviorSubject.create();
    }

    public void add(T item){
        mList.add(item);
        mBehaviorSubject.onNext(mList);
    }

    public void addAll(Collection<? extends T> items){
        mList.addAll(items);
        mBehaviorSubject.onNext(mList);
    }

    public Observable<List<T>> getObservable(){
        return mBehaviorSubject;
    }

    public int size(){
        return mList.size();
    }
}
