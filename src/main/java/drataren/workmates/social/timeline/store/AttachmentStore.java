/*
 * Keeps download records for attachments, keyed by attachment id and persisted through
 * FileStoreBase, and exposes three streams: completed files, throttled progress and download
 * errors. The State mutators update the map and push to these streams. They also set
 * shouldSaveState, which hasChanged reports so that the map returned by onSave gets written;
 * saveState then clears the flag, and onInitState restores the map on the next start.
 */
package drataren.workmates.social.timeline.store;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import drataren.android.redux.stores.FileStoreBase;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.social.models.AttachmentInfo;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

public class AttachmentStore extends FileStoreBase<AttachmentStore.State> implements NetworkStore {
    /**
     * PublishSubject gives subscribers only the events emitted after they subscribe, so a file
     * found before subscription is not replayed.
     */
    private PublishSubject<File> _attachmentDownloadSource = PublishSubject.create();
    public Observable<File> obsAttachmentDownload = _attachmentDownloadSource.asObservable();

    private PublishSubject<Integer> _progressSource = PublishSubject.create();
    /**
     * sample passes on only the latest progress value in each 200 ms window; for example, 30
     * updates within one window reach subscribers as a single value.
     */
    public Observable<Integer> obsDownloadProgress = _progressSource.sample(200, TimeUnit.MILLISECONDS).asObservable();

    private PublishSubject<SyncTaskErrorType> _errorSource = PublishSubject.create();
    public final Observable<SyncTaskErrorType> error = _errorSource.asObservable();

    @Override
    protected void onInitState(Object storeData, Action0 done) {
        state = new AttachmentStore.State();

        // Stored data that is not a Map, such as the absent data on a first run, leaves the fresh
        // empty HashMap in place.
        state.attachmentsMap = (storeData instanceof Map) ? (Map<String, AttachmentInfo>) storeData : state.attachmentsMap;

        done.call();
    }

    @Override
    protected Object onSave() {
        return state.attachmentsMap;
    }

    @Override
    protected void saveState() {
        super.saveState();
        // Cleared after the parent's save, so hasChanged returns false until the next change that
        // marks the state.
        state.shouldSaveState = false;
    }

    @Override
    protected boolean hasChanged(Date date) {
        // The date is ignored; whether to save depends only on the flag.
        return state.shouldSaveState;
    }

    @Override
    public void onNetworkTurnOn() {
        // Resumes the store's dispatcher when the network comes back.
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {

    }

    public class State {
        protected boolean shouldSaveState;
        protected Map<String, AttachmentInfo> attachmentsMap = new HashMap<>();

        /**
         * Ignores an unknown id or a null file. A download counts as complete only when the file
         * length equals the expected size: a 1024-byte file for a 1024-byte record is complete,
         * while a 512-byte one only has its path recorded, and there is no emission and no save.
         */
        public void setFile(File file, String attachmentId) {
            AttachmentInfo info = attachmentsMap.get(attachmentId);

            if (info == null || file == null)
                return;

            info.isDownLoadCompleted = file.length() == info.sizeInBytes;
            info.filePath = file.getPath();

            if (info.isDownLoadCompleted) {
                shouldSaveState = true;
                _attachmentDownloadSource.onNext(file);
            }
        }

        /**
         * Emits null when the attachment is unknown or not fully downloaded, and emits nothing at
         * all when it is complete but its file has gone from disk.
         */
        public void checkAttachmentExist(String attachmentId) {
            AttachmentInfo info = attachmentsMap.get(attachmentId);

            if (info == null || !info.isDownLoadCompleted) {
                _attachmentDownloadSource.onNext(null);
                return;
            }

            File file = new File(info.filePath);
            if (file.exists()) _attachmentDownloadSource.onNext(file);
        }

        /**
         * Inserts or replaces the record and marks it for saving, so partial progress survives a
         * restart.
         */
        public void updateProgress(int progress, AttachmentInfo attachmentInfo) {
            shouldSaveState = true;
            attachmentsMap.put(attachmentInfo.getId(), attachmentInfo);
            _progressSource.onNext(progress);
        }

        /**
         * Never overwrites an existing record, so progress and completion already stored are kept;
         * a null argument is ignored, and adding a record does not mark the state for saving.
         */
        public void addAttachmentInfo(AttachmentInfo attachmentInfo) {
            if (attachmentInfo != null && !attachmentsMap.containsKey(attachmentInfo.getId()))
                attachmentsMap.put(attachmentInfo.getId(), attachmentInfo);
        }

        public void throwDownloadError(SyncTaskErrorType taskError) {
            _errorSource.onNext(taskError);
        }

    }
}
