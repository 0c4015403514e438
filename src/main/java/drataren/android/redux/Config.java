package drataren.android.redux;

import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;

import rx.functions.Func0;

/**
 * Settings of the redux layer: where file stores keep their state, and store registration.
 */
public class Config {
    public static String diskStorageDirectory;

    public static <T extends StoreBase> void register(Class<T> clazz, Func0<T> creator) {
        StoreFactory.add(clazz, creator);
    }

    public static <T extends StoreBase> void register(Class<T> clazz, Func0<T> creator, boolean weak) {
        StoreFactory.add(clazz, creator, weak);
    }
}
