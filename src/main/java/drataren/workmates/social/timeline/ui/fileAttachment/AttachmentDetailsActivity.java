/*
 * Previews a file attached to a post. startActivity puts the Attachment into the intent, and
 * onCreateContentView reads it back and places a FileViewerFragment in the taskFileViewer
 * container. The fragment is given a PostDownloadAttachmentAction, which fetches the file by the
 * attachment's id. The up button only closes the screen.
 */
package drataren.workmates.social.timeline.ui.fileAttachment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.store.DownloadAttachmentAction;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.fragment.FileViewerFragment;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.Attachment;

import rx.Observable;

/**
 * Shows a file attached to a post, downloading it first.
 */
public class AttachmentDetailsActivity extends ProcessActivity {
    /**
     * Intent extra key. startActivity and onCreateContentView must use the same key, or the
     * attachment read back is null.
     */
    private static final String ATTACHMENT = "$attachment";

    /**
     * Downloads a post attachment from the resource server.
     */
    public static class PostDownloadAttachmentAction extends DownloadAttachmentAction {
        public PostDownloadAttachmentAction(Attachment attachment) {
            super(attachment);
        }

        @Override
        protected Observable<HttpResult<File>> backgroundExecutor() {
            // Downloads from the attachment URL for the attachment's id, passing its name and id
            // and the base class's cancellation handle to the network call.
            return NetworkHelper.rxNetwork.getAttachment(WebApiUrl.getAttachmentUrl(_attachment.getId()),
                    _attachment.name, _attachment.getId(), _cancellation);
        }
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.task_file_viewer_activity);
        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), getString(R.string.file_preview), true);

        // Cast from the serializable extra. If the screen is started without it, this is null and
        // is handed to the fragment and the action as is.
        Attachment attachment = (Attachment) getIntent().getSerializableExtra(ATTACHMENT);
        FileViewerFragment fragment = new FileViewerFragment(attachment, new PostDownloadAttachmentAction(attachment));
        // replace removes any fragment already in the container, so a recreated activity still
        // ends up with a single viewer.
        getSupportFragmentManager().beginTransaction().replace(R.id.taskFileViewer, fragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * createdTime is not put into the intent; only the attachment travels to the new screen.
     */
    public static void startActivity(Context context, Date createdTime, Attachment attachment) {
        Intent intent = new Intent(context, AttachmentDetailsActivity.class);
        intent.putExtra(ATTACHMENT, attachment);
        context.startActivity(intent);
    }
}
