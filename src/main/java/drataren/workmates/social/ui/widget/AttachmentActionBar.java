/*
 * Hosts the row of attachment buttons used while composing a post, and wires each button to one
 * shared PostUIModel. The constructors inflate the layout and hook up the setting button.
 * initViewHolder must run before showUpload or setFeelingAction can do anything, because it stores
 * the model and activity and creates the per-button view holders. The show methods toggle single
 * buttons, and the setting and feeling behaviours are callbacks supplied by the caller.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.framework.function.IAction0;
import drataren.android.framework.function.IFunction0;
import drataren.workmates.R;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.socialPost.ui.AttachGifViewHolder;
import drataren.workmates.social.socialPost.ui.AttachImageViewHolder;
import drataren.workmates.social.socialPost.ui.CheckInViewHolder;
import drataren.workmates.social.socialPost.ui.FeelingViewHolder;
import drataren.workmates.social.socialPost.ui.TagPeopleViewHolder;

import rx.functions.Action1;

public class AttachmentActionBar extends LinearLayout {
    private PostUIModel _model;
    private View _container;
    private ImageView _imgSetting;
    /**
     * Run when the setting button is tapped; while it is null, taps do nothing.
     */
    private IAction0 _settingAction;
    /**
     * Kept so that setFeelingAction can reach the feeling holder after initViewHolder has created
     * it.
     */
    private FeelingViewHolder _feelingViewHolder;
    private ActivityBase _activity;

    public AttachmentActionBar(Context context) {
        super(context);
        _init(context);
    }

    public AttachmentActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public AttachmentActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }

    private void _init(Context context) {
        // Inflating with this view as root attaches the layout to the bar and returns the bar
        // itself, so later lookups search the inflated children.
        _container = LayoutInflater.from(context).inflate(R.layout.attachmen_options_layout, this);
        _imgSetting = _container.findViewById(R.id.btnSetting);
        _imgSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is read at click time, so setSettingAction works whether it is called
                // before or after inflation.
                if (_settingAction != null) _settingAction.call();

            }
        });
    }

    /**
     * Every holder gets the same model, so a choice made through any button updates one shared
     * post state.
     */
    public void initViewHolder(PostUIModel model, ActivityBase activity) {
        _model = model;
        _activity = activity;

        new AttachImageViewHolder(activity, _container.findViewById(R.id.imgUpload), model);
        new TagPeopleViewHolder(activity, _container.findViewById(R.id.btnTagPeople), model, false);
        _feelingViewHolder = new FeelingViewHolder(activity, _container.findViewById(R.id.btnFeeling), model, false);
        new AttachGifViewHolder(_container.findViewById(R.id.btnAttachGif), model);
        new CheckInViewHolder(activity, _container.findViewById(R.id.btnCheckin), model, false);
    }

    public void showUpload() {
        // Before initViewHolder there is no model or activity to pick photos for.
        if (_model == null) return;

        // Turns off the model's GIF search flag before photo picking starts.
        _model.visibleGifSearch = false;
        // The picker is asked for only the slots left under a cap of 10 images; with 3 already
        // attached it may return up to 7 more.
        CameraHelper.addPhotos(_activity, 10 - _model.getAttachImages().size(), true).subscribe(new Action1<List<ImageFileInfo>>() {
            @Override
            public void call(List<ImageFileInfo> imageFileInfo) {
                // Picked images are appended to the model's existing attachments.
                _model.addAttachImages(imageFileInfo);
            }
        });
    }

    public void showGif(boolean isShow) {
        UIHelper.setVisibility(_container.findViewById(R.id.btnAttachGif), isShow);
    }

    public void showFeeling(boolean isShow) {
        UIHelper.setVisibility(_container.findViewById(R.id.btnFeeling), isShow);
    }

    public void showSetting(boolean isShow) {
        UIHelper.setVisibility(_imgSetting, isShow);
    }

    public void setSettingAction(IAction0 action) {
        _settingAction = action;
    }

    public void setFeelingAction(IFunction0<Boolean> clickAction) {
        // Before initViewHolder the holder is null, so the action is dropped rather than kept for
        // later.
        if (_feelingViewHolder != null) {
            _feelingViewHolder.setClickAction(clickAction);
        }
    }
}
