/*
 * Inflates a layout whose inner LinearLayout, badgeView, holds the badge items. addGroupView adds
 * children to that inner layout rather than to this view.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import drataren.workmates.R;

public class KudosBadgeView extends LinearLayout
{
	private LinearLayout _badgeView;
	public KudosBadgeView(Context context)
	{
		super(context);
		this._init(context);
	}

	public KudosBadgeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this._init(context);
	}

	public KudosBadgeView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this._init(context);
	}

	private void _init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.kudos_badge_view, this);
		this._badgeView = (LinearLayout)findViewById(R.id.badgeView);
	}

	public void addGroupView(View view)
	{
		// Views are appended in call order.
		this._badgeView.addView(view);
	}
}
