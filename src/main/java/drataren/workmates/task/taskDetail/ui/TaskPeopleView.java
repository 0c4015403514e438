/*
 * Shows one person's avatar and short name, with fallbacks for a bot, a missing person, or hidden
 * detail. bindData gets the image through _loadPeopleImage and takes the label and text colour
 * from the person. Whenever the person is null or detail is hidden, it uses the caller's
 * nameDeleted text instead.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.UIHelper;

public class TaskPeopleView extends FrameLayout {
    private ImageView _imgEmployee;
    private TextView _txtName;

    public TaskPeopleView(Context context) {
        this(context, null);
    }

    public TaskPeopleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskPeopleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.task_people_view, this);
        _imgEmployee = (ImageView) findViewById(R.id.imgEmployee);
        _txtName = (TextView) findViewById(R.id.txtName);
    }

    /**
     * The bot flag wins over the person: a bot shows the bot placeholder even when people is
     * non-null. A null person who is not a bot shows the profile placeholder.
     */
    private void _loadPeopleImage(ImageView imageView, People people, boolean isBot) {
        if (imageView == null) return;
        if (isBot) {
            imageView.setImageResource(R.drawable.bot_place_holder);
        } else if (people != null) {
            String imageUrl = PeopleHelper.getPeopleImageResourceUrl(people);
            UIHelper.setPeopleImageView(imageView, imageUrl);
        } else imageView.setImageResource(R.drawable.profile_place_holder);
    }

    /**
     * The short form treats the person as neither hidden nor a bot.
     */
    public void bindData(People people, String nameDeleted) {
        bindData(people, nameDeleted, false, false);
    }

    public void bindData(People people, String nameDeleted, boolean isHiddenDetail, boolean isBot) {
        _loadPeopleImage(_imgEmployee, people, isBot);
        // Example: with people null or isHiddenDetail true, nameDeleted is shown. Because isActive
        // then defaults to true, it is drawn in the primary colour, even for an inactive user.
        String peopleName = !isHiddenDetail && people != null ? people.getShortName() : nameDeleted;
        _txtName.setText(peopleName);
        boolean isActive = !isHiddenDetail && people != null ? people.isActiveUser() : true;
        // Only a visible, non-null, inactive user gets the secondary text colour.
        int colorResId = isActive ? R.color.text_primary_color : R.color.text_second_color;
        _txtName.setTextColor(getResources().getColor(colorResId));
    }
}
