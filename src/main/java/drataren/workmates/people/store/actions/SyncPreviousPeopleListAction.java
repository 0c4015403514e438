package drataren.workmates.people.store.actions;

/**
 * The people list's "load earlier" request: the list is held whole, so it syncs it again.
 */
public class SyncPreviousPeopleListAction extends SyncPeopleListAction {
}
