/*
 * Makes no request: applyChange adds the given AttachmentInfo to the state of the AttachmentStore
 * that StoreFactory returns.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.AttachmentInfo;
import drataren.workmates.social.timeline.store.AttachmentStore;

/**
 * Records an uploaded document's local copy in AttachmentStore, so opening it needs no download.
 */
public class AddAttachmentInfoAction extends ActionBase<AttachmentStore.State> {
    /**
     * Held from construction until applyChange, the only place it is used.
     */
    private final AttachmentInfo _info;

    public AddAttachmentInfoAction(AttachmentInfo info) {
        _info = info;
    }

    @Override
    protected StoreBase<AttachmentStore.State> getStore() {
        return StoreFactory.get(AttachmentStore.class);
    }

    @Override
    protected void applyChange(AttachmentStore.State state) {
        state.addAttachmentInfo(_info);
    }
}
