/*
 * Shows one attachment's icon, name and size with a download button, then either opens the file or
 * downloads it first. The attachment store drives the flow: on sync the fragment dispatches
 * CheckAttachmentExist, and the store's download stream answers with a File to open or null to
 * download. Progress values animate a bar and a percentage label, and error values raise one of
 * two dialogs that close the activity. Whether a download is running is read from the progress
 * bar's visibility, so the helpers that show, hide and resize the button and bar also act as the
 * fragment's download state.
 */
package drataren.workmates.shared.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.shared.store.DownloadAttachmentAction;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.timeline.store.AttachmentStore;
import drataren.workmates.social.timeline.store.actions.CheckAttachmentExist;
import drataren.workmates.task.taskDetail.ui.InformationDialog;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class FileViewerFragment extends FragmentBase
{
    /**
     * 1,048,576 bytes: a file of 524,288 bytes downloads as soon as the store reports it missing,
     * while a 2,097,152-byte file waits for a tap on the button.
     */
    private static final int AUTO_DOWNLOAD_THRESHOLD = 1*1024*1024;
    private Attachment _attachment;
    private RoundButton _btnDownloadFile;
    private TextView _txtProgress;
    private ProgressBar _downloadProgress;
    /**
     * Written by the network-state subscriber with each value the notification store emits.
     */
    private boolean _isOnline;
    /**
     * Set only by the two-argument constructor, so it is null after the no-argument one, which is
     * why cancelDownload checks it.
     */
    private DownloadAttachmentAction _downloadAction;

    /**
     * Both dialogs are built in onCreateContentView; the actions below dismiss them, so they must
     * not run before the view exists.
     */
    private InformationDialog _returnTaskListDialog;
    private InformationDialog _unableViewFileDialog;

    /**
     * setResult comes before finish so the calling activity gets RESULT_OK with the close.
     */
    private Action0 _actionReturnTaskList = new Action0() {
        @Override
        public void call() {
            _returnTaskListDialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    };

    /**
     * Closes the activity without setting a result.
     */
    private Action0 _actionUnableViewFile = new Action0() {
        @Override
        public void call() {
            _unableViewFileDialog.dismiss();
            getActivity().finish();
        }
    };
    /**
     * Opens a local file in another app, or offers to share it when no app can view it.
     */
    private Action1<File> _openFileAction = new Action1<File>() {
        @Override
        public void call(File file) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This file URI serves only to read the extension, e.g. "pdf" from ".../report.pdf";
            // the intent itself carries the content URI.
            Uri selectedUri = Uri.fromFile(file);
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
            String mimetype =  MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            String authority = String.format("%s.fileprovider", "com.example.fileapp");
            // Other apps cannot read a file path directly, so the file is exposed through
            // FileProvider under this authority.
            Uri contentUri = FileProvider.getUriForFile(getContext(), authority, file);

            if (fileExtension.equalsIgnoreCase("") || mimetype == null) {
                intent.setDataAndType(contentUri, "text/*");
            } else {
                intent.setDataAndType(contentUri, mimetype);
            }
            // Without this grant the chosen app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PackageManager pm = getContext().getPackageManager();
            List<ResolveInfo> launchables = pm.queryIntentActivities(intent, 0);
            // Resolving first decides between a view chooser and a share chooser, so the user
            // still gets an action when no viewer matches.
            if(launchables.size() > 0){
                //There is at least one app which can open the file
                startActivity(Intent.createChooser(intent, "Open File"));
            }
            else {
                //No app can open the file so give sharing option
                Intent openFileIntent = new Intent(Intent.ACTION_SEND);
                openFileIntent.setType(mimetype);
                openFileIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(openFileIntent, "Share File"));
            }
        }
    };

    public FileViewerFragment()
    {
    }

    /**
     * The attachment also goes into the arguments bundle so it survives recreation; the download
     * action is held only in the field.
     */
    public FileViewerFragment(Attachment attachment, DownloadAttachmentAction downloadAction)
    {
        this._attachment = attachment;
        this._downloadAction = downloadAction;
        Bundle args = new Bundle();
        args.putSerializable("$attachment", attachment);
        setArguments(args);
    }

    /**
     * Builds the static file info, the dialogs and the tap-to-download handler; opening or
     * downloading waits for the subscribers.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // a fragment the system recreates has only its arguments
        if (_attachment == null)
            _attachment = (Attachment) getArguments().getSerializable("$attachment");
        View view = inflater.inflate(R.layout.file_viewer_fragment, container, false);
        ImageView imgIconFileType = view.findViewById(R.id.imgIconFileType);
        imgIconFileType.setImageResource(ImageHelper.getImgByExtension(StringHelper.getFileExtension(_attachment.name), true));

        TextView txtFileName = view.findViewById(R.id.txtFileName);
        txtFileName.setText(_attachment.name);

        TextView txtFileSize = view.findViewById(R.id.txtFileSize);
        // The byte count is narrowed to int before formatting.
        txtFileSize.setText(FileHelper.formatFileSize(getContext(), (int) _attachment.sizeInBytes));

        _btnDownloadFile = view.findViewById(R.id.btnDownloadFile);

        _txtProgress = view.findViewById(R.id.txtProgress);
        _downloadProgress = view.findViewById(R.id.progressBar);
        // Starting at 0 matters: _performOpenFile treats a bar that is not at 100 as "nothing
        // downloaded here yet".
        _downloadProgress.setProgress(0);

        _returnTaskListDialog = new InformationDialog(getContext());
        _returnTaskListDialog.setOnActionClickListener(_actionReturnTaskList);

        _unableViewFileDialog = new InformationDialog(getContext());
        // The attachment name fills the placeholder in the localized message.
        _unableViewFileDialog.setMessage(String.format(getResources().getString(R.string.unable_view_file_msg), _attachment.name));
        _unableViewFileDialog.setButtonActionName(getResources().getString(R.string.okay));
        _unableViewFileDialog.setOnActionClickListener(_actionUnableViewFile);

        _btnDownloadFile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the helper reports offline the tap does nothing and the listener stays, so
                // the user can retry later.
                if(NetworkMessageHelper.isShowOffline())
                {
                    return;
                }
                // Removing the listener stops a second tap from starting a duplicate download;
                // _performOpenFile later installs the open-file listener.
                _btnDownloadFile.setOnClickListener(null);
                _displayDownloadProgress();
                _downloadAction.start();
            }
        });

        return view;
    }

    /**
     * Four streams: file presence, download progress, network state and errors, each handled on
     * its own emission.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        return new SubscriptionInfo[]{
            new DataView<File>(){
                @Override
                protected ActionBase onSyncData() {
                    // Asks the store whether this attachment is already on the device; the answer
                    // arrives through the download stream below.
                    return new CheckAttachmentExist(_attachment.getId());
                }

                @Override
                protected Observable<File> createDataSource() {
                    return StoreFactory.get(AttachmentStore.class).obsAttachmentDownload;
                }

                @Override
                protected void onDataChanging(File data) {
                    // A File means it is ready to open, and null means it is absent; the same
                    // stream also reports a finished download with the File.
                    if(data != null) {
                        _performOpenFile(data);
                    }
                    else{
                        _performDownloadFile();
                    }
                }
            },
            new SubscriptionInfo<Integer>() {
                @Override
                protected Observable<Integer> createDataSource() {
                    return StoreFactory.get(AttachmentStore.class).obsDownloadProgress;
                }

                @Override
                protected void onDataChanging(Integer progress) {
                    // Each value is treated as downloaded bytes, and each starts a new animator
                    // from the bar's current position.
                    _animateProgress(progress, null).start();
                }
            },
            new SubscriptionInfo<Boolean>() {
                @Override
                protected Observable<Boolean> createDataSource() {
                    return StoreFactory.get(NotificationStore.class).networkState;
                }

                @Override
                protected void onDataChanging(Boolean isOnline) {
                    // Keeps the latest network state from the notification store.
                    _isOnline = isOnline;
                }
            },
            new SubscriptionInfo<SyncTaskErrorType>()
            {
                @Override
                protected Observable<SyncTaskErrorType> createDataSource()
                {
                    return StoreFactory.get(AttachmentStore.class).error;
                }

                @Override
                protected void onDataChanging(SyncTaskErrorType error)
                {
                    // The isShowing checks keep repeated error values from reopening a dialog that
                    // is already up.
                    if(error == SyncTaskErrorType.NOT_EXIST
                            && !_unableViewFileDialog.isShowing())
                    {
                        _unableViewFileDialog.show();
                    }

                    // This dialog's action returns RESULT_OK and closes the activity, unlike the
                    // not-exist dialog.
                    if(error == SyncTaskErrorType.VIEW_TASK
                            && !_returnTaskListDialog.isShowing())
                    {
                        _returnTaskListDialog.show();
                    }
                }
            }
        };
    }

    /**
     * Replaces only the field; the arguments bundle keeps the attachment given to the constructor.
     */
    public void setAttachment(Attachment _attachment) {
        this._attachment = _attachment;
    }

    /**
     * No-op when the fragment was built without a download action.
     */
    public void cancelDownload(){
        if(_downloadAction != null) {
            _downloadAction.cancelDownLoad();
        }
    }

    /**
     * The progress bar is visible only while a download is shown, so its visibility is the
     * download flag.
     */
    public boolean _downloading() {
        return _downloadProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * Three cases: mid-download, already present before any download, or a repeat signal after the
     * view-file button is shown.
     */
    private void _performOpenFile(File file) {
        // Passing the full size makes _animateProgress reach 100%, then the bar is swapped for a
        // widening view-file button that opens the file on tap.
        if (_downloading()){
            // Animate the download progress up to 100%
            _animateProgress((int) _attachment.sizeInBytes, new Action0() {
                @Override
                public void call() {
                    _setDownloadVisibility(false, true);
                    _btnDownloadFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            _startOpenFileAction(_openFileAction, file);
                        }
                    });
                }
            }).start();
        } else if (_downloadProgress.getProgress() != 100) {
            // The bar never left 0 here, so the file was already on the device and opens straight
            // away, closing this screen; a bar at 100 with no download running means the view
            // button is already up, so nothing happens.
            _startOpenFileAction(_openFileAction, file);
        }
    }

    private void _performDownloadFile() {
        // Guards against restarting when the store repeats a null while a download runs.
        if (_downloading()) {
            return;
        }
        // Files at or above the threshold are left for the user to start with the button.
        if (_attachment.sizeInBytes < AUTO_DOWNLOAD_THRESHOLD) {
            _setDownloadVisibility(true, false);
            _downloadAction.start();
        }
    }

    /**
     * The activity finishes right after the chooser is launched, so this screen does not stay
     * behind the viewer.
     */
    private void _startOpenFileAction(Action1<File> openFileAction, File file) {
        openFileAction.call(file);
        getActivity().finish();
    }

    /**
     * Used for the tap path: the button shrinks and then fades while the bar and label fade in.
     */
    private void _displayDownloadProgress()
    {
        _btnDownloadFile.setText("");
        // ObjectAnimator.ofInt here resolves to the inherited ValueAnimator.ofInt, so it animates
        // a bare int with no target; the listener applies each value as the button width.
        ValueAnimator animDownloadBtnWidth = ObjectAnimator.ofInt(_btnDownloadFile.getWidth(), (int) UIHelper.dp2Px(45));
        animDownloadBtnWidth.setDuration(300);
        animDownloadBtnWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int val = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = _btnDownloadFile.getLayoutParams();
                layoutParams.width = val;
                _btnDownloadFile.setLayoutParams(layoutParams);
            }
        });

        Animator animHideDownloadBtn = AnimationHelper.fadeOutAndHide(_btnDownloadFile).setDuration(200);
        Animator animShowDownloadProgress = AnimationHelper.fadeIn(_downloadProgress).setDuration(200);
        Animator animShowProgressNumber = AnimationHelper.fadeIn(_txtProgress).setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animHideDownloadBtn, animShowDownloadProgress, animShowProgressNumber);
        // Orders the 300 ms shrink before the button's fade-out, so the button narrows before it
        // disappears.
        animatorSet.play(animDownloadBtnWidth).before(animHideDownloadBtn);
        animatorSet.start();
    }

    /**
     * Widens the button from the collapsed width to the view-file width, and sets its label only
     * after the widening ends.
     */
    private void _displayViewFile()
    {
        ValueAnimator animDownloadBtnWidth = ObjectAnimator.ofInt((int) UIHelper.dp2Px(45), (int) UIHelper.dp2Px(220));
        animDownloadBtnWidth.setDuration(300);
        animDownloadBtnWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                _updateButtonWidth(val);
            }
        });
        animDownloadBtnWidth.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                _btnDownloadFile.setText(_btnDownloadFile.getContext().getString(R.string.view_file));
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Visibility and alpha are reset first so the widening is seen even after the button was
        // hidden or faded.
        _btnDownloadFile.setVisibility(View.VISIBLE);
        _btnDownloadFile.setAlpha(1);
        animDownloadBtnWidth.start();
    }

    /**
     * Animate the progress to the defined percentage. After the animation completes,
     * call the defined completion callback if any.
     * @param progress downloaded bytes
     * @param completionCallback called when the animation ends, may be null
     * @return ObjectAnimator
     */
    private ObjectAnimator _animateProgress(int progress, Action0 completionCallback) {
        // Converts bytes to a whole percent: with 2,000,000 bytes total, 500,000 gives round(0.25
        // × 100) = 25, and the full size gives 100.
        int percent = Math.round(((float) progress / (float) _attachment.sizeInBytes) * 100);
        _txtProgress.setText(String.valueOf(percent).concat("%"));
        // Starts from the bar's current value, so each update continues from where the last one
        // left the bar rather than jumping back.
        ObjectAnimator animation = ObjectAnimator.ofInt(
                _downloadProgress,
                "progress",
                _downloadProgress.getProgress(),
                percent
        );
        animation.setDuration(400);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android also calls onAnimationEnd after a cancel, so the callback runs then too.
                if (completionCallback != null) {
                    completionCallback.call();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        return animation;
    }

    private void _updateButtonWidth(int val) {
        // Setting the params back asks for a new layout; changing the width field alone would not
        // resize the button.
        ViewGroup.LayoutParams layoutParams = _btnDownloadFile.getLayoutParams();
        layoutParams.width = val;
        _btnDownloadFile.setLayoutParams(layoutParams);
    }

    /**
     * Switches at once, without a fade: true hides the button and resets it to the collapsed width
     * with no text, while showViewFile starts the widening animation.
     */
    private void _setDownloadVisibility(boolean showDownloadProgress, boolean showViewFile) {
        _btnDownloadFile.setVisibility(showDownloadProgress ? View.GONE : View.VISIBLE);
        if(showDownloadProgress) {
            _btnDownloadFile.setText("");
            _updateButtonWidth((int)UIHelper.dp2Px(45));
        }

        if (showViewFile) {
            _displayViewFile();
        }

        // The bar and label share one state with each other, opposite to the button's, which keeps
        // _downloading in step with the screen.
        _downloadProgress.setVisibility(showDownloadProgress ? View.VISIBLE : View.GONE);
        _txtProgress.setVisibility(showDownloadProgress ? View.VISIBLE : View.GONE);
    }
}
