/*
 * Exposes the recruit store's state stream, or null when StoreFactory returns no RecruitStore.
 */
package drataren.workmates.kotlin.recruit.store

import io.reactivex.Observable
import drataren.android.framework.database.store.StoreFactory

object RecruitHelper
{
    val obsState : Observable<RecruitState>?
        get()
        {
            val store =  StoreFactory.getStore(RecruitStore::class.java)
            return store?.obsState()
        }
}
