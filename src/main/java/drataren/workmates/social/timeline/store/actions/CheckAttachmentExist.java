/*
 * A synchronous store action: when run, applyChange passes the stored attachment id to the
 * AttachmentStore state's existence check, and getStore picks the shared AttachmentStore from
 * StoreFactory as the target.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.timeline.store.AttachmentStore;

/**
 * Asks AttachmentStore whether an attachment is already downloaded; it answers on
 * obsAttachmentDownload.
 */
public class CheckAttachmentExist extends ActionBase<AttachmentStore.State> {
    /**
     * Id handed unchanged to the state check; a null id is not guarded here.
     */
    private final String _attachmentId;

    public CheckAttachmentExist(String attachmentId) {
        _attachmentId = attachmentId;
    }

    @Override
    protected void applyChange(AttachmentStore.State state) {
        state.checkAttachmentExist(_attachmentId);
    }

    @Override
    protected StoreBase<AttachmentStore.State> getStore() {
        return StoreFactory.get(AttachmentStore.class);
    }
}
