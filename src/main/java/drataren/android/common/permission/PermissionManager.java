/*
 * Wraps Android runtime permission checks in RxJava Observables for an ActivityBase whose
 * lifeCycle passes permission results to registered callbacks. The work runs on subscription:
 * current grants are checked with ActivityCompat. When a request is needed, a one-shot callback is
 * registered on activity.lifeCycle before ActivityCompat.requestPermissions is called, so a
 * listener exists before any result can arrive. The callback first removes itself, then emits
 * either a single all-granted flag or one flag per permission, and completes.
 */
package drataren.android.common.permission;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.HashSet;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action3;

public class PermissionManager {
	/**
	 * Shared request code. In the Boolean variants, a result carrying any other code completes
	 * without emitting.
	 */
	private static final int REQUEST_PERMISSION = 0;

	public static Observable<Boolean> isPermitted(final ActivityBase activity, final String... permissions) {
		return _requestPermissions(activity, permissions);
	}

	/**
	 * Unlike isPermitted, it always shows the system request, even for permissions already held,
	 * and afterwards reports by checking each permission again.
	 */
	public static Observable<Boolean> runRequestPermissions(final ActivityBase activity, final String... permissions) {
		return Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(final Subscriber<? super Boolean> subscriber) {
				Action3<Integer, String[], Integer[]> onRequestResult = new Action3<Integer, String[], Integer[]>() {
					@Override
					public void call(Integer requestCode, String[] requestedPermissions, Integer[] grantResults) {

						// Removed first so that this subscription's callback acts only once, even
						// if lifeCycle delivers later results.
						activity.lifeCycle.removeOnRequestPermissionResult(this);

						if(requestCode == REQUEST_PERMISSION) {
							boolean hasPermission = true;

							// Reads the actual grant state instead of grantResults, and stops at
							// the first denial. For example, with one permission granted and
							// another denied, it emits false.
							for (String permission : permissions) {
								boolean isPermitted = ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

								if (!isPermitted) {
									hasPermission = false;
									break;
								}
							}

							subscriber.onNext(hasPermission);
						}

						// Completes even when the request code differs, in which case the
						// subscriber gets no value.
						subscriber.onCompleted();
					}
				};

				activity.lifeCycle.addOnRequestPermissionResult(onRequestResult);

				ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
			}
		});
	}

	/**
	 * Emits one flag per argument, in argument order. For example, with A held and B not, the
	 * first pass gives [true, false], both are requested, and the flags are then overwritten from
	 * grantResults.
	 */
	public static Observable<boolean[]> requestPermissions(final ActivityBase activity, final String... permissions) {
		return Observable.create(new Observable.OnSubscribe<boolean[]>() {
			@Override
			public void call(final Subscriber<? super boolean[]> subscriber) {
				final boolean[] result = new boolean[permissions.length];
				boolean isRequestPermission = false;
				int indexPermission = 0;

				for(String permission : permissions) {
					boolean isPermitted = ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

					if(isPermitted) {
						result[indexPermission] = true;
					}
					else {
						result[indexPermission] = false;
						isRequestPermission = true;
					}

					indexPermission++;
				}

				if(!isRequestPermission) {
					subscriber.onNext(result);
					subscriber.onCompleted();
				}
				else {
					// This parameter hides the outer array. The request below still passes the
					// full outer array, so the indexes in grantResults line up with the indexes in
					// result.
					activity.lifeCycle.addOnRequestPermissionResult(new Action3<Integer, String[], Integer[]>() {
						@Override
						public void call(Integer requestCode, String[] permissions, Integer[] grantResults) {

							activity.lifeCycle.removeOnRequestPermissionResult(this);

							// If Android returns an empty grantResults, which happens when the
							// request is interrupted, this loop does nothing and the flags from
							// the first check are emitted.
							for(int i = 0; i < grantResults.length; i++) {
								result[i] = grantResults[i] == PackageManager.PERMISSION_GRANTED;
							}

							subscriber.onNext(result);
							subscriber.onCompleted();
						}
					});

					ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
				}
			}
		});
	}

	private static Observable<Boolean> _requestPermissions(final ActivityBase activity, final String... permissions) {
		return Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(final Subscriber<? super Boolean> subscriber) {
				// Only its size is used: it decides whether to ask at all, while the request below
				// still passes every permission given.
				final HashSet<String> requestPermissions = new HashSet<>();

				for(String permission : permissions) {
					boolean isPermitted = ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

					if(!isPermitted) {
						requestPermissions.add(permission);
					}
				}

				// When nothing is missing it emits true without showing a dialog or registering a
				// callback.
				if(requestPermissions.size() == 0) {
					subscriber.onNext(true);
					subscriber.onCompleted();
				} else {
					Action3<Integer, String[], Integer[]> onRequestResult = new Action3<Integer, String[], Integer[]>() {
						@Override
						public void call(Integer requestCode, String[] requestedPermissions, Integer[] grantResults) {

							activity.lifeCycle.removeOnRequestPermissionResult(this);

							if(requestCode == REQUEST_PERMISSION) {
								boolean hasPermission = true;

								for (String permission : permissions) {
									boolean isPermitted = ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

									if (!isPermitted) {
										hasPermission = false;
										break;
									}
								}

								subscriber.onNext(hasPermission);
							}

							subscriber.onCompleted();
						}
					};

					activity.lifeCycle.addOnRequestPermissionResult(onRequestResult);

					ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
				}
			}
		});
	}
}
