/*
 * Shows one failed upload entry: the file name, the error messages selected by a numeric type, and
 * a close icon that reports the entry's container to a listener. The constructor inflates and
 * binds at once, so each instance is fixed to one file name and type. setRemoveErrorListener must
 * be called before the close icon is tapped, because the click handler calls the action directly.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;

import rx.functions.Action1;

public class UploadErrorItemView extends LinearLayout {
    public UploadErrorItemView(Context context, String fileName, int type) {
        super(context);
        _initialize();
        _bindData(fileName, type);
    }

    private TransformImage _imgXIconError;
    private TextView _txtFileName;
    private LinearLayout _documentItemError;
    private LinearLayout _warningIcon;
    private LinearLayout _txtErrorFormat;
    private LinearLayout _txtErrorSize;
    private LinearLayout _txtErrorLimit;
    private LinearLayout _txtOffline;
    private Action1<LinearLayout> _removeErrorAction;

    private void _initialize() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.task_upload_error_item, this);
        _txtFileName = (TextView) findViewById(R.id.txtFileName);
        _txtErrorFormat = (LinearLayout) findViewById(R.id.txtErrorFormat);
        _txtErrorSize = (LinearLayout) findViewById(R.id.txtErrorSize);
        _txtErrorLimit = (LinearLayout) findViewById(R.id.txtErrorLimit);
        _txtOffline = (LinearLayout) findViewById(R.id.txtOffline);
        _imgXIconError = (TransformImage) findViewById(R.id.xIconError);
        _imgXIconError.setOnClickListener(_btnXIconErrorOnClick);
        _documentItemError = (LinearLayout) findViewById(R.id.documentItemError);
        _warningIcon = (LinearLayout) findViewById(R.id.warningIcon);
    }

    private void _bindData(String fileName, int type) {
        // Type 200 hides the whole item; every other type shows it.
        setVisibility(type == 200 ? View.GONE : View.VISIBLE);
        _txtFileName.setText(fileName);
        // Example: 400 shows both the format and size messages, 401 only format, 402 only size,
        // 403 the limit message, and 504 the offline message. Any other type shows just the name
        // with error styling.
        _txtErrorFormat.setVisibility(type == 400 || type == 401 ? VISIBLE : GONE);
        _txtErrorSize.setVisibility(type == 400 || type == 402 ? VISIBLE : GONE);
        _txtErrorLimit.setVisibility(type == 403 ? VISIBLE : GONE);
        _txtOffline.setVisibility(type == 504 ? VISIBLE : GONE);
        // Type 504 uses the warning backgrounds and a gray close icon. Every other type uses the
        // error drawables and the task error colour.
        _warningIcon.setBackground(type == 504 ? getContext().getResources().getDrawable(R.drawable.task_document_warning_icon_bg, null) :
                getContext().getResources().getDrawable(R.drawable.task_document_error_icon_bg, null));
        _documentItemError.setBackground(type == 504 ? getContext().getResources().getDrawable(R.drawable.task_document_warning_container_bg, null) :
                getContext().getResources().getDrawable(R.drawable.task_document_error_container_bg, null));
        _imgXIconError.setTransformColor(type == 504 ? getContext().getResources().getColor(R.color.gray) : getContext().getResources().getColor(R.color.task_error_color));
    }

    /**
     * Instance field initializers run right after super(context) and before _initialize, so this
     * listener is already assigned when _initialize attaches it.
     */
    private View.OnClickListener _btnXIconErrorOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the inner container rather than this view, leaving it to the listener to
            // decide what to remove.
            _removeErrorAction.call(_documentItemError);
        }
    };

    public void setRemoveErrorListener(Action1<LinearLayout> action) {
        _removeErrorAction = action;
    }
}
