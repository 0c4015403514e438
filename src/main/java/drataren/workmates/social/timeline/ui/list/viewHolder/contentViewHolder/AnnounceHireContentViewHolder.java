/*
 * Shows a new-hire post: a header frame with the employee's name, location and position, plus at
 * most one nested content holder for the post's media, GIF, article or attachments. init inflates
 * the header and wires its clicks. Each onBindData refills the header through setNewHireFrame,
 * then swaps out the previous nested view for a new one. The click handlers read the model saved
 * by the last bind, and open the profile only when that employee exists and is active.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

public class AnnounceHireContentViewHolder extends ContentViewHolderBase<HireSocialItem> {

    private ViewGroup _parent;

    private TextView _txtEmployee;
    private TextView _txtHireInfo;
    private Button _btnSeeProfile;
    private ImageView _imgBackground;
    private ImageView _imgEmployeeHire;
    private View _separatorView;

    private ArticleContentViewHolder _articleHolder;
    private GifContentViewHolder _gifHolder;
    private ImageContentViewHolder _imageHolder;
    private AttachmentContentViewHolder _attachHolder;
    private SocialItemUIModel<HireSocialItem> model;

    public AnnounceHireContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup itemParent) {
        super.init(itemParent);
        LayoutInflater inflater = LayoutInflater.from(itemParent.getContext());
        // The header is inflated detached and then appended, so it sits after any children the
        // parent already holds.
        View view = inflater.inflate(R.layout.view_new_hire, itemParent, false);
        itemParent.addView(view);

        _parent = itemParent;
        _txtEmployee = view.findViewById(R.id.txtEmployee);
        _txtHireInfo = view.findViewById(R.id.txtHireInfo);
        _separatorView = view.findViewById(R.id.separatorView);
        _btnSeeProfile = view.findViewById(R.id.btnSeeProfile);
        _imgBackground = view.findViewById(R.id.imgBackground);
        _imgEmployeeHire = view.findViewById(R.id.imgEmployeeHire);

        _btnSeeProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickSeeProfile();
            }
        });
        _imgEmployeeHire.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickGoDetail();
            }
        });
    }

    @Override
    public void onBindData(SocialItemUIModel<HireSocialItem> model) {
        // The model is kept so the click handlers act on the item bound at click time, not the one
        // bound when the listeners were made.
        this.model = model;
        setNewHireFrame(model.socialItem);
        HireSocialItem hireSocialItem = model.socialItem;

        if (_parent != null) {
            // Index 1 is taken to hold the nested content view from the previous bind, after the
            // header. Only that one view is removed, so a bind adds at most one view there.
            if (_parent.getChildCount() > 1) {
                _parent.removeViewAt(1);
            }
            // Clearing all four holders ensures a holder from the last bind is not kept for an
            // item of another kind.
            _gifHolder = null;
            _imageHolder = null;
            _attachHolder = null;
            _articleHolder = null;

            // The checks run in a fixed order and only the first match is built: media, then a GIF
            // article, then any article, then attachments. An item with none of these gets no
            // nested view.
            if (!CollectionHelper.isEmpty(hireSocialItem.media)) {
                _imageHolder = new ImageContentViewHolder<>(_parent);
                _imageHolder.setFromExternalSource(isExternalSource);
                _imageHolder.setFromHomePage(isFromHomePage);
                // Each nested holder inherits the external-source and home-page flags before init,
                // so it is set up the same way as this holder.
                _imageHolder.init(_parent);
                _imageHolder.onBindData(model);
            } else if (SocialItemHelper.isArticleGif(hireSocialItem.articleDetails)) {
                _gifHolder = new GifContentViewHolder<>(_parent);
                _gifHolder.setFromExternalSource(isExternalSource);
                _gifHolder.setFromHomePage(isFromHomePage);
                _gifHolder.init(_parent);
                _gifHolder.onBindData(model);
            } else if (hireSocialItem.articleDetails != null) {
                _articleHolder = new ArticleContentViewHolder<>(_parent);
                _articleHolder.setFromExternalSource(isExternalSource);
                _articleHolder.setFromHomePage(isFromHomePage);
                _articleHolder.init(_parent);
                _articleHolder.onBindData(model);
            } else if (!CollectionHelper.isEmpty(hireSocialItem.attachments)) {
                _attachHolder = new AttachmentContentViewHolder<>(_parent);
                _attachHolder.setFromExternalSource(isExternalSource);
                _attachHolder.setFromHomePage(isFromHomePage);
                _attachHolder.init(_parent);
                _attachHolder.onBindData(model);
            }
        }

    }

    private void setNewHireFrame(HireSocialItem socialItem) {

        boolean isActiveStaff = socialItem.newHireEmp != null && socialItem.newHireEmp.isActive;

        String location = socialItem.newHireEmp != null? socialItem.newHireEmp.locationName : null;
        String position = socialItem.newHireEmp != null? socialItem.newHireEmp.positionName : null;
        boolean hasLocation = !StringHelper.isEmpty(location);
        boolean hasPosition = !StringHelper.isEmpty(position);

        // The header height in dp depends on the employee: 350 when active, 260 when inactive with
        // a location or position, and 230 otherwise. For example, an inactive hire with only a
        // position gets 260.
        int imageHeight = isActiveStaff? 350: (hasLocation || hasPosition)? 260: 230;

        _txtEmployee.setText(socialItem.newHireEmp != null? socialItem.newHireEmp.fullName: "");
        // With both values the text reads "Location • Position". With neither, the old text is
        // left as is, but the view is hidden a few lines below.
        if (hasLocation && hasPosition) {
            _txtHireInfo.setText(String.format("%s \u2022 %s", location, position));
        } else if (hasLocation) {
            _txtHireInfo.setText(location);
        } else if (hasPosition) {
            _txtHireInfo.setText(position);
        }


        _imgBackground.getLayoutParams().height = UIHelper.convertDpToPx(_parent, imageHeight);
        UIHelper.setVisibility(_txtHireInfo, hasLocation || hasPosition);
        // The separator and the profile button are shown only for an active employee, which
        // matches the guard in the click handlers.
        UIHelper.setVisibility(_separatorView, (socialItem.newHireEmp != null && socialItem.newHireEmp.isActive));
        UIHelper.setVisibility(_btnSeeProfile, (socialItem.newHireEmp != null && socialItem.newHireEmp.isActive));
        UIHelper.setPeopleImageView(_imgEmployeeHire, PeopleHelper.getPeopleImageResourceUrl(socialItem.newHireEmp));
    }

    private void onClickSeeProfile() {
        People emp = (model != null && model.socialItem != null? model.socialItem.newHireEmp: null);
        // An inactive or missing employee makes the tap do nothing, even if the view is visible.
        if (emp == null || !emp.isActive) {
            return;
        }

        PeopleDetailActivity.startActivity(context, emp.employeeId);
    }

    private void onClickGoDetail() {
        People emp = (model != null && model.socialItem != null? model.socialItem.newHireEmp: null);
        if (emp == null || !emp.isActive) {
            return;
        }

        // Unlike the button path, this passes the tapped image view along with the employee id.
        PeopleDetailActivity.startActivity(context, emp.employeeId, _imgEmployeeHire);
    }
}
