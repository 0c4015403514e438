/*
 * Dispatcher coordinates store actions by running all of its bookkeeping as closures added to one
 * SequenceQueue, so dispatch, dispatchAsync, remove and retry change the actions list and id
 * counter only from queued work. dispatchAsync checks the new action against every pending one
 * through checkRules, which may refuse it, cancel earlier actions, or make it wait for earlier
 * ids. Actions with nothing to wait for run on a background thread through ThreadHelper. When an
 * action finishes, remove drops its id from the others' wait lists and starts those left with
 * none. Events for every action go out on one shared PublishSubject.
 */
package drataren.android.framework.database

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.action.ExecutingAction
import drataren.android.framework.database.rule.RuleResult
import drataren.android.framework.helper.ThreadHelper
import drataren.android.framework.queue.SequenceQueue

class Dispatcher private constructor() {
    private var isStart = false
    /**
     * Stays non-null while a retry is scheduled, so further retry calls return early and collapse
     * into a single delayed pass.
     */
    var timer: Timer? = null;
    /**
     * Seeds action ids from the clock and is then incremented once per accepted async action. If
     * it starts at 1000, the first two accepted actions get ids 1000 and 1001.
     */
    private var time: Long = Date().time
    val queue = SequenceQueue()
    val actions = ArrayList<ExecutingAction>()

    /**
     * After 4000 ms, starts every pending action that is not running and waits on no other id,
     * then clears the timer so that a later retry can schedule again.
     */
    fun retry() {
        queue.add {
            if (this.timer != null)
                return@add
            timer = Timer().apply {
                this.schedule(object : TimerTask() {
                    override fun run() {
                        val self = this@Dispatcher
                        self.queue.add {
                            val exeActions = ArrayList<ExecutingAction>()

                            for (action in self.actions) {
                                if (action.isExecute) continue
                                if (action.sequenceEmpty()) {
                                    exeActions.add(action)
                                }
                            }
                            self.executeActions(exeActions)
                            // Clearing the timer after the pass lets the next retry call schedule
                            // a new pass.
                            self.timer?.cancel()
                            self.timer = null
                        }
                    }
                }, 4000)
            }
        }
    }

    fun remove(action: ExecutingAction) {
        queue.add {
            val exeActions = ArrayList<ExecutingAction>()

            val self = this@Dispatcher
            // Removal comes first, so the finished action is no longer in the list the loop below
            // scans.
            self.actions.remove(action)

            for (currAction in self.actions) {
                if (currAction.isExecute) continue

                val actionId = action.id
                // executeNext also returns true for an action whose wait list was already empty,
                // so any idle ready action, such as one reset for retry, starts on the next
                // removal.
                if (currAction.executeNext(actionId)) {
                    exeActions.add(currAction)
                }
            }
            self.executeActions(exeActions)
        }
    }

    fun dispatch(action: ActionBase<*>) {
        queue.add {
            // Synchronous path: the state change is applied and the event is sent within the same
            // queued closure.
            action.apply()
            sendEvent(action, null)
        }
    }

    fun dispatchAsync(action: AsyncAction<*, *>) {
        queue.add {
            action.apply()
            // Rules are checked before the new action joins the list, so it is never compared with
            // itself.
            val ruleResult = checkRules(action)

            val curr: ExecutingAction?
            val isCancel = ruleResult.isCancel
            val isExecute: Boolean
            if (!isCancel) {
                val id = time
                curr = ExecutingAction(id, action, ruleResult.sequences)
                // The action runs at once only when it waits on nothing. If two pending actions
                // returned true from sequence, it holds two ids and starts after both have been
                // removed.
                isExecute = (ruleResult.sequences.size == 0)
                actions.add(curr)

                time ++
            } else {
                curr = null
                isExecute = false
            }
            if (isExecute) {
                executeAction(curr!!)
            }
        }
    }

    private fun executeAction(action: ExecutingAction) {
        ThreadHelper.runBackground {
            action.execute()
        }
    }

    /**
     * Stops at the first pending action whose cancelAfter is true. Actions already cancelled
     * earlier in the same loop stay cancelled.
     */
    private fun checkRules(action: AsyncAction<*, *>): RuleResult {
        val sequences = ArrayList<Long>()
        val cancelActions = ArrayList<ExecutingAction>()
        for (act in actions) {
            //If previous action cancel, current not execute
            val prevAction = act.action
            if (prevAction.cancelAfter(action)) {
                return RuleResult(true, sequences, cancelActions)
            }

            //If sequence, waiting previous execute
            if (prevAction.sequence(action)) {
                sequences.add(act.id)
            }

            //If current is cancel, previous not execute
            if (action.cancelBefore(prevAction)) {
                // cancel disposes the running subscription and asks the dispatcher to remove this
                // action, which unblocks anything waiting on it.
                act.cancel()
                cancelActions.add(act)
            }
        }
        return RuleResult(false, sequences, cancelActions)
    }

    internal fun executeActions(exeActions: ArrayList<ExecutingAction>) {
        for (exeAction in exeActions) {
            // Skips actions that are already running, so a ready action is not started a second
            // time.
            if (exeAction.isExecute)
                continue
            executeAction(exeAction)
        }
    }

    companion object {
        /**
         * One subject is shared by every dispatcher use, and obsAction exposes it read-only
         * through hide.
         */
        private val actionSubject = PublishSubject.create<ActionEvent>()
        val obsAction = actionSubject.hide()
        private val lock = Any()
        val INSTANCE = Dispatcher()

        fun sendEvent(action: ActionBase<*>, t: Throwable?) {
            if (!action.handleEvent())
                return
            // Success and error callbacks call this from background threads, and RxJava subjects
            // need onNext calls to be serialized.
            synchronized(lock) {
                actionSubject.onNext(ActionEvent(action, t))
            }
        }
    }
}
