/*
 * Renders one group row in a recycler list. onInitialize looks up the views once and attaches
 * click handlers that read the holder's current model when clicked, so they act on whichever item
 * is bound then. onBindData fills in the name, member count, description and a privacy icon. It
 * then picks which action controls to show from the privacy type, the company-channel flag and the
 * flag passed to the constructor. Rows with a header resource load a cropped image from the API;
 * the others tint the row background with a half-transparent group color.
 */
package drataren.workmates.group.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.view.OverlayBorderButton;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action1;

public class GroupViewHolder extends RecyclerViewHolder<GroupUIModel> {
    //region VARIABLE
    private View _channelView;
    private TextView _txtTitle;
    private TextView _txtNumber;
    private ImageView _imgAction;
    private ImageView _imgMember;
    private ImageView _imgChannel;
    private ImageView _imgUnFollow;
    private ImageView _imgChannelType;
    private ImageView _imgEmptyChannel;
    private TextView _txtDescription;
    private OverlayBorderButton _txtJoin;
    private OverlayBorderButton _txtRequestJoin;
    private OverlayBorderButton _txtCancelRequest;

    /**
     * This is fixed for the life of the holder. It selects between the action menu and unfollow
     * controls (true) and the join or request controls (false).
     */
    private final boolean _isMyGroup;
    private final boolean _isAdminChannel;
    private Action1<GroupUIModel> _onItemViewClickListener;
    //endregion

    //region INIT
    public GroupViewHolder(View itemView, boolean isMyGroup, boolean isAdminGroup) {
        super(itemView);
        _isMyGroup = isMyGroup;
        _isAdminChannel = isAdminGroup;
    }
    //endregion

