/*
 * Binds one person row in the kudos people list and toggles its selection on tap. A tap flips a
 * local selected flag, redraws the row through bindImageView, then reports the person to the
 * delegate given by setOnItemClickListener. Selected rows show a check icon on a highlighted
 * background, and unselected rows load the person's picture. The views are looked up once in
 * onInitialize, so onBindData and bindImageView rely on it having run.
 */
package drataren.workmates.kudos.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class KudosPeopleViewHolder extends RecyclerViewHolder<People>
{
    private Delegate<People> _onItemClickListener;
    private ImageView _imgMain;
    private TextView _txtMain;
    private TextView _txtSub;
    private ImageView _imgStatus;

    /**
     * Selection is kept in the holder rather than in People; onBindData does not change it, only a
     * tap or bindImageView does.
     */
    private boolean _isSelected;

    private View.OnClickListener _onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Taps before any person is bound are ignored, so the delegate never receives a null
            // model.
            if(model == null)
            {
                return;
            }

            _isSelected = !_isSelected;
            // The row is redrawn before the delegate runs, so the new state is already on screen
            // when the listener reacts.
            bindImageView(_isSelected);

            if(_onItemClickListener != null)
            {
                // The delegate gets the tapped view and the bound person, but not the new
                // selection value.
                _onItemClickListener.execute(v, model);
            }
        }
    };

    public KudosPeopleViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    protected void onInitialize()
    {
        if(itemView == null)
        {
            return;
        }

        _imgMain = itemView.findViewById(R.id.imgMain);
        _imgStatus = itemView.findViewById(R.id.imgStatusType);
        _txtSub = itemView.findViewById(R.id.txtSub);
        _txtMain = itemView.findViewById(R.id.txtMain);
    }

    @Override
    public void onBindData(People people)
    {
        _txtMain.setText(people.fullName);
        _txtSub.setText(people.positionName);
        // Hides the position line when it is empty, so the name is not followed by a blank row.
        _txtSub.setVisibility(StringHelper.isEmpty(people.positionName)? View.GONE : View.VISIBLE);
        PeopleHelper.bindPeopleStatus(_imgStatus, people, people.isActiveUser(), SettingStore.instance.isTimeOffEnabled());
        // The same listener is reattached on each bind; it reads model when tapped, so it acts on
        // whichever person is currently bound.
        itemView.setOnClickListener(_onClickListener);
    }

    public void bindImageView(boolean isSelected)
    {
        // Stored first so the image callback below reads the latest value when it runs.
        _isSelected = isSelected;

        if(isSelected)
        {
            itemView.setBackgroundResource(R.drawable.kudos_selected_round_background);
            _imgMain.setImageResource(R.drawable.ic_green_check);
        }
        else
        {
            itemView.setBackgroundResource(R.drawable.kudos_round_background);
            // The picture is loaded through setPeopleImageView; its callback checks _isSelected
            // again and puts the check icon back if the row was selected before loading finished,
            // so a late picture does not hide the check.
            UIHelper.setPeopleImageView(_imgMain, PeopleHelper.getPeopleImageResourceUrl(model), new Delegate<Object>()
            {
                @Override
                public void execute(Object view, Object data)
                {
                    if(_isSelected)
                    {
                        _imgMain.setImageResource(R.drawable.ic_green_check);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(Delegate<People> onItemClickListener)
    {
        this._onItemClickListener = onItemClickListener;
    }
}
