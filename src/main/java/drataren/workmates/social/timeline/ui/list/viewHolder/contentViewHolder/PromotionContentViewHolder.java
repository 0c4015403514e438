/*
 * Shows the promoted employee's photo, name and new position. A tap on the photo or the name is
 * passed to an action that the row sets with setEmployeeAction.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;

import rx.functions.Action1;

/**
 * The promoted employee of a promotion post, with their new position.
 */
public class PromotionContentViewHolder<T extends TextSocialItem> extends ContentViewHolderBase<T> {
    private ImageView _imgEmployee;
    private TextView _txtEmployee;
    private TextView _txtPosition;
    private Action1<People> _employeeAction;

    public PromotionContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        // Inflated detached, then added to parent at the end of init, after its views are found
        // and wired.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_promotion, parent, false);
        _imgEmployee = findViewById(view, R.id.imgEmployeePromote);
        _txtEmployee = findViewById(view, R.id.txtEmployee);
        _txtPosition = findViewById(view, R.id.txtPosition);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current model at tap time, so a reused holder reports the employee of
                // the post it shows now. Before the first bind, or with no action set, a tap does
                // nothing.
                if (_employeeAction != null && model != null) _employeeAction.call(model.socialItem.promotedEmployee);
            }
        };
        _imgEmployee.setOnClickListener(onClick);
        _txtEmployee.setOnClickListener(onClick);
        parent.addView(view);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> model) {
        super.onBindData(model);
        People employee = model.socialItem.promotedEmployee;
        // A post with no promoted employee shows blank name and position text.
        _txtEmployee.setText(employee != null ? employee.fullName : "");
        _txtPosition.setText(employee != null ? employee.positionName : "");
        UIHelper.setPeopleImageView(_imgEmployee, PeopleHelper.getPeopleImageResourceUrl(employee), null);
    }

    public void setEmployeeAction(Action1<People> employeeAction) {
        _employeeAction = employeeAction;
    }
}
