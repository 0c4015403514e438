/*
 * Defines a serializable unit of work that delivers its outcome as an Observable.
 */
package drataren.android.utils.queueTask;

import java.io.Serializable;

import rx.Observable;

public abstract class TaskItem implements Serializable {
	public abstract <T> Observable<T> execute();
}
