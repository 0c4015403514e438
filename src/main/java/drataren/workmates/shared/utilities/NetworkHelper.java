/*
 * Wraps the app's HTTP request classes in blocking static calls and in Rx Observables for GET,
 * POST, PUT, DELETE and multipart uploads. Each public call reaches a private underscore helper.
 * The helper picks a header map (the default JSON header with client auth unless the caller passes
 * one), starts the request with a string or file receiver and, for most string requests, sends the
 * response through _processResult. That step reacts to chosen status codes: it shows dialogs or
 * snack bars, starts policy update actions or throws the dispatcher pause exception, and it flags
 * results with hasShowError. Blocking wrappers print errors and return null or a default, while Rx
 * wrappers pass errors to onError. ImagePartItem and FilePartItem write the body parts for image
 * and file uploads.
 */
package drataren.workmates.shared.utilities;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.network.HttpProgressResult;
import drataren.android.network.HttpResult;
import drataren.android.network.MultiPartItem;
import drataren.android.network.NetworkRequest;
import drataren.android.network.receiver.FileReceiver;
import drataren.android.network.receiver.StringReceiver;
import drataren.android.network.request.DeleteRequest;
import drataren.android.network.request.GetRequest;
import drataren.android.network.request.MultiPartRequest;
import drataren.android.network.request.PostRequest;
import drataren.android.network.request.PutRequest;
import drataren.android.network.utilities.SSLFactoryHelper;
import drataren.android.redux.Config;
import drataren.android.redux.actions.Dispatcher;
import drataren.android.storage.file.Cancellation;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.business.PolicyHelper;
import drataren.workmates.setting.store.actions.UpdatePrivacyAction;
import drataren.workmates.setting.store.actions.UpdateTermConditionAction;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.model.FileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.task.taskList.models.TaskDocument;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class NetworkHelper {
    /**
     * Status for a server error; _processResult flags such a result as shown and posts one generic
     * error snack bar for it.
     */
    public static final int INTERNAL_ERROR_CODE = 500;

    /**
     * Unit of network work shared by the static and Rx wrappers; execute may throw anything, and
     * the wrapper decides whether that becomes a default value, a printed stack trace or an
     * onError.
     */
    public interface NetworkAction<T> {

        T execute() throws Throwable;
    }

    /**
     * Rx front end: each method wraps its request in Observable.create, so nothing is sent until
     * subscription, the request runs again on each subscription, and it runs on whatever scheduler
     * the subscriber subscribes on.
     */
    public static class RxNetwork {
        /**
         * One exception instance is reused for every offline failure; it has the same type as the
         * error raised for an unresolved host, so subscribers can handle both in one branch.
         */
        private final Throwable NO_INTERNET_CONNECTION = new UnknownHostException();

        /**
         * Protected, so instances come from the two static fields of the outer class or from
         * subclasses.
         */
        protected RxNetwork() {
        }

        /**
         * Runs the action once per subscription. An offline state ends with onError and sends no
         * request; otherwise the single result is emitted and completed. Any throwable from the
         * action reaches onError, including the pause exception thrown by _processResult, unlike
         * the blocking wrapper, which prints and swallows it.
         */
        private <T> Observable<T> _executeNetworkAction(final NetworkAction<T> data) {
            return Observable.create(new Observable.OnSubscribe<T>() {
                @Override
                public void call(Subscriber<? super T> subscriber) {
                    try {
                        if (ApplicationState.isOffline()) {
                            subscriber.onError(NO_INTERNET_CONNECTION);
                            return;
                        }
                        // A null result from the action is handed to onNext as it is; this wrapper
                        // does not filter it.
                        subscriber.onNext(data.execute());
                        subscriber.onCompleted();
                    } catch (Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                }
            });
        }

        /**
         * Raw GET with the default header; statuses that are not successful are emitted as values
         * rather than errors, after _processResult has reacted to them.
         */
        public Observable<HttpResult<String>> get(final String url) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _get(url);
                }
            });
        }

        /**
         * Raw GET with a caller header; a null header falls back to the default header inside
         * _get.
         */
        public Observable<HttpResult<String>> get(final String url, final Map<String, String> header) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _get(url, header);
                }
            });
        }

        /**
         * Typed GET: a missing result or a status that is not successful emits defaultValue rather
         * than an error.
         */
        public <T> Observable<T> get(final Type resultType, final String url, final T defaultValue) {
            return _executeNetworkAction(new NetworkAction<T>() {
                @Override
                public T execute() throws Throwable {
                    return _get(resultType, url, defaultValue);
                }
            });
        }

        /**
         * Same as the typed get, but dateUTC true makes the body go through
         * JsonHelper.deSerializeUTC instead of deSerialize.
         */
        public <T> Observable<T> get(final boolean dateUTC, final Type resultType, final String url, final T defaultValue) {
            return _executeNetworkAction(new NetworkAction<T>() {
                @Override
                public T execute() throws Throwable {
                    return _get(dateUTC, resultType, url, defaultValue);
                }
            });
        }

        /**
         * Typed GET with a caller header; null means the default header.
         */
        public <T> Observable<T> get(final Type resultType, final String url, final T defaultValue, final Map<String, String> header) {
            return _executeNetworkAction(new NetworkAction<T>() {
                @Override
                public T execute() throws Throwable {
                    return _get(resultType, url, defaultValue, header);
                }
            });
        }

        /**
         * Typed GET that turns a missing value into an error: a status that is not successful, or
         * a body that deserializes to null, ends in onError with a message holding the url and
         * status code. When _processResult already showed a message (hasShowError), the error type
         * is EmptyNetWorkException instead of a plain Exception.
         */
        public <T> Observable<T> getThrowWhenNull(final Type resultType, final String url, final Map<String, String> header) {
            return _executeNetworkAction(new NetworkAction<T>() {
                @Override
                public T execute() throws Throwable {
                    HttpResult<String> result = _get(url, header);
                    T value = null;
                    if (result != null && result.isSuccess()) {
                        // A null default here means that any case where deSerialize falls back to
                        // its default leaves value null and leads into the error branch below.
                        value = JsonHelper.deSerialize(resultType, result.data, null);
                    }
                    if (value == null) {
                        final String message = String.format("GET %s ERROR_CODE: %s", url, String.valueOf(result.responseCode));
                        if (result != null && result.hasShowError) {
                            throw new EmptyNetWorkException(message);
                        }
                        throw new Exception(message);
                    }
                    return value;
                }
            });
        }

        /**
         * Downloads an attachment into a folder named by attachmentId. Unlike most Rx methods it
         * does not check the offline flag and does not pass through _processResult. Progress
         * updates and the final file result share one onNext stream, and a missing host or TLS
         * failure also shows the offline message before the error.
         */
        public Observable<HttpResult<File>> getAttachment(final String url, final String fileName, final String attachmentId, final
        Cancellation cancellation) {
            return Observable.create(new Observable.OnSubscribe<HttpResult<File>>() {
                @Override
                public void call(final Subscriber<? super HttpResult<File>> subscriber) {
                    // One progress object is reused and re-emitted for every update, so a
                    // subscriber that keeps a reference sees progressInBytes change under it.
                    final HttpProgressResult<File> progressResult = new HttpProgressResult<>(-1, 0);
                    try {
                        subscriber.onNext(_getAttachment(url, fileName, attachmentId, new Action1<Integer>() {
                            @Override
                            public void call(Integer progressInBytes) {
                                progressResult.progressInBytes = progressInBytes;
                                subscriber.onNext(progressResult);
                            }
                        }, cancellation));
                        subscriber.onCompleted();
                    } catch (Throwable throwable) {
                        // Only these two exception types count as lost connectivity; other
                        // failures go to onError without the offline message.
                        if (throwable instanceof UnknownHostException || throwable instanceof SSLException) {
                            NetworkMessageHelper.showOfflineMessage();
                        }
                        subscriber.onError(throwable);
                    }
                }
            });
        }

        /**
         * Typed POST with the default header; a successful body is deserialized, and any other
         * status emits defaultValue.
         */
        public <T> Observable<T> post(final Type resultType, final String url, final String data, final T defaultValue) {
            return _executeNetworkAction(new NetworkAction<T>() {
                @Override
                public T execute() throws Throwable {
                    return _post(resultType, url, data, defaultValue);
                }
            });
        }

        /**
         * Raw POST with the default header; null data sends no body.
         */
        public Observable<HttpResult<String>> post(final String url, final String data) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _post(url, data);
                }
            });
        }

        /**
         * Raw POST with a caller header; a null header means the default header.
         */
        public Observable<HttpResult<String>> post(final String url, final String data, final Map<String, String> header) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _post(url, data, header);
                }
            });
        }

        /**
         * Uploads one file as a multipart part read from directory plus fileInfo.name. Progress
         * comes from FilePartItem at most once a second, and a final HttpProgressResult carries
         * the response code and the TaskDocument parsed from the body. This path skips the offline
         * check and _processResult.
         */
        public Observable<HttpProgressResult<TaskDocument>> postAttachment(final String url, final String directory,
                                                                             final FileInfo fileInfo,
                                                                             final FileHelper.Cancellation cancellation) {
            return Observable.create(new Observable.OnSubscribe<HttpProgressResult<TaskDocument>>() {
                @Override
                public void call(final Subscriber<? super HttpProgressResult<TaskDocument>> subscriber) {
                    // Each progress update is its own object, so a late one never reads as the final
                    // response code and parsed TaskDocument, emitted once as the last onNext.
                    final HttpProgressResult<TaskDocument> httpProgressResult = new HttpProgressResult<>(-1, 0);
                    try {
                        final HttpResult<String> shareAttachment = _postAttachment(url, directory, fileInfo, new UploadAction() {
                            @Override
                            public void call(Integer progressInBytes) {
                                httpProgressResult.progressInBytes = progressInBytes;
                                subscriber.onNext(new HttpProgressResult<TaskDocument>(-1, progressInBytes));
                            }
                        }, cancellation);
                        // The response code is set to null when the request layer returned no
                        // result, so a subscriber must allow a null code on the final item.
                        httpProgressResult.responseCode = shareAttachment == null ? null : shareAttachment.responseCode;
                        final String json = shareAttachment == null ? null : shareAttachment.data;
                        httpProgressResult.data = JsonHelper.deSerialize(TaskDocument.class, json, null);
                        subscriber.onNext(httpProgressResult);
                        subscriber.onCompleted();
                    } catch (Throwable e) {
                        if (e instanceof UnknownHostException || e instanceof SSLException) {
                            NetworkMessageHelper.showOfflineMessage();
                        }
                        subscriber.onError(e);
                    }
                }
            });
        }

        /**
         * PUT with a body and a caller header; a null header falls back to the default header
         * inside _put.
         */
        public Observable<HttpResult<String>> put(final String url, final String data, final Map<String, String> header) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _put(url, data, header);
                }
            });
        }

        /**
         * Typed PUT with the default header; a status that is not successful emits defaultValue.
         */
        public <T> Observable<T> put(final Type resultType, final String url, final String data, final T defaultValue) {
            return _executeNetworkAction(new NetworkAction<T>() {
                @Override
                public T execute() throws Throwable {
                    return _put(resultType, url, data, defaultValue);
                }
            });
        }

        /**
         * Posts the image at absolutePath as one multipart part, with the API token merged into
         * the caller header. Status codes are not acted on here because the image path skips
         * _processResult.
         */
        public Observable<HttpResult<String>> apiPostImage(String url, Map<String, String> header, String absolutePath, final int scaleToWidth, final int scaleToHeight) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _apiPostImage(url, header, absolutePath, scaleToWidth, scaleToHeight);
                }
            });
        }

        /**
         * Same upload from an in-memory Bitmap, which ImagePartItem compresses to JPEG at quality
         * 100 while writing.
         */
        public Observable<HttpResult<String>> apiPostImage(String url, Map<String, String> header, Bitmap bitmap, final int scaleToWidth, final int scaleToHeight) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _apiPostImage(url, header, bitmap, scaleToWidth, scaleToHeight);
                }
            });
        }

        /**
         * POST with only the JSON Content-Type and Accept headers, so no token, time zone or
         * User-Agent is sent; the response still goes through _processResult.
         */
        public Observable<HttpResult<String>> postWithoutToken(final String url, final String data) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _postWithoutToken(url, data);
                }
            });
        }

        /**
         * DELETE with the default header and no body.
         */
        public Observable<HttpResult<String>> delete(final String url) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _delete(url);
                }
            });
        }

        /**
         * DELETE with the default header; a null data sends no body.
         */
        public Observable<HttpResult<String>> delete(final String url, final String data) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _delete(url, data);
                }
            });
        }

        /**
         * PUT with the default header and no body.
         */
        public Observable<HttpResult<String>> put(final String url) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _put(url);
                }
            });
        }

        /**
         * PUT with the default header; a null data sends no body.
         */
        public Observable<HttpResult<String>> put(final String url, final String data) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _put(url, data);
                }
            });
        }

    }

    /**
     * RxNetwork holds no state beyond its exception field, so this instance and rx_2 behave the
     * same.
     */
    public static final RxNetwork rxNetwork = new RxNetwork();
    public static final RxNetwork rx_2 = new RxNetwork();

    /**
     * Status for a mandatory-task response; _processResult opens the mandatory activity with the
     * parsed ErrorModel and leaves hasShowError unset.
     */
    public static final int MANDATORY_TASK_ERROR_CODE = 417;
    /**
     * Status that, while an access token is stored, makes _processResult start a terms or privacy
     * update action.
     */
    public static final int POLICY_ERROR_CODE = 406;
    /**
     * Status that shows the force-update dialog on the current activity.
     */
    public static final int FORCE_UPDATE_ERROR_CODE = 410;
    /**
     * Status that leads to the termination dialog or snack bars in _processResult, unless
     * _ignoreProcessResult exempts the url.
     */
    public static final int TERMINATE_ACCOUNT_ERROR_CODE = 401;

    /**
     * Both the static and the Rx paths read this one flag from ApplicationState.
     */
    public static boolean isOffline() {
        return ApplicationState.isOffline();
    }

    /**
     * GET that skips _processResult, so status codes come back without dialogs; it does not check
     * the offline flag, and any throwable is printed and turns into null.
     */
    public static HttpResult<String> getExternalUrl(String url, Map<String, String> header) {
        try {
            final GetRequest request = new GetRequest(url);
            request.header(header == null ? getDefaultHeader() : header);
            return request.start(new StringReceiver());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking raw GET: it does not check the offline flag, and every throwable, including the
     * pause exception from _processResult, is printed and returns null.
     */
    public static HttpResult<String> get(final String url) {
        try {
            return _get(url);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same as get(url), with a caller header; null means the default header.
     */
    public static HttpResult<String> get(final String url, final Map<String, String> header) {
        try {
            return _get(url, header);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking typed GET. Offline or a thrown error returns null, not defaultValue, while a
     * request that is reached but fails returns defaultValue from _get. Example: a 404 yields
     * defaultValue, and airplane mode yields null.
     */
    public static <T> T get(final Type resultType, final String url, final T defaultValue) {
        final NetworkAction<T> action = new NetworkAction<T>() {
            @Override
            public T execute() throws Throwable {
                return _get(resultType, url, defaultValue);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * Typed blocking GET with a caller header; it has the same null versus defaultValue split as
     * the overload above.
     */
    public static <T> T get(final Type resultType, final String url, final T defaultValue, final Map<String, String> header) {
        final NetworkAction<T> action = new NetworkAction<T>() {
            @Override
            public T execute() throws Throwable {
                return _get(resultType, url, defaultValue, header);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * Unlike the other blocking wrappers it passes defaultValue to _executeNetworkAction, so
     * offline and thrown errors also yield defaultValue. Only JSON headers are sent.
     */
    public static <T> T getWithoutToken(final Type resultType, final String url, final T defaultValue) {
        final NetworkAction<T> action = new NetworkAction<T>() {
            @Override
            public T execute() throws Throwable {
                return _getWithoutToken(resultType, url, defaultValue);
            }
        };
        return _executeNetworkAction(action, defaultValue);
    }

    /**
     * Blocking POST: null when offline or on a thrown error; otherwise the processed HttpResult,
     * whatever its status.
     */
    public static HttpResult<String> post(final String url, final String data) {
        final NetworkAction<HttpResult<String>> action = new NetworkAction<HttpResult<String>>() {
            @Override
            public HttpResult<String> execute() throws Throwable {
                return _post(url, data);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * Blocking POST with a caller header; null when offline or on a thrown error.
     */
    public static HttpResult<String> post(final String url, final String data, final Map<String, String> header) {
        final NetworkAction<HttpResult<String>> action = new NetworkAction<HttpResult<String>>() {
            @Override
            public HttpResult<String> execute() throws Throwable {
                return _post(url, data, header);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * Typed blocking POST; as with the typed get, offline gives null and a failing status gives
     * defaultValue.
     */
    public static <T> T post(final Type resultType, final String url, final String data, final T defaultValue) {
        final NetworkAction<T> action = new NetworkAction<T>() {
            @Override
            public T execute() throws Throwable {
                return _post(resultType, url, data, defaultValue);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * Blocking DELETE without a body; null when offline or on a thrown error.
     */
    public static HttpResult<String> delete(final String url) {
        final NetworkAction<HttpResult<String>> action = new NetworkAction<HttpResult<String>>() {
            @Override
            public HttpResult<String> execute() throws Throwable {
                return _delete(url);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * Passes null data straight to the three-argument _delete, so no body is sent and the caller
     * header is used.
     */
    public static HttpResult<String> delete(final String url, final Map<String, String> header) {
        final NetworkAction<HttpResult<String>> action = new NetworkAction<HttpResult<String>>() {
            @Override
            public HttpResult<String> execute() throws Throwable {
                return _delete(url, null, header);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * Blocking PUT without a body; null when offline or on a thrown error.
     */
    public static HttpResult<String> put(final String url) {
        final NetworkAction<HttpResult<String>> action = new NetworkAction<HttpResult<String>>() {
            @Override
            public HttpResult<String> execute() throws Throwable {
                return _put(url);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * Blocking PUT with an optional body; null when offline or on a thrown error.
     */
    public static HttpResult<String> put(final String url, final String data) {
        final NetworkAction<HttpResult<String>> action = new NetworkAction<HttpResult<String>>() {
            @Override
            public HttpResult<String> execute() throws Throwable {
                return _put(url, data);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * Blocking image upload by path; the image request does not pass through _processResult, so
     * status codes are returned without UI.
     */
    public static HttpResult<String> apiPostImage(String url, Map<String, String> header, String absolutePath, final int scaleToWidth, final
    int scaleToHeight) {
        final NetworkAction<HttpResult<String>> action = new NetworkAction<HttpResult<String>>() {
            @Override
            public HttpResult<String> execute() throws Throwable {
                return _apiPostImage(url, header, absolutePath, scaleToWidth, scaleToHeight);
            }
        };
        return _executeNetworkAction(action, null);
    }

    /**
     * When extension is not null, it replaces the .gif or .jpeg suffix that ImagePartItem would
     * otherwise append to the file name.
     */
    public static HttpResult<String> apiPostImage(String url, Map<String, String> header, String absolutePath,
                                                  String extension,
                                                  final int scaleToWidth,
                                                  final int scaleToHeight) {
        final NetworkAction<HttpResult<String>> action = new NetworkAction<HttpResult<String>>() {
            @Override
            public HttpResult<String> execute() throws Throwable {
                return _apiPostImage(url, header, absolutePath, extension, scaleToWidth, scaleToHeight);
            }
        };
        return _executeNetworkAction(action, null);

    }

    public static Map<String, String> getZipHeader() {
        Map<String, String> header = getDefaultHeader();
        // getDefaultHeader returns a new HashMap, so this put overwrites its empty Accept-Encoding
        // without touching any other caller's map.
        header.put("Accept-Encoding", "gzip"); // json will be zip
        return header;
    }

    /**
     * Builds a new map on each call, so callers may change it. Accept-Encoding is set to an empty
     * value, and the auth entries are added only when a token is available.
     */
    public static Map<String, String> getDefaultHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("Accept-Encoding", "");
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json");
        header.put("X-Requested-With", "XMLHttpRequest");
        addClientHeader(header);
        return header;
    }

    /**
     * Holds only the client entries from addClientHeader, with no JSON Content-Type or Accept, so
     * a multipart body is not declared as JSON.
     */
    public static Map<String, String> getMultipartHeader() {
        Map<String, String> header = new HashMap<>();
        addClientHeader(header);
        return header;
    }

    /**
     * Header name for the API token; getConnection uses it too, and _buildPostImageRequest writes
     * the same name as a literal.
     */
    public static final String MOBILE_AUTH_TOKEN = "Mobile_AuthToken";
    /**
     * Token-only header: it has no fallback to the temporary token and puts whatever getApiToken
     * returns, even an empty value.
     */
    public static Map<String, String> getVideoHeader() {
        Map<String, String> header = new HashMap<>();
        header.put(MOBILE_AUTH_TOKEN, AuthenticationStore.getApiToken());
        return header;
    }

    /**
     * JSON headers with no token, time zone or User-Agent entry.
     */
    public static Map<String, String> getSimpleHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("Accept-Encoding", "");
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json");
        return header;
    }

    /**
     * Reads the error field of the body as JSON; a null result gives null.
     */
    public static String getError(HttpResult<String> result) {
        return result != null ? JsonHelper.getJsonString(result.data, "error") : null;
    }

    /**
     * Adds auth entries to the map in place. The stored API token comes first; if it is empty the
     * temporary access token is used, and with neither nothing is added, not even the time zone.
     * Example: an empty API token with a temp token present gives Mobile_AuthToken,
     * Mobile_ClientTimeZone and, if known, User-Agent.
     */
    public static void addClientHeader(Map<String, String> header) {
        if (header == null) {
            return;
        }

        String token = AuthenticationStore.getApiToken();
        if (StringHelper.isEmpty(token)) {
            token = AuthenticationStore.instance.tempAccessToken;
        }
        if (!StringHelper.isEmpty(token)) {
            header.put(MOBILE_AUTH_TOKEN, token);
            header.put("Mobile_ClientTimeZone", TimeZone.getDefault().getID());
            String userAgent = ActivityStartup.userAgent;
            if (!StringHelper.isEmpty(userAgent)) {
                header.put("User-Agent", userAgent);
            }
        }
    }

    /**
     * Opens a raw HttpURLConnection carrying the API token (no temporary-token fallback) and, for
     * HTTPS, the socket factory from SSLFactoryHelper; the caller connects and reads. A URL whose
     * connection is not HTTP fails the cast, and the exception is printed and rethrown.
     */
    public static URLConnection getConnection(String url) throws Exception {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setRequestProperty(MOBILE_AUTH_TOKEN, AuthenticationStore.getApiToken());
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                httpsConnection.setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());
            }
            return connection;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends the file at filePath as one multipart part; directory is null, so FilePartItem opens
     * filePath rather than a directory plus name. Chunked streaming in 1024-byte chunks lets the
     * body go out without a known total length. Errors propagate, and the response skips
     * _processResult.
     */
    public static HttpResult<String> uploadFile(String url, final String filePath, final FileInfo fileInfo, final UploadAction uploadAction,
                                                final
                                                FileHelper.Cancellation cancellation) throws Throwable {
        List<MultiPartItem> files = new ArrayList<>();
        files.add(new FilePartItem(filePath, null, fileInfo, uploadAction, cancellation));
        MultiPartRequest request = new MultiPartRequest(url).body(files);
        request.header(getMultipartHeader());
        request.initConnection(new Action1<HttpURLConnection>() {
            @Override
            public void call(HttpURLConnection httpURLConnection) {
                httpURLConnection.setChunkedStreamingMode(1024);
                httpURLConnection.setUseCaches(false);
            }
        });
        return request.start(new StringReceiver());
    }

    /**
     * Multipart POST with no headers set here and no response processing; errors propagate to the
     * caller.
     */
    public static HttpResult<String> postMultipart(String uploadUrl, List<MultiPartItem> files) throws Throwable {
        MultiPartRequest request = new MultiPartRequest(uploadUrl).body(files);
        return request.start(new StringReceiver());
    }

    // region <GET>
    private static <T> T _get(final Type resultType, final String url, final T defaultValue) throws Throwable {
        // The _get overloads chain down to the five-argument form, filling in a null header and a
        // false dateUTC where the caller gives none.
        return _get(resultType, url, defaultValue, null);
    }

    private static <T> T _get(boolean dateUTC, final Type resultType, final String url, final T defaultValue) throws Throwable {
        return _get(dateUTC, resultType, url, defaultValue, null);
    }

    private static <T> T _get(final Type resultType, final String url, final T defaultValue, final Map<String, String> header) throws
            Throwable {
        return _get(false, resultType, url, defaultValue, header);
    }

    /**
     * Deserializes only a successful result; a null result or any other status returns
     * defaultValue.
     */
    private static <T> T _get(boolean dateUTC, final Type resultType, final String url, final T defaultValue, final Map<String, String> header)
            throws Throwable {
        final HttpResult<String> result = _get(url, header);

        if (result != null && result.isSuccess()) {
            if (!dateUTC)
                return JsonHelper.deSerialize(resultType, result.data, defaultValue);
            return JsonHelper.deSerializeUTC(resultType, result.data, defaultValue);
        }
        return defaultValue;
    }

    private static HttpResult<String> _get(final String url) throws Throwable {
        return _get(url, null);
    }

    /**
     * Core GET: a null header means the default header, and the response goes through
     * _processResult, which may show UI or throw the pause exception.
     */
    private static HttpResult<String> _get(final String url, final Map<String, String> header) throws Throwable {
        final GetRequest request = new GetRequest(url);
        request.header(header == null ? getDefaultHeader() : header);
        HttpResult<String> result = request.start(new StringReceiver());
        return _processResult(result, url);
    }

    /**
     * Streams the download into a file named fileName under Config.diskStorageDirectory plus a
     * slash and attachmentId; FileReceiver reports byte counts through downloadAction and is given
     * the cancellation. Example: attachmentId abc places the file in the abc subfolder.
     */
    private static HttpResult<File> _getAttachment(final String url, final String fileName, final String attachmentId, final Action1<Integer>
            downloadAction, final Cancellation cancellation) throws Throwable {
        final GetRequest request = new GetRequest(url);
        request.header(getDefaultHeader());
        HttpResult<File> result = request.start(new FileReceiver(Config.diskStorageDirectory.concat("/".concat(attachmentId)), fileName,
                downloadAction, cancellation));
        return result;
    }

    /**
     * Sends only JSON headers, with no token, and deserializes only a successful processed result.
     */
    private static <T> T _getWithoutToken(final Type resultType, final String url, final T defaultValue) throws Throwable {
        final GetRequest request = _putHeader(new GetRequest(url));
        HttpResult<String> result = request.start(new StringReceiver());
        result = _processResult(result, url);
        return result.isSuccess() ? JsonHelper.deSerialize(resultType, result.data, defaultValue) : defaultValue;
    }
    // endregion

    // region <POST>
    private static HttpResult<String> _post(final String url, final String data) throws Throwable {
        return _post(url, data, null);
    }

    /**
     * Posts with the default header; a status that is not successful yields defaultValue.
     */
    private static <T> T _post(final Type resultType, final String url, final String data, final T defaultValue) throws Throwable {
        final HttpResult<String> result = _post(url, data);
        return result.isSuccess() ? JsonHelper.deSerialize(resultType, result.data, defaultValue) : defaultValue;
    }

    /**
     * A null data sends no body; otherwise the string is the body as given. A null header means
     * the default header.
     */
    private static HttpResult<String> _post(final String url, final String data, final Map<String, String> header) throws Throwable {
        PostRequest request = new PostRequest(url);
        request.header(header == null ? getDefaultHeader() : header);
        if (data != null) {
            request.body(data);
        }
        HttpResult<String> result = request.start(new StringReceiver());
        return _processResult(result, url);
    }

    /**
     * Unlike _post, it passes data to body even when it is null, and it sends JSON headers without
     * any token.
     */
    private static HttpResult<String> _postWithoutToken(final String url, final String data) throws Throwable {
        final PostRequest request = _putHeader(new PostRequest(url));
        request.body(data);
        HttpResult<String> result = request.start(new StringReceiver());
        return _processResult(result, url);
    }

    /**
     * Builds a one-part multipart upload from directory plus fileInfo.name, with the same chunked,
     * uncached connection setup as uploadFile and no response processing.
     */
    private static HttpResult<String> _postAttachment(final String url, final String directory, final FileInfo fileInfo, final
    UploadAction uploadAction, final FileHelper.Cancellation cancellation) throws Throwable {
        List<MultiPartItem> files = new ArrayList<>();
        files.add(new FilePartItem(directory, fileInfo, uploadAction, cancellation));
        MultiPartRequest request = new MultiPartRequest(url).body(files);
        request.header(getMultipartHeader());
        request.initConnection(new Action1<HttpURLConnection>() {
            @Override
            public void call(HttpURLConnection httpURLConnection) {
                httpURLConnection.setChunkedStreamingMode(1024);
                httpURLConnection.setUseCaches(false);
            }
        });
        return request.start(new StringReceiver());
    }
    // endregion

    // region <DELETE>
    private static HttpResult<String> _delete(final String url) throws Throwable {
        return _delete(url, null);
    }

    private static HttpResult<String> _delete(final String url, final String data) throws Throwable {
        return _delete(url, data, null);
    }

    /**
     * Core DELETE: a null header means the default header and a null data means no body; the
     * response goes through _processResult.
     */
    private static HttpResult<String> _delete(final String url, final String data, final Map<String, String> header) throws Throwable {
        DeleteRequest request = new DeleteRequest(url);
        request.header(header == null ? getDefaultHeader() : header);
        if (data != null) {
            request.body(data);
        }
        HttpResult<String> result = request.start(new StringReceiver());
        return _processResult(result, url);
    }
    // endregion

    // region <PUT>
    private static HttpResult<String> _put(final String url) throws Throwable {
        return _put(url, null);
    }

    private static HttpResult<String> _put(final String url, final String data) throws Throwable {
        return _put(url, data, null);
    }

    /**
     * Core PUT: a null header means the default header and a null data means no body; the response
     * goes through _processResult.
     */
    private static HttpResult<String> _put(final String url, final String data, final Map<String, String> header) throws Throwable {
        PutRequest request = new PutRequest(url);
        request.header(header == null ? getDefaultHeader() : header);
        if (data != null) {
            request.body(data);
        }
        HttpResult<String> result = request.start(new StringReceiver());
        return _processResult(result, url);
    }

    /**
     * Uses the default header through _put(url, data) and deserializes only a successful body.
     */
    private static <T> T _put(final Type resultType, final String url, final String data, final T defaultValue) throws Throwable {
        final HttpResult<String> result = _put(url, data);
        return result.isSuccess() ? JsonHelper.deSerialize(resultType, result.data, defaultValue) : defaultValue;
    }

    /**
     * Sets only JSON Content-Type and Accept on the given request, leaving out the client auth
     * entries, and returns the same request for chaining.
     */
    private static <T extends NetworkRequest> T _putHeader(T request) {
        request.header("Content-Type", "application/json").header("Accept", "application/json");
        return request;
    }
    // endregion

    // region <image>
    private static HttpResult<String> _apiPostImage(final String url,
                                                    final Map<String, String> header,
                                                    final String absolutePath,
                                                    final int scaleToWidth,
                                                    final int scaleToHeight) throws Throwable {
        // One ImagePartItem from the file path; the token and the caller header are added by
        // _buildPostImageRequest.
        final List<MultiPartItem> files = new ArrayList<>(1);
        files.add(new ImagePartItem(absolutePath, scaleToWidth, scaleToHeight));
        return _buildPostImageRequest(url, header, files).start(new StringReceiver());
    }

    private static HttpResult<String> _apiPostImage(final String url,
                                                    final Map<String, String> header,
                                                    final String absolutePath,
                                                    String extension, final int scaleToWidth,
                                                    final int scaleToHeight) throws Throwable {
        final List<MultiPartItem> files = new ArrayList<>(1);
        files.add(new ImagePartItem(absolutePath, extension, scaleToWidth, scaleToHeight));
        return _buildPostImageRequest(url, header, files).start(new StringReceiver());
    }

    private static HttpResult<String> _apiPostImage(final String url,
                                                    final Map<String, String> header,
                                                    final Bitmap bitmap,
                                                    final int scaleToWidth,
                                                    final int scaleToHeight) throws Throwable {
        final List<MultiPartItem> files = new ArrayList<>(1);
        files.add(new ImagePartItem(bitmap, scaleToWidth, scaleToHeight));
        return _buildPostImageRequest(url, header, files).start(new StringReceiver());
    }

    /**
     * Starts the header map with the API token, then copies the caller header over it, so a
     * caller-supplied Mobile_AuthToken replaces the stored one. There is no temporary-token
     * fallback and no time zone, unlike addClientHeader.
     */
    private static MultiPartRequest _buildPostImageRequest(final String serviceUrl, final Map<String, String> header, final List<MultiPartItem>
            parts) {
        MultiPartRequest request = new MultiPartRequest(serviceUrl).body(parts);
        Map<String, String> newHeader = new HashMap<>();
        newHeader.put("Mobile_AuthToken", AuthenticationStore.getApiToken());
        if (header != null && !header.isEmpty()) {
            newHeader.putAll(header);
        }
        request.header(newHeader);
        return request;
    }

    /**
     * Multipart part that writes a Content-Disposition line, a blank line and then the image
     * bytes, taken either from a file path or from a Bitmap.
     */
    public static class ImagePartItem implements MultiPartItem {
        /**
         * Upper bound on the read buffer used by _writeFileToStream.
         */
        private final static int maxBufferSize = 4096;
        private final static String NEWLINE = "\r\n";

        private int _scaleToWidth = -1;
        private int _scaleToHeight = -1;
        private String _absolutePath;
        /**
         * Null means the suffix is chosen in _writeFileToStream from whether the file is a GIF.
         */
        private String extension;
        private Bitmap _bitmap;

        public ImagePartItem(final Bitmap bitmap, final int scaleToWidth, final int scaleToHeight) {
            _bitmap = bitmap;
            _scaleToWidth = scaleToWidth;
            _scaleToHeight = scaleToHeight;
        }

        public ImagePartItem(final String absolutePath, final int scaleToWidth, final int scaleToHeight) {
            _absolutePath = absolutePath;
            _scaleToWidth = scaleToWidth;
            _scaleToHeight = scaleToHeight;
        }

        public ImagePartItem(final String absolutePath, String extension, final int scaleToWidth, final int scaleToHeight) {
            this(absolutePath, scaleToWidth, scaleToHeight);
            this.extension = extension;
        }

        /**
         * A non-empty path takes priority over the bitmap; with neither set, nothing is written
         * for this part.
         */
        @Override
        public void sendData(OutputStream outputStream) throws IOException {
            if (!StringHelper.isEmpty(_absolutePath)) {
                _writeFileToStream(outputStream);
            } else if (_bitmap != null) {
                _writeBitmapToStream(_bitmap, outputStream);
            }
        }

        /**
         * Writes the part header, a blank line and the file bytes. Any error is printed and
         * swallowed, so a file that cannot be opened leaves only the header lines in the body.
         */
        private void _writeFileToStream(OutputStream outputStream) {
            String fileName = null;
            try {
                File uploadFile = new File(_absolutePath);
                fileName = uploadFile.getName();
                // The sent name always gains a suffix. With no extension, a GIF file becomes
                // name.gif and anything else name.jpeg, so a.jpg is sent as a.jpg.jpeg; with
                // extension png, photo becomes photo.png.
                String content = String.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s",
                        "file",
                        extension == null ? (fileName + (FileHelper.isGifFile(uploadFile) ? ".gif" : ".jpeg")) : (fileName + "." + extension), NEWLINE);
                outputStream.write(content.getBytes());
                outputStream.write(NEWLINE.getBytes());

                FileInputStream inputStream = new FileInputStream(uploadFile);
                try {
                // The buffer size is available() clamped to between 1 and 4096: a 100-byte file
                // gets 100 bytes, a 1 MB file gets 4096, and an empty file gets 1, so read still
                // has room.
                byte[] buffer = new byte[Math.max(1, Math.min(inputStream.available(), maxBufferSize))];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                } finally {
                inputStream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Names the part with a unique string plus .jpeg and compresses at JPEG quality 100
         * straight into the request stream; errors are printed and swallowed.
         */
        private static void _writeBitmapToStream(Bitmap bitmap, OutputStream outputStream) {
            try {
                String fileName = StringHelper.createUniqueString();
                String content = String.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s", "file", fileName + ".jpeg", NEWLINE);
                outputStream.write(content.getBytes());
                outputStream.write(NEWLINE.getBytes());

                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    // endregion

    public static class FilePartItem implements MultiPartItem {
        private static final String NEWLINE = "\r\n";
        /**
         * _path is read only when _directory is empty; otherwise the file is _directory plus
         * _fileInfo.name.
         */
        private final String _path;
        private final FileInfo _fileInfo;
        private final String _directory;
        private final FileHelper.Cancellation _cancellation;
        private final UploadAction _processUpload;
        /**
         * Time of the last progress report. Starting at the epoch makes the first check pass, so
         * the first report comes right after the first chunk.
         */
        private long _lastTime = new Date(0).getTime();

        public FilePartItem(String path, String directory, FileInfo info, UploadAction action, FileHelper.Cancellation cancellation) {
            _path = path;
            _fileInfo = info;
            _directory = directory;
            _cancellation = cancellation;
            _processUpload = action;
        }

        public FilePartItem(String directory, FileInfo info, UploadAction action, FileHelper.Cancellation cancellation) {
            this(null, directory, info, action, cancellation);
        }

        /**
         * Returns without writing anything when _fileInfo is null. The name in Content-Disposition
         * is _fileInfo.name even when the bytes come from _path.
         */
        @Override
        public void sendData(OutputStream outputStream) throws Exception {
            if (_fileInfo == null) {
                return;
            }
            // creates a new file input stream
            File file = StringHelper.isEmpty(_directory) ? new File(_path) : new File(_directory, _fileInfo.name);
            InputStream inputStream = new FileInputStream(file);
            try {

            // sends the file content disposition header and a blank line
            String fileName = _fileInfo.name;
            String content = String.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s", "file", fileName, NEWLINE);
            outputStream.write(content.getBytes());
            outputStream.write(NEWLINE.getBytes());

            // Sets the buffer size
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            // reads from the input stream and write to the request's output stream
            int bytesRead = inputStream.read(buffer);
            int total = 0;
            // The loop runs while read returns a positive count. Cancellation is checked before
            // each write, so the chunk just read is dropped when it trips.
            while (bytesRead > 0) {
                if (_cancellation != null && _cancellation.isCancel) {
                    break;
                }
                // total is the running count of bytes written and is the value passed to the
                // progress callback.
                total += bytesRead;
                outputStream.write(buffer, 0, bytesRead);
                bytesRead = inputStream.read(buffer);
                // report progress at most once per second
                if (_processUpload != null && (_lastTime + 1000 < (new Date().getTime()))) {
                    _lastTime = new Date().getTime();
                    _processUpload.call(total);
                }
            }
            // A cancelled upload throws only when fewer bytes than _fileInfo.sizeInBytes were
            // sent, so the request fails instead of completing. Example: a 5000-byte file
            // cancelled after 3072 bytes throws; a cancel after the last chunk does not, because
            // the loop has already ended.
            if (_cancellation != null && _cancellation.isCancel && total < _fileInfo.sizeInBytes.intValue()) {
                throw new Exception();
            }
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * Blocking wrapper: offline and any thrown error, including the pause exception, both return
     * defaultValue, and the error is only printed.
     */
    private static <T> T _executeNetworkAction(final NetworkAction<T> action, final T defaultValue) {
        try {
            if (isOffline()) {
                return defaultValue;
            }
            return action.execute();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Reacts to a response by status and returns the same result object. Exempted 401 results are
     * logged and returned untouched. 410, 401, 500 and 406 (only with an access token) set
     * hasShowError; 417 opens the mandatory activity without setting it. Other codes pass through
     * unchanged.
     */
    private static HttpResult<String> _processResult(HttpResult<String> result, String url) throws Throwable {
        if (result == null) {
            return null;
        }

        if (result == null || _ignoreProcessResult(result, url)) {
            // Only exempted results are logged in this method.
            MyLog.info("NetworkResult", url, result.responseCode);
            return result;
        }
        if (result.responseCode == NetworkHelper.FORCE_UPDATE_ERROR_CODE) {
            result.hasShowError = true;
            // The dialog is skipped when no activity is current, but the result is still flagged.
            final Activity activity = ApplicationState.getCurrentActivity();
            if (activity != null) {
                UIHelper.showForceUpdateDialog(activity);
            }
        } else if (result.responseCode == NetworkHelper.TERMINATE_ACCOUNT_ERROR_CODE) {
            result.hasShowError = true;

            final Activity activity = ApplicationState.getCurrentActivity();
            // Without an authenticated session or a current activity, the flagged result returns
            // with no UI.
            if (!AuthenticationStore.isAuthenticated() || activity == null) {
                return result;
            }

            final ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
            final String errorCode = errorModel != null ? errorModel.error : null;
            // A non-empty termination message selects the dialog. An empty one falls back to error
            // and warning snack bars for the same code, and either, both or neither may be shown.
            final String errorMessage = AuthenticationHelper.getTerminateMessage(activity, errorCode);
            if (!StringHelper.isEmpty(errorMessage)) {
                final boolean isAccountBeingTerminated =
                        AuthenticationHelper.isAccountBeingTerminated(errorCode);

                // Both dialog buttons share this handler: it clears notifications and logs out,
                // and for an account being terminated a true answer also sets
                // ActivityStartup.isGotoWeb.
                Delegate<Boolean> processDialogClick = new Delegate<Boolean>() {
                    @Override
                    public void execute(Object sender, Boolean yesOrCancel) {
                        FCMService.clearNotifications(ApplicationState.getCurrentActivity());
                        AuthenticationStore.processLogOut();
                        if (isAccountBeingTerminated) {
                            if (yesOrCancel != null && yesOrCancel) {
                                ActivityStartup.isGotoWeb = true;
                            }
                        }
                    }
                };

                // Button labels and the second handler are passed only for an account being
                // terminated; otherwise both labels and the second handler are null.
                UIHelper.showAccountTerminatedDialog(activity, errorMessage,
                        isAccountBeingTerminated ? "Go to Web" : null,
                        isAccountBeingTerminated ? "Log Out" : null,
                        0,
                        processDialogClick,
                        isAccountBeingTerminated ? processDialogClick : null);
            } else {
                final String error = AuthenticationHelper.getErrorMessage(activity, errorCode);
                if (!StringHelper.isEmpty(error)) {
                    SnackBarMessage.show(error, SnackBarMessage.MessageType.Error);
                }
                final String warning = AuthenticationHelper.getWarningMessage(activity, errorCode);
                if (!StringHelper.isEmpty(warning)) {
                    SnackBarMessage.show(warning, SnackBarMessage.MessageType.Warning);
                }
            }
        } else if (result.responseCode == NetworkHelper.POLICY_ERROR_CODE && AuthenticationStore.hasAccessToken()) {
            // A parsed error that does not name a new privacy policy starts the terms update if it
            // names new terms. One that names a new privacy policy starts the privacy update, and
            // a body that does not parse starts neither.
            result.hasShowError = true;
            ErrorModel error = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
            if (error != null && !PolicyHelper.isNewPublishedPolicyPrivacy(error.error)) {
                if (PolicyHelper.isNewPublishedTermCondition(error.error)) {
                    new UpdateTermConditionAction().start();
                }
            } else if (error != null) {
                new UpdatePrivacyAction().start();
            }
            // The pause exception interrupts the caller's normal handling only while
            // authenticated. Blocking wrappers print and swallow it, and Rx wrappers emit it as
            // onError.
            if (AuthenticationStore.isAuthenticated()) {
                throw Dispatcher.PAUSE_EXCEPTION;
            }
        } else if (result.responseCode == NetworkHelper.MANDATORY_TASK_ERROR_CODE) {
            // The parsed model, or whatever deSerialize returns for a body it cannot parse, is
            // handed to the mandatory activity; hasShowError stays unset for this code.
            ErrorModel model = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
            ActivityHelper.showMandatoryActivity(ApplicationState.getCurrentActivity(), model);
        } else if (result.responseCode == NetworkHelper.INTERNAL_ERROR_CODE) {
            result.hasShowError = true;
            SnackBarMessage.showError("An error occurred, please try again.");
        }
        return result;
    }

    // A tenant application change reported by these endpoints is not handled as an account termination
    private static boolean _ignoreProcessResult(HttpResult<String> result, String url) {

        // Example: the root plus dashboard/summary, answered with 401 and that error value,
        // returns true, so _processResult logs it and returns without the termination dialog. The
        // same url with any other error value returns false.
        if (url != null && result.responseCode == NetworkHelper.TERMINATE_ACCOUNT_ERROR_CODE) {
            ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
            if (errorModel != null) {
                if (StringHelper.equals(errorModel.error, "TenantApplicationChangedError")) {
                    final String root = "https://api.service.example/api/v6.3/";
                    // replace removes the root wherever it occurs; a url on another root keeps its
                    // prefix and fails the prefix checks below.
                    url = url.replace(root, "");
                    if (url.startsWith("dashboard")) {
                        return true;
                    }
                    if (url.startsWith("home-page")) {
                        return true;
                    }
                    if (url.startsWith("employee-skill-tag")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
