/*
 * Extends the shared web view screen for a single task, so that downloads started in the page
 * either open in the task file viewer or go to Chrome. The task id from the intent drives a task
 * store subscription that keeps _documents matched to the task's documents. The download listener
 * compares a resource URL's last path segment with those documents and, on a match, builds an
 * Attachment and opens TaskFileViewerActivity. startActivity builds the intent through the base
 * class helper and adds the task id.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class TaskWebRequestActivity extends WebRequestActivity {
    /**
     * Stays empty until the subscription delivers the task, so a resource download before then
     * finds no match and opens nothing.
     */
    private List<TaskDocument> _documents = new ArrayList();
    private String _taskId;
    protected static final String TASK_ID = "$taskId";

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        _taskId = getIntent().getStringExtra(TASK_ID);
    }

    @Override
    protected void attachWebListener(WebView _webViewPopup) {
        // Task resource downloads open in the file viewer; other downloads open in Chrome
        _webViewPopup.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // An empty URL is ignored.
                if (StringHelper.isEmpty(url))
                    return;

                if (url.contains("/api/resources/")) {
                    String[] arr = url.split("/");
                    // The last path segment is taken as the resource id. String.split drops
                    // trailing empty strings, so both ".../api/resources/abc" and
                    // ".../api/resources/abc/" give "abc".
                    String resourceId = arr != null && arr.length > 0 ? arr[arr.length - 1] : null;
                    Attachment attachment = null;
                    if (_documents != null)
                        for (TaskDocument doc : _documents) {
                            if (StringHelper.equals(doc.resourceId, resourceId)) {
                                attachment = new Attachment();
                                attachment.name = doc.name;
                                attachment.id = doc.resourceId;
                                attachment.sizeInBytes = doc.sizeInBytes;
                            }
                        }
                    // When no document matches, the download is ignored.
                    if (attachment != null) {
                        TaskFileViewerActivity.startActivity(TaskWebRequestActivity.this, attachment, _taskId);
                    }
                } else {
                    // Any URL without the resources path is opened for viewing with the Chrome
                    // package set explicitly on the intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.chrome");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Task>() {
                    @Override
                    protected Observable<Task> createDataSource() {
                        return StoreFactory.get(TaskStore.class).getTaskById(_taskId);
                    }

                    @Override
                    protected void onDataChanging(Task task) {
                        // A null task or a task with no documents gives an empty list, so
                        // _documents is non-null after every update.
                        _documents = task != null && !CollectionHelper.isEmpty(task.documents) ? task.documents : new ArrayList<TaskDocument>();
                    }
                },
        };
    }

    /**
     * The task id extra is what onCreateContentView reads into _taskId, which the store
     * subscription and the file viewer both depend on.
     */
    public static void startActivity(Context context, String url, String title, boolean haveToken, String taskId) {
        Intent intent = new Intent(context, TaskWebRequestActivity.class);
        putIntentExtra(intent, url, title, haveToken);
        intent.putExtra(TASK_ID, taskId);
        context.startActivity(intent);
    }
}
