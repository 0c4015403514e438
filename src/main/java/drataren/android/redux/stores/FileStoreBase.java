package drataren.android.redux.stores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import drataren.android.redux.Config;
import drataren.android.redux.actions.ExecutingAction;
import drataren.android.storage.file.FileHelper;
import drataren.android.storage.file.RxFile;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * A store saved to a file named after its class in Config.diskStorageDirectory. The file holds
 * what onSave returns together with the pending serializable actions, which are resumed when the
 * store is loaded again.
 */
public abstract class FileStoreBase<S> extends StoreBase<S> {
    private RxFile _file;

    private RxFile _getFile() {
        if (_file == null)
            _file = new RxFile(Config.diskStorageDirectory, getClass().getName());
        return _file;
    }

    @Override
    protected void initState(final Action0 onReady) {
        _getFile().obsLoad(null).subscribe(new Action1<Object>() {
            @Override
            public void call(Object saved) {
                _init(saved, onReady);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                _init(null, onReady);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void _init(Object saved, Action0 onReady) {
        Object[] data = saved instanceof Object[] && ((Object[]) saved).length == 2 ? (Object[]) saved : new Object[2];
        onInitState(data[0], onReady);
        if (data[1] instanceof Collection)
            dispatcher.resume((Collection<ExecutingAction>) data[1]);
    }

    @Override
    protected void onSaveState() {
        Object[] data = new Object[]{onSave(), new ArrayList<>(dispatcher.getSerializableActions())};
        _getFile().obsSave(data).toBlocking().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean ignored) { }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    protected boolean hasChanged(Date lastChanged) {
        return dispatcher.hasChanged(lastChanged);
    }

    @Override
    protected void onClear() {
        FileHelper.delete(Config.diskStorageDirectory, getClass().getName());
    }

    /**
     * @return what is saved; it and everything it holds must be Serializable
     */
    protected abstract Object onSave();

    /**
     * @param savedData what onSave returned last time, or null
     * @param onReady called once the state is set
     */
    protected abstract void onInitState(Object savedData, Action0 onReady);
}
