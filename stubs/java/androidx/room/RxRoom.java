// Stand-in for androidx.room.RxRoom from androidx.room:room-rxjava2 (not served by the registry):
// the one member the committed DAO implementations call, written from those callers.
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {

    private static final Object SIGNAL = new Object();

    /**
     * Emits the callable's result when subscribed and again each time the invalidation tracker
     * reports a change in one of the tables, until disposed. The callable runs on the database's
     * query executor; a null result is not emitted.
     */
    public static <T> Flowable<T> createFlowable(final RoomDatabase database,
                                                 final String[] tableNames,
                                                 final Callable<T> callable) {
        Scheduler scheduler = Schedulers.from(database.getQueryExecutor());
        // Here the tracker observer is added and removed on the subscribing thread, while Room's
        // own createFlowable also subscribes and unsubscribes on the query executor.
        Flowable<Object> signals = Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> e) {
                final FlowableEmitter<Object> emitter = e.serialize();
                final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                    @Override
                    public void onInvalidated(Set<String> tables) {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(SIGNAL);
                        }
                    }
                };
                final InvalidationTracker tracker = database.getInvalidationTracker();
                tracker.addObserver(observer);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        tracker.removeObserver(observer);
                    }
                });
                if (!emitter.isCancelled()) {
                    emitter.onNext(SIGNAL);
                }
            }
        }, BackpressureStrategy.LATEST);

        // A buffer of one keeps only the latest pending change while a query runs.
        return signals
                .observeOn(scheduler, false, 1)
                .concatMapMaybe(new Function<Object, MaybeSource<T>>() {
                    @Override
                    public MaybeSource<T> apply(Object signal) throws Exception {
                        T value = callable.call();
                        return value == null ? Maybe.<T>empty() : Maybe.just(value);
                    }
                }, 1);
    }
}
