/*
 * Shows a birthday post either as an animated GIF or as a static employee tag, chosen by the
 * inherited isStatic flag. init inflates birthday_post_view straight into the parent. The inflate
 * call returns the parent there, so the lookups search the parent's children.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.view.EmployeeTagView;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.AnimationType;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

public class BirthdayContentViewHolder extends ContentViewHolderBase<BirthdaySocialItem> {

    private ResizeGifImageView _gifView;
    private EmployeeTagView _employeeTagView;

    public BirthdayContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.birthday_post_view, parent, true);

        _employeeTagView = view.findViewById(R.id.employeeTagView);
        _gifView = view.findViewById(R.id.imgBirthday);
    }

    @Override
    public void onBindData(SocialItemUIModel<BirthdaySocialItem> viewModel) {
        BirthdaySocialItem item = viewModel.socialItem;

        // Exactly one of the two views is visible, and which one flips with isStatic.
        UIHelper.setVisibility(_gifView, !isStatic);
        UIHelper.setVisibility(_employeeTagView, isStatic);

        if (item != null) {
            if (isStatic) {
                // In static mode the tag gets birthday backgrounds, greeting strings, no fourth
                // value, and the month of createdOn after conversion from UTC to local time.
                _employeeTagView.update(R.drawable.birthday_bg,
                        R.drawable.bg_birthday_text,
                        context.getString(R.string.Happy_Birthday),
                        context.getString(R.string.Best_wishes_to_you),
                        null,
                        DateHelper.INSTANCE.getMonthString(DateTimeHelper.utcToLocal(viewModel.socialItem.createdOn)));

                _employeeTagView.updateEmployee(item.author);
            }

            // The Shark animation picks the shark GIF; any other value, including an unset one,
            // picks the red panda.
            int imageId = item.animation == AnimationType.Shark ? R.drawable.birthday_shark : R.drawable.birthday_red_panda;
            // The GIF is set even in static mode, where the view is hidden.
            _gifView.setImageDrawable(ShareHelper.INSTANCE.getGifDrawable(context.getResources(), imageId));
        }
    }

    @Override
    public void setFixedSize(int width, int height) {
        // Guards a call made before init has assigned _gifView.
        if (_gifView != null) {
            _gifView.setScaleSize(width, height);
        }
    }
}
