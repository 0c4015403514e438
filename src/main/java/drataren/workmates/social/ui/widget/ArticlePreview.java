/*
 * Builds its whole layout in code in init, which every constructor calls: a square cropped image,
 * a column of title, description and url that fills the remaining width, and a remove icon pinned
 * to the top. bindData fills these views per article and shows or hides them. A tap on the remove
 * icon calls the delegate set by onPreviewLinkRemoved, with this view as the sender.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.ArticleDetails;

/**
 * Preview of a link attached to a post being written: image, title, description and url, with a
 * button that removes the link.
 */
public class ArticlePreview extends LinearLayout {
    protected ImageView imgPreview;
    protected ImageView imgRemove;
    protected TextView txtTitle;
    protected TextView txtDes;
    protected TextView txtUrl;
    private Delegate<Void> _onRemoved;

    public ArticlePreview(Context context) {
        super(context);
        init(context);
    }

    public ArticlePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticlePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ArticlePreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        setOrientation(HORIZONTAL);
        // The same 8dp value pads the whole row and the sides of the text column.
        int padding = (int) UIHelper.dp2Px(8);
        setPadding(padding, padding, padding, padding);

        imgPreview = new ImageView(context);
        imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imageSize = (int) UIHelper.dp2Px(64);
        addView(imgPreview, new LayoutParams(imageSize, imageSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        txtTitle = new TextView(context);
        txtDes = new TextView(context);
        // The description is capped at two lines and the url at one, so long text doesn't make the
        // row taller.
        txtDes.setMaxLines(2);
        txtUrl = new TextView(context);
        txtUrl.setSingleLine(true);
        texts.addView(txtTitle);
        texts.addView(txtDes);
        texts.addView(txtUrl);
        // Zero width with weight 1 lets the text column take whatever space the image and the
        // remove icon leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        imgRemove = new ImageView(context);
        imgRemove.setImageResource(R.drawable.ic_clear);
        imgRemove.setContentDescription("Remove link");
        LayoutParams removeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        removeParams.gravity = Gravity.TOP;
        addView(imgRemove, removeParams);
        imgRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no delegate is set; the view doesn't hide or clear itself
                // here.
                if (_onRemoved != null) _onRemoved.execute(ArticlePreview.this, null);
            }
        });
    }

    public void onPreviewLinkRemoved(Delegate<Void> onRemoved) {
        _onRemoved = onRemoved;
    }

    public void bindData(ArticleDetails details) {
        txtTitle.setText(details.title);
        // Visibility is set on every bind in both directions, so binding a titled article after
        // one with an empty title shows the title again. The url view is never hidden.
        txtTitle.setVisibility(StringHelper.isEmpty(details.title) ? GONE : VISIBLE);
        txtDes.setText(details.summary);
        txtDes.setVisibility(StringHelper.isEmpty(details.summary) ? GONE : VISIBLE);
        txtUrl.setText(details.articleUrl);
        imgPreview.setVisibility(StringHelper.isEmpty(details.imageUrl) ? GONE : VISIBLE);
        // The image is loaded only for a non-empty url; otherwise the view is hidden, so no
        // earlier picture stays visible.
        if (!StringHelper.isEmpty(details.imageUrl)) ImageHelper.loadImage(imgPreview, details.imageUrl);
    }
}
