/*
 * Runs Google Sign-In from an activity and exposes the result as an Observable of an email and ID
 * token pair for the third-party login. The client is built to request an ID token and the email,
 * and it is signed out first. The returned Observable is lazy: the sign-in intent is launched
 * through the activity's result Observable only when someone subscribes. A cancelled or failed
 * sign-in emits null and then completes, while a missing token is reported through onError.
 */
package drataren.workmates.account.business;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.account.action.ThirdPartyLoginAction;
import drataren.workmates.kotlin.share.helper.CrashHelper;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleApp
{
    public static Observable<ThirdPartyLoginAction.AccessTokenResult> getAccessToken(ActivityBase activityBase)
    {
        // With no activity the sign-in cannot be launched, so the error is reported through the
        // stream rather than thrown.
        if (activityBase == null)
            return Observable.error(new ActionThrowable(""));

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activityBase, gso);

        try
        {
            // Signing out first clears the previously chosen account, so the user is asked to pick
            // an account again. A failure here is only printed.
            mGoogleSignInClient.signOut();
        } catch (Exception e )
        {
            e.printStackTrace();
        }

        return Observable.create(emitter -> {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activityBase.startActivityForResult(signInIntent)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A null activity result is not an error to subscribers: null is emitted, the
                    // stream completes, and the case is recorded.
                    if (result == null)
                    {
                        emitter.onNext(null);
                        emitter.onCompleted();
                        CrashHelper.INSTANCE.record(new Exception("Google Login NULL"));
                        return;
                    }

                    try
                    {
                        Intent data = result.getResultData();
                        // getResult throws if the sign-in task failed. That falls into the catch
                        // below, which emits null and completes instead of erroring.
                        GoogleSignInAccount acc = GoogleSignIn.getSignedInAccountFromIntent(data).getResult();

                        final String token = acc == null ? null : acc.getIdToken();
                        if (StringHelper.isEmpty(token))
                        {
                            // A signed-in account with no ID token is the only case reported
                            // through onError.
                            emitter.onError(new Exception("Can't get Token"));
                            return;
                        }

                        ThirdPartyLoginAction.AccessTokenResult tokenResult = new ThirdPartyLoginAction.AccessTokenResult();
                        tokenResult.email = acc.getEmail();
                        tokenResult.token = token;

                        emitter.onNext(tokenResult);
                        emitter.onCompleted();
                    } catch (Throwable e)
                    {
                        emitter.onNext(null);
                        emitter.onCompleted();
                        CrashHelper.INSTANCE.record(e);
                    }
                });
        });
    }
}
