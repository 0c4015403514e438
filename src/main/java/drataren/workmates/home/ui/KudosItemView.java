/*
 * Shows one kudos post as a card in a home widget: the author profile, the badge and its
 * recipients, the post text, and the card itself, which can be tapped. bindData stores the item
 * and fills the child views. changeStyle picks one of two looks, a blue framed card or a white
 * card on a transparent background, depending on what the kudos post carries. The stored item is
 * shared with the click listener, which opens the item's comment list. People mentioned in the
 * text send their taps to employeeAction.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.ui.view.CornerImageView;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.ui.KudosPostItemView;

import rx.functions.Action1;

public class KudosItemView extends FrameLayout {
    private final TextView _txtDesc;
    private final TextView _txtKudos;
    private final WidgetProfileView _profileView;
    private final KudosPostItemView _kudosItemView;
    /**
     * Last bound item, read by the click listener; it is null until bindData runs and again
     * whenever bindData receives null.
     */
    private SocialItem _item;
    private final CornerImageView _cornerImageView;

    public KudosItemView(@NonNull Context context) {
        this(context, null);
    }

    public KudosItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KudosItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_kudos_widget_item, this);
        _txtDesc = findViewById(R.id.txtDesc);
        _txtKudos = findViewById(R.id.txtKudos);
        _profileView = findViewById(R.id.profileView);
        _kudosItemView = findViewById(R.id.kudosItemView);
        _cornerImageView = findViewById(R.id.cornerImageView);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any binding, or after binding null, does nothing.
                if (_item == null) return;

                CommentListActivity.startActivity(getContext(), _item.groupId, _item.getIdOrTempId(),
                        _item.isSynchronized(), _item.isExpanded, false, false, false,
                        false, true);
            }
        });
    }

    /**
     * Meant for the same item passed to bindData. A kudos post that has a shared post, an article,
     * attachments, an article gif or attached images gets the blue card and kudos icon. Any other
     * kudos post gets the white card and white icon.
     */
    public void changeStyle(SocialItem item){
        KudosSocialItem kItem = null;
        if(item instanceof KudosSocialItem)
            kItem = (KudosSocialItem)item;

        if(SocialItemHelper.hasSharePost(kItem) || SocialItemHelper.isArticleItem(kItem)
                || SocialItemHelper.hasAttachments(kItem) || SocialItemHelper.isArticleGifItem(kItem)
                || SocialItemHelper.hasImagesAttached(kItem)){
            _cornerImageView.setImageResource(R.drawable.bg_kudos);
            // Both branches pass their arguments in the same order: the border, dot line and play
            // drawables, then three colors.
            _kudosItemView.changeStyle(R.drawable.kudos_border_shape,
                    R.drawable.kudos_blue_dot_line, R.drawable.ic_play_blue,
                    getResources().getColor(R.color.kudos_post_color),
                    getResources().getColor(R.color.text_primary_color),
                    getResources().getColor(R.color.background_sub_color));
            _txtKudos.setTextColor(getResources().getColor(R.color.kudos_post_color));
            _txtKudos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_post_kudos, 0, 0, 0);
        }
        else{
            _cornerImageView.setImageResource(R.drawable.bg_kudos_empty);
            _kudosItemView.changeStyle(R.drawable.kudos_white_border_shape,
                    R.drawable.kudos_white_dot_line, R.drawable.ic_play_white,
                    getResources().getColor(R.color.white),
                    getResources().getColor(R.color.white),
                    getResources().getColor(R.color.transparent));
            _txtKudos.setTextColor(getResources().getColor(R.color.white));
            _txtKudos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_white_kudos, 0, 0, 0);
        }
    }
    public void bindData(SocialItem item) {
        // Stored before the null check, so binding null also clears what the click listener would
        // open.
        _item = item;
        if (item == null) return;

        _profileView.bindData(item);

        if (item instanceof KudosSocialItem) {
            KudosSocialItem kItem = (KudosSocialItem)item;

            _kudosItemView.bindBadge(kItem.badge);
            _kudosItemView.bindGivenPeople(kItem.givenToEmployees, kItem.givenToEmployeeIds);

            _txtDesc.setText(kItem.content);
            // The plain content is set first. processContent then reworks the same text view for
            // this item, with employeeAction as the handler for tapped people.
            SocialItemHelper.processContent(_txtDesc, kItem, kItem.content, null, 0, employeeAction);
        }
    }

    /**
     * Opens the person's detail screen; null or inactive people are ignored.
     */
    protected Action1<People> employeeAction = new Action1<People>() {
        @Override
        public void call(final People people) {
            if(people != null && people.isActive){
                PeopleDetailActivity.startActivity(getContext(), people.getId(), null);
            }
        }
    };
}
