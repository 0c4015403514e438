/*
 * Restyles ArticlePreview for kudos with the kudos background colour, a clear icon for removal and
 * white title, URL and description text.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.util.AttributeSet;

import drataren.workmates.R;
import drataren.workmates.social.ui.widget.ArticlePreview;

public class KudosArticlePreview extends ArticlePreview
{
	public KudosArticlePreview(Context context)
	{
		super(context);
	}

	public KudosArticlePreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public KudosArticlePreview(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public KudosArticlePreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void init(Context context)
	{
		// The base setup runs first, so the colours and icon set below override whatever it
		// applied.
		super.init(context);

		this.setBackgroundColor(this.getResources().getColor(R.color.kudos_preview_background));

		this.imgRemove.setImageResource(R.drawable.ic_clear);

		int textColor = this.getResources().getColor(R.color.white);
		this.txtTitle.setTextColor(textColor);
		this.txtUrl.setTextColor(textColor);
		this.txtDes.setTextColor(textColor);

	}
}
