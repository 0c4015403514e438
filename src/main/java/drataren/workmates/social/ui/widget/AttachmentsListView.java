/*
 * Shows a timeline item's attachments as a vertical list of file rows. Each row has an icon chosen
 * by file extension and the file name with any search text highlighted. bindData rebuilds the rows
 * on every call. When collapsed, it shows at most three rows and makes only the first two
 * clickable; if there are more than three attachments it also shows a fade mask, and with exactly
 * three all rows stay clickable. Tapping a clickable row opens the attachment details screen for
 * that file, passing the item's creation time.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.List;

import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.timeline.ui.fileAttachment.AttachmentDetailsActivity;

import rx.functions.Action2;

public class AttachmentsListView extends RelativeLayout {

    private View _alphaMaskView;
    private LinearLayout _attachmentContainer;

    private int _searchColor;

    /**
     * Default row click handler; it receives the createdTime that was passed to bindData.
     */
    private Action2<Attachment, Date> _onAttachmentClick = new Action2<Attachment, Date>() {
        @Override
        public void call(Attachment attachment, Date createdTime) {
            AttachmentDetailsActivity.startActivity(getContext(), createdTime, attachment);
        }
    };

    public AttachmentsListView(Context context) {
        super(context);
        _init();
    }

    public AttachmentsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public AttachmentsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    public void bindData(List<Attachment> attachments, boolean isExpand, final Date createdTime, String textSearch) {
        // A null or empty list leaves any rows from a previous call in place, because the
        // container is cleared only after this check.
        if (CollectionHelper.isEmpty(attachments)) return;

        _attachmentContainer.removeAllViews();

        LayoutInflater innerInflater = LayoutInflater.from(getContext());

        // The mask shows only when collapsed with more than three attachments: 5 collapsed gives
        // VISIBLE, and 3 collapsed gives GONE.
        _alphaMaskView.setVisibility(((attachments.size() > 3 && !isExpand) ? View.VISIBLE : View.GONE));
        for (int i = 0; i < attachments.size(); i++) {
            final Attachment attachment = attachments.get(i);
            // attachToRoot is false so the row is added explicitly further down, after its icon,
            // text and click handler are set.
            final TextView txtContent = (TextView) innerInflater.inflate(R.layout.attachment_list_item, _attachmentContainer, false);
            String ext = StringHelper.getFileExtension(attachment.name);
            txtContent.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), ImageHelper.getImgByExtension(ext, false)), null, null, null);
            createAttachmentText(txtContent, attachment.name, textSearch);

            // When collapsed with four or more items, the third row (index 2) gets no click
            // handler; with exactly three items, all rows are clickable.
            if (i < 2 || isExpand || attachments.size() == 3) {
                txtContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _onAttachmentClick.call(attachment, createdTime);
                    }
                });
            }
            _attachmentContainer.addView(txtContent);

            // When collapsed, the loop stops after index 2, so at most three rows are added; for
            // example, 6 collapsed attachments yield rows 0, 1 and 2.
            if (!isExpand && i > 1) {
                break;
            }
        }

        // Reads back the visibility set above; when the mask shows, the last added row (index 2)
        // gets the gray border.
        if (_alphaMaskView.getVisibility() == View.VISIBLE) {
            _attachmentContainer.getChildAt(_attachmentContainer.getChildCount() - 1).setBackgroundResource(R.drawable.gray_border);
        }
    }

    protected void createAttachmentText(TextView textView, String info, String searchKey) {
        // An empty name clears the text instead of building an empty span.
        if (drataren.workmates.shared.utilities.StringHelper.isEmpty(info)) {
            textView.setText(null);
        } else {
            SpannableStringBuilder spanText = new SpannableStringBuilder(info);
            // SocialItemUIHelper.processSearch applies the search key and _searchColor to the span
            // before it is set on the view.
            SocialItemUIHelper.processSearch(spanText, searchKey, _searchColor);
            textView.setText(spanText);
        }
    }

    private void _init() {
        LayoutInflater.from(getContext()).inflate(R.layout.attachment_list_layout, this);
        _alphaMaskView = findViewById(R.id.alphaMaskView);
        _attachmentContainer = (LinearLayout) findViewById(R.id.attachmentContainer);

        // Resolved once at init and reused for the highlight on every row.
        _searchColor = getResources().getColor(R.color.text_search_bg_color);
    }

    public void removePadding() {
        if (_attachmentContainer == null) return;

        _attachmentContainer.setPadding(0, 0, 0, 0);
    }
}
