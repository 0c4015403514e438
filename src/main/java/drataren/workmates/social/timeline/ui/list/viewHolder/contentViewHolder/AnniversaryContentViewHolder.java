/*
 * Binds an anniversary post in one of two modes chosen by the inherited isStatic flag. In static
 * mode only the employee tag card is shown, filled with greeting strings and a "N YEAR(S)" label.
 * Otherwise a looping GIF and a "N YR(S)" label are shown, styled by the item's animation type.
 * init must run before onBindData or setFixedSize, because it is what looks up the views.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.view.EmployeeTagView;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.AnimationType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

public class AnniversaryContentViewHolder extends ContentViewHolderBase<AnniversarySocialItem> {
    private ResizeGifImageView _gifView;
    private TextView _txtNumberOfYearAnniversary;
    private EmployeeTagView _employeeTagView;

    public AnniversaryContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with attachToRoot true adds the layout straight into parent, so the returned
        // view is parent itself and the lookups below search the whole parent.
        View view = inflater.inflate(R.layout.anniversary_post_view, parent, true);
        _employeeTagView = view.findViewById(R.id.employeeTagView);
        _gifView = view.findViewById(R.id.imgAnniversary);
        _txtNumberOfYearAnniversary = view.findViewById(R.id.txtNumberAnniversary);
    }

    @Override
    public void onBindData(SocialItemUIModel<AnniversarySocialItem> model) {
        AnniversarySocialItem anniversaryItem = model.socialItem;
        Context context = _txtNumberOfYearAnniversary.getContext();
        // The display density converts the dp paddings below to pixels.
        float density = _txtNumberOfYearAnniversary.getResources().getDisplayMetrics().density;

        //Update many views visibility
        UIHelper.setVisibility(_gifView, !isStatic);
        UIHelper.setVisibility(_employeeTagView, isStatic);
        UIHelper.setVisibility(_txtNumberOfYearAnniversary, !isStatic);
        if (isStatic) {
            // The plural suffix is added only above one: 1 gives "1 YEAR", 5 gives "5 YEARS", and
            // 0 gives "0 YEAR".
            String YR = (anniversaryItem.numberOfAnniversaryYears <= 1? "" : "S");
            String yearAnniversary = String.format("%s YEAR%s", String.valueOf(anniversaryItem.numberOfAnniversaryYears), YR);

            _employeeTagView.update(R.drawable.anniversary_bg,
                R.drawable.bg_anniversary_text,
                context.getString(R.string.Happy_Anniversary),
                context.getString(R.string.Thank_you_for_your_great_work),
                null,
                yearAnniversary);
            _employeeTagView.updateEmployee(anniversaryItem.author);
            // Returning here skips the GIF and text setup, which belong only to the non-static
            // mode.
            return;
        }
        // This repeats the plural rule with the short "YR" form, so 3 gives "3 YRS".
        String YR = (anniversaryItem.numberOfAnniversaryYears <= 1? "" : "S");
        String yearAnniversary = String.format("%s YR%s", String.valueOf(anniversaryItem.numberOfAnniversaryYears), YR);
        if (anniversaryItem.animation == AnimationType.Lion) {
            // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 42 dp
            // gives 84.5, which becomes 84 px.
            _txtNumberOfYearAnniversary.setPadding(0, (int) ((42 * density) + 0.5f), 0, 0);
            _txtNumberOfYearAnniversary.setTextColor(context.getResources().getColor(R.color.blue100));
            _gifView.setImageDrawable(
                (ShareHelper.INSTANCE.getGifDrawable(
                    context.getResources(),
                    R.drawable.anniversary_lion)));
        } else {
            // Every other animation value falls to this branch: at density 1.5, 25 dp gives 37.5 +
            // 0.5 = 38 px.
            _txtNumberOfYearAnniversary.setPadding(0, (int) ((25 * density) + 0.5f), 0, 0);
            _txtNumberOfYearAnniversary.setTextColor(context.getResources().getColor(R.color.blue300));
            _gifView.setImageDrawable((ShareHelper.INSTANCE.getGifDrawable(
                context.getResources(),
                R.drawable.anniversary_quokka)));
        }

        _txtNumberOfYearAnniversary.setText(yearAnniversary);
    }

    @Override
    public void setFixedSize(int width, int height) {
        // The null check lets the size be set before init has found the GIF view, in which case
        // the call does nothing.
        if (_gifView != null) {
            _gifView.setScaleSize(width, height);
        }
    }

}
