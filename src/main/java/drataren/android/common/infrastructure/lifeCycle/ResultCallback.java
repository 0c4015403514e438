package drataren.android.common.infrastructure.lifeCycle;

import rx.functions.Action3;

/**
 * An activity-result listener that tells when it has had its result and can be removed.
 */
public interface ResultCallback<T1, T2, T3> extends Action3<T1, T2, T3> {
    boolean isFinishCallback();
}
