/*
 * Keeps a registry that maps each store class to a wrapper holding its creator function, with the
 * map guarded by one lock. A get call creates the store lazily, on first use or again after a weak
 * reference has been collected. Creation starts initState on a new background-priority thread,
 * which publishes true to the store's ready subject when it finishes. The save and resume methods
 * walk a copy of the wrappers on a background thread. The clear method disposes each live store
 * and then empties the map.
 */
package drataren.android.redux.stores;

import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import drataren.android.utils.thread.RunnableBackGround;
import drataren.android.utils.thread.ThreadHelper;

import rx.functions.Action0;
import rx.functions.Func0;

/**
 * Factory for stores. Store state is initialized in a background thread
 */
public class StoreFactory {


    private static final Object _lock = new Object();

    /**
     * A second add for the same class replaces the wrapper, and the store held by the old wrapper
     * is not cleared here.
     */
    private static final Map<Class, Wrapper> _resolver = new HashMap<>();

    /**
     * Add new store to factory using weak reference
     * @param clazz A class type to show the resolver for factory
     * @param creator Create new Store
     */
    public static <T extends StoreBase> void add(Class<T> clazz, Func0<T> creator){
        add(clazz, creator, true);
    }

    /**
     * Add new store to factory using weak reference or strong reference
     * @param clazz A class type to show the resolver for factory
     * @param creator Create new Store instance
     * @param weak Reference type
     */
    public static <T extends StoreBase> void add(Class<T> clazz, Func0<T> creator, boolean weak){
        // A weak wrapper lets the garbage collector reclaim the store once no caller holds it; the
        // next get then calls the creator again and reruns initState.
        Wrapper wrapper = weak ? new WeakWrapper<T>(creator) : new StrongWrapper<T>(creator);
        synchronized (_lock) {
            _resolver.put(clazz, wrapper);
        }
    }

    /**
     * Get a store base on class type
     * @param clazz A class type of store in factory
     * @return Store
     */
    public static <T extends StoreBase> T get(Class<T> clazz){
        synchronized (_lock) {
            Wrapper wrapper = _resolver.get(clazz);

            // Creation runs inside the lock, so concurrent gets for one class receive the same
            // instance. An unregistered class yields null.
            return wrapper == null ? null : (T) wrapper.createIfNotExisted();
        }
    }

    /**
     * Save all stores that it state was changed
     */
    public static void save(){
        ThreadHelper.start(new RunnableBackGround() {
            @Override
            public void execute() {
                Collection<Wrapper> wrappers;
                synchronized (_lock){
                    // The values are copied under the lock, so the loop does not hold it while
                    // stores save, and add or clear can change the map during the loop.
                    wrappers = new ArrayList<>(_resolver.values());
                }
                for (Wrapper wrapper : wrappers) {
                    StoreBase store = wrapper.getInstance();
                    if (store != null) {
                        // saveState writes only when the store is ready and hasChanged reports a
                        // change since the last save.
                        store.saveState();
                    }
                }
            }
        });
    }

    /**
     * Resume all stores
     */
    public static void resume(){
        ThreadHelper.start(new RunnableBackGround() {
            @Override
            public void execute() {
                Collection<Wrapper> wrappers;
                synchronized (_lock){
                    wrappers = new ArrayList<>(_resolver.values());
                }
                for (Wrapper wrapper : wrappers) {
                    StoreBase store = wrapper.getInstance();
                    if (store != null) {
                        store.resume();
                    }
                }
            }
        });
    }

    /**
     * Remove all stores in factory
     */
    public static void clear(){
        Collection<Wrapper> wrappers;
        synchronized (_lock){
            wrappers = new ArrayList<>(_resolver.values());
        }
        // Disposing clears each live store (ready set to false, dispatcher and reducer queue
        // cleared) before the map entries are dropped.
        for(Wrapper wrapper : wrappers) wrapper.dispose();
        synchronized (_lock){
            _resolver.clear();
        }
    }

    public static Class[] getAllStoreTypes(){
        Class[] storeTypes;
        synchronized (_lock){
            storeTypes = new Class[_resolver.size()];
            storeTypes = _resolver.keySet().toArray(storeTypes);
        }
        return storeTypes;
    }

    private static abstract class Wrapper<T extends StoreBase>{
        protected final Func0<T> creator;

        private Wrapper(Func0<T> creator) {
            this.creator = creator;
        }

        public T createIfNotExisted() {
            T instance = getInstance();
            if (instance == null) {
                // The store is returned at once, before initState completes; applyChange tasks
                // wait on the first ready value, so they run only after the store is marked ready.
                instance = onCreateInstance();

                final T temp = instance;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        temp.initState(new Action0() {
                            @Override
                            public void call() {
                                // The ready value true lets queued applyChange tasks reach the
                                // state and allows saveState to run.
                                temp.obsReady.onNext(true);
                            }
                        });
                    }
                }).start();
            }
            return instance;
        }

        public void dispose(){
            T instance = getInstance();
            if (instance != null) {
                instance.clear();
            }
        }

        protected abstract T onCreateInstance();
        protected abstract T getInstance();
    }

    private static class StrongWrapper<T extends StoreBase> extends Wrapper<T> {
        private T _instance;

        private StrongWrapper(Func0<T> creator){
            super(creator);
        }

        @Override
        protected T onCreateInstance() {
            return _instance = creator.call();
        }

        @Override
        protected T getInstance() {
            return _instance;
        }

        @Override
        public void dispose() {
            super.dispose();

            // Dropping the reference makes the next get build a fresh store through the creator.
            _instance = null;
        }
    }

    private static class WeakWrapper<T extends StoreBase> extends Wrapper<T> {
        private WeakReference<T> _refInstance;

        private WeakWrapper(Func0<T> creator){
            super(creator);
        }

        @Override
        protected T onCreateInstance() {
            T instance = creator.call();
            _refInstance = new WeakReference<>(instance);

            return instance;
        }

        @Override
        protected T getInstance(){
            // This is null before the first creation or after dispose, and the referent is null
            // once it has been collected.
            return _refInstance == null ? null : _refInstance.get();
        }

        @Override
        public void dispose() {
            super.dispose();
            _refInstance = null;
        }
    }

}