    //region VIEW HOLDER
    @Override
    protected void onInitialize() {
        _channelView = findViewById(R.id.channelView);
        _imgAction = findViewById(R.id.imgAction);
        _imgMember = findViewById(R.id.imgMember);
        _imgChannel = findViewById(R.id.imgChannel);
        _imgUnFollow = findViewById(R.id.imgUnFollow);
        _imgChannelType = findViewById(R.id.imgChannelType);
        _imgEmptyChannel = findViewById(R.id.imgEmptyChannel);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtNumber = findViewById(R.id.txtNumber);
        _txtDescription = findViewById(R.id.txtDescription);
        _txtJoin = findViewById(R.id.txtJoin);
        _txtRequestJoin = findViewById(R.id.txtRequestJoin);
        _txtCancelRequest = findViewById(R.id.txtCancelRequest);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps do nothing until setOnItemClickListener supplies a listener.
                if (_onItemViewClickListener != null)
                    _onItemViewClickListener.call(model);
            }
        });

        _imgAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click before any item is bound or on an item with no group.
                if (model == null || model.group == null) return;
                boolean isCompanyChannel = GroupHelper.isCompanyFeed(model.group.id);
                // The dialog is told whether this is the company feed and whether the row is in
                // the user's own groups.
                new ChannelActionDialog(v.getContext(), model, isCompanyChannel, _isMyGroup).show();
            }
        });

        _imgUnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model == null || model.group == null) return;
                // Opens the follow dialog for the bound group. The icon is visible only for the
                // user's own non-company groups that are not followed.
                GroupHelper.showFollowDialog(model.group, false).show();
            }
        });

        _txtJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model == null || model.group == null) return;
                // Joining is offered only on open groups the user is not in.
                GroupHelper.joinChannel(v.getContext(), model.group);
            }
        });

        _txtRequestJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model == null || model.group == null) return;
                // A join request is offered only on closed groups with no pending request.
                GroupHelper.requestChannel(v.getContext(), model.group);
            }
        });

        _txtCancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model == null || model.group == null) return;
                // Cancel appears only on closed groups that already have a pending request.
                GroupHelper.cancelRequestChannel(v.getContext(), model.group);
            }
        });
    }

    @Override
    public void onBindData(GroupUIModel item) {
        GroupType groupType = item.group.privacyType;
        int numberOfMember = model.group.numberOfMembers;

        Drawable drawable = _channelView.getBackground();
        boolean isPublic = groupType == GroupType.Open;
        boolean isPrivate = groupType == GroupType.Closed;
        boolean isSecret = groupType == GroupType.Secret;
        boolean isCompanyChannel = GroupHelper.isCompanyFeed(item.group.id);

        // Falls back to the app's primary color when the item has no group color.
        int colorRef = item.groupColor != null ? GroupHelper.getColorHex(item.groupColor.color) : itemView.getResources().getColor(R.color.colorPrimary);
        // The group counts as having a header image only when the header exists and its resource
        // id is non-empty.
        boolean isHeaderResource = item.group.header != null && !StringHelper.isEmpty(item.group.header.headerResourceId);

        _txtTitle.setText(item.group.name);
        _txtNumber.setText(String.valueOf(numberOfMember));
        _txtDescription.setText(item.group.description);
        // Secret groups get ic_not_see and closed groups get ic_lock. Open groups and any other
        // privacy type get ic_unlock.
        _imgChannelType.setImageResource(isSecret ? R.drawable.ic_not_see : (isPrivate ? R.drawable.ic_lock : R.drawable.ic_unlock));

        _imgMember.setVisibility(!isCompanyChannel ? View.VISIBLE : View.GONE);
        _txtNumber.setVisibility(!isCompanyChannel ? View.VISIBLE : View.GONE);
        _imgAction.setVisibility(_isMyGroup ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the image's space in the layout, while the placeholder icon takes its
        // place when there is no header.
        _imgChannel.setVisibility(isHeaderResource ? View.VISIBLE : View.INVISIBLE);
        _imgEmptyChannel.setVisibility(isHeaderResource ? View.GONE : View.VISIBLE);
        _imgChannelType.setVisibility(!isCompanyChannel ? View.VISIBLE : View.GONE);
        // For non-company groups, unfollow shows only on the user's own groups that are not
        // followed. Of join, request and cancel, at most one shows, and only on groups that are
        // not the user's own.
        _imgUnFollow.setVisibility(!isCompanyChannel && _isMyGroup && !item.group.isFollowing ? View.VISIBLE : View.GONE);
        // Example: an Open group that is not the user's own shows only Join. A Closed one shows
        // Request when hasPendingRequestToJoin is false and Cancel when it is true. Secret groups
        // show none of the three.
        _txtJoin.setVisibility(!isCompanyChannel && !_isMyGroup && isPublic ? View.VISIBLE : View.GONE);
        _txtRequestJoin.setVisibility(!isCompanyChannel && !_isMyGroup && isPrivate && !item.group.hasPendingRequestToJoin ? View.VISIBLE : View.GONE);
        _txtCancelRequest.setVisibility(!isCompanyChannel && !_isMyGroup && isPrivate && item.group.hasPendingRequestToJoin ? View.VISIBLE : View.GONE);

        // The bitmap is cleared first because holders are recycled; without this, a previous row's
        // image could stay on a row with no header.
        _imgChannel.setImageBitmap(null);
        if (isHeaderResource) {
            // The background behind a header image is plain white.
            _setChannelColor(drawable, itemView.getResources().getColor(R.color.white));

            String url = WebApiUrl.getCropResourceUrl(item.group.header.headerResourceId, item.group.header.headerResourceCropParametersCsv);
            ImageHelper.loadImageFromApi(_imgChannel, url, null);
        } else {
            // Halves only the alpha of the group color. For example, 0xFF336699 has alpha 255, and
            // Math.round(127.5f) gives 128, so the result is 0x80336699.
            _setChannelColor(drawable, Color.argb(Math.round(Color.alpha(colorRef) * 0.5f), Color.red(colorRef), Color.green(colorRef), Color.blue(colorRef)));
            // The placeholder icon is drawn in white over the tinted background.
            _imgEmptyChannel.setColorFilter(itemView.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }
    //endregion

    //region HELPER
    private void _setChannelColor(Drawable bgShape, int color) {
        // Only GradientDrawable backgrounds can be recolored here; any other background type is
        // left unchanged.
        if (bgShape instanceof GradientDrawable) {
            ((GradientDrawable) bgShape).setColor(color);
        }
    }

    /**
     * One listener per holder; a new call replaces the previous listener, and null turns row taps
     * off.
     */
    public void setOnItemClickListener(Action1<GroupUIModel> onItemViewClickListener) {
        _onItemViewClickListener = onItemViewClickListener;
    }
    //endregion
}
