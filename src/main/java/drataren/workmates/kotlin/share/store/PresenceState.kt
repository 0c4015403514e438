/*
 * Holds the last-seen time of each online id as a store state. update replaces all entries with
 * the current time, and presence adds or removes a single id. Both methods change this map and
 * return a new PresenceState that refers to the same HashMap instance.
 */
package drataren.workmates.kotlin.share.store

import java.util.Date

import drataren.android.framework.database.store.IState

class PresenceState : IState {
    var onlineMap: HashMap<String, Date> = HashMap<String, Date>()

    private fun clone(state: PresenceState): PresenceState {
        val clone = PresenceState()
        clone.onlineMap = state.onlineMap
        return clone
    }

    fun update(list: List<String>): PresenceState{
        this.onlineMap.clear()
        for(item in list){
            this.onlineMap.put(item, Date())
        }
        return clone(this)
    }

    fun presence(id: String, isPresence: Boolean): PresenceState {
        if(isPresence){
            this.onlineMap.put(id, Date())
        }else{
            this.onlineMap.remove(id)
        }
        return clone(this)
    }
}
