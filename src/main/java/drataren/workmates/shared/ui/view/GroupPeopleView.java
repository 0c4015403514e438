/*
 * A compound view that shows a group name and up to three round avatars. The constructor reads the
 * smallGroup attribute to pick between a small and a regular layout, then looks up the name label,
 * the avatar container and three image slots. bindData sets the name, shows the container only
 * when the list is non-empty, and shows slot n only when at least n people exist. Each slot is
 * then filled with that person's image URL via UIHelper, or with a bot or profile placeholder when
 * the slot has no person.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.UIHelper;

public class GroupPeopleView extends FrameLayout {
    private final RoundImageView _imgEmployeeFirst;
    private final RoundImageView _imgEmployeeSecond;
    private final RoundImageView _imgEmployeeThird;
    private final TextView _txtEmployeeName;
    private final View _employeeGroup;

    public GroupPeopleView(Context context) {
        this(context, null, 0);
    }

    public GroupPeopleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupPeopleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Views created in code pass no attributes, so they get the regular layout.
        boolean isSmall = false;
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GroupPeopleView);
            isSmall = typedArray.getBoolean(R.styleable.GroupPeopleView_smallGroup, false);
            // The TypedArray is recycled right after the one value is read, because it must not be
            // used after recycling.
            typedArray.recycle();
        }
        LayoutInflater.from(context).inflate(isSmall ? R.layout.small_group_people_view : R.layout.group_people_view, this);

        this._employeeGroup = findViewById(R.id.employeeGroup);
        this._txtEmployeeName = (TextView) findViewById(R.id.txtEmployeeName);
        this._imgEmployeeFirst = (RoundImageView) findViewById(R.id.imgEmployeeFirst);
        this._imgEmployeeThird = (RoundImageView) findViewById(R.id.imgEmployeeThird);
        this._imgEmployeeSecond = (RoundImageView) findViewById(R.id.imgEmployeeSecond);
    }

    /**
     * With a person, the image comes from the URL built by PeopleHelper. With no person, isBot
     * decides which placeholder is shown.
     */
    private void _loadPeopleImage(ImageView imageView, People people, boolean isBot) {
        if (imageView == null) {
            return;
        }

        if (people != null) {
            UIHelper.setPeopleImageView(imageView, PeopleHelper.getPeopleImageResourceUrl(people));
        } else if (isBot) {
            imageView.setImageResource(R.drawable.bot_place_holder);
        } else {
            imageView.setImageResource(R.drawable.profile_place_holder);
        }
    }

    public void bindData(List<People> people, String name, boolean isBot) {
        // A null list is treated the same as an empty one.
        final int count = people != null ? people.size() : 0;
        _txtEmployeeName.setText(name);
        // For example, count 2 shows the container and the first and second slots, and hides the
        // third with GONE.
        UIHelper.setVisibility(_employeeGroup, count > 0);
        _imgEmployeeFirst.setVisibility(count > 0 ? VISIBLE : GONE);
        _imgEmployeeThird.setVisibility(count > 2 ? VISIBLE : GONE);
        _imgEmployeeSecond.setVisibility(count > 1 ? VISIBLE : GONE);

        // All three slots are loaded even when hidden. With count 1, the second and third slots
        // get a placeholder while staying GONE.
        _loadPeopleImage(_imgEmployeeFirst, count > 0 ? people.get(0) : null, isBot);
        _loadPeopleImage(_imgEmployeeThird, count > 2 ? people.get(2) : null, isBot);
        _loadPeopleImage(_imgEmployeeSecond, count > 1 ? people.get(1) : null, isBot);
    }
}
