/*
 * Badge tile that inflates a layout holding a loading indicator, a label and an image. bindData
 * stores the badge, shows the indicator and sets the label. The image view and
 * hideLoadingIndicator are exposed so whoever fills the image can end the loading state.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.shared.ui.LoadingIndicator;

public class KudosBadgeItemView extends LinearLayout
{
	private KudosBadge _model;
	private LoadingIndicator _indLoading;
	private TextView _txtBadgeInfo;
	private ImageView _imgBadge;

	/**
	 * These stay 0 unless the size constructor is used, and 0 keeps the layout's own indicator
	 * size.
	 */
	private int _imageWidth;
	private int _imageHeight;
	public KudosBadgeItemView(Context context)
	{
		super(context);
		this._init(context);
	}

	public KudosBadgeItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this._init(context);
	}

	public KudosBadgeItemView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this._init(context);
	}

	public KudosBadgeItemView(Context context, int imageWidth, int imageHeight)
	{
		super(context);
		// Assigned before _init, because _init reads them to size the indicator.
		this._imageWidth = imageWidth;
		this._imageHeight = imageHeight;

		this._init(context);
	}

	private void _init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.kudos_badge_item_view, this);
		this._indLoading = (LoadingIndicator)findViewById(R.id.loadingIndicator);
		this._txtBadgeInfo = (TextView)findViewById(R.id.txtBadgeInfo);
		this._imgBadge = (ImageView)findViewById(R.id.imgBadge);

		// Only the loading indicator is resized, and only when both sizes are positive. For
		// example, 120 by 0 keeps the layout size.
		if(this._imageWidth > 0 && this._imageHeight > 0)
		{
			ViewGroup.LayoutParams params = this._indLoading.getLayoutParams();
			params.width = this._imageWidth;
			params.height = this._imageHeight;
		}
	}

	public void bindData(KudosBadge model)
	{
		// The model must be non-null, because its name is read straight away.
		this._model = model;
		this._indLoading.showIndicator();

		this._txtBadgeInfo.setText(this._model.name);
	}

	public void hideLoadingIndicator()
	{
		this._indLoading.hideIndicator();
	}

	public KudosBadge getModel()
	{
		return _model;
	}

	public ImageView getImageBadge()
	{
		return _imgBadge;
	}
}
