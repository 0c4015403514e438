/*
 * A compound view for choosing and cropping a group header image. It switches between add, loading
 * and preview states. `showImagePreview` resets all image state and decodes the image on a new
 * thread, then delivers the result on the main thread. Two crop regions are kept over that decoded
 * image: a square sub image and a main image whose height is a third of its width. Both are
 * exposed as crop CSV strings and can be edited through `DropImageActivity`. `updateMainImage`,
 * `updateSubImage` and the crop getters rely on a successful decode, which sets `_decodeInfo` and
 * the `_has*` flags.
 */
package drataren.workmates.group.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.group.model.GroupHeader;
import drataren.workmates.shared.business.DropImageHelper;
import drataren.workmates.shared.ui.activity.DropImageActivity;
import drataren.workmates.shared.ui.view.DropImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GroupHeaderImageView extends LinearLayout {
    private int _windowWidth;
    private int _subWidth, _subHeight;
    /**
     * A ratio of 1 makes the sub image square.
     */
    private float _subRatioWidth = 1f;
    private int _mainWidth, _mainHeight;
    /**
     * The main image's height is one third of its width.
     */
    private float _mainRatioWidth = 1f / 3;
    private DropImageView _subImageView, _mainImageView;

    private String _imgPath;
    private ImageHelper.DecodeInfo _decodeInfo;

    private View _addImageView;
    private View _loadingImageView;
    private View _overlayItemView, _overlayHeaderView;
    private View _previewImageView;
    private View _subImageContainer;
    private View _subImageTitle;
    /**
     * True when a sub image should be shown and reported; `getSubDropCsv` returns null while this
     * is false.
     */
    private boolean _hasSubImage;
    /**
     * Set only after a successful decode; `getMainDropCsv` returns null until then.
     */
    private boolean _hasGroupImage;
    /**
     * Checked by the decode callback so that a result arriving after the user cancels is
     * discarded.
     */
    private boolean _cancelLoading;
    private View _txtCancelLoading;
    /**
     * The last crop points set for each image. A null value makes the CSV getters fall back to the
     * view's own drop point.
     */
    private float[] _subPoints;
    private float[] _mainPoints;

    private Action0 _addImageAction;
    private Action0 _subImageAction;
    private Action0 _mainImageAction;

    //*****************************************************************
    // LIFE CYCLE
    //*****************************************************************

    public GroupHeaderImageView(Context context) {
        this(context, null);
    }

    public GroupHeaderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupHeaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.group_header_image_view, this);

        _windowWidth = UIHelper.getWindowWidthSize(context);
        _subWidth = _subHeight = UIHelper.convertDpToPx(this, 120);
        // The main image spans the window minus 32dp. For example, if the window is 1080 px and
        // `convertDpToPx` returns 96, then `_mainWidth` is 984 and `_mainHeight` is 328.
        _mainWidth = _windowWidth - UIHelper.convertDpToPx(this, 32);
        _mainHeight = (int) ((float) _mainWidth * _mainRatioWidth);

        _loadingImageView = rootView.findViewById(R.id.loadingImageView);
        _addImageView = rootView.findViewById(R.id.addImageView);
        _overlayItemView = rootView.findViewById(R.id.overlayItemView);
        _previewImageView = rootView.findViewById(R.id.previewImageView);
        _overlayHeaderView = rootView.findViewById(R.id.overlayHeaderView);

        _subImageView = (DropImageView) rootView.findViewById(R.id.subImageView);
        _mainImageView = (DropImageView) rootView.findViewById(R.id.mainImageView);
        _txtCancelLoading = rootView.findViewById(R.id.txtCancelLoading);

        _subImageTitle = rootView.findViewById(R.id.subImageTitle);
        _subImageContainer = rootView.findViewById(R.id.subImageContainer);

        _subImageView.setRatioWidth(_subRatioWidth);
        _mainImageView.setRatioWidth(_mainRatioWidth);

        _addImageView.setOnClickListener(addImageViewClickListener);
        _overlayItemView.setOnClickListener(overlayItemClickListener);
        _overlayHeaderView.setOnClickListener(overlayHeaderClickListener);
        _txtCancelLoading.setOnClickListener(_onCancelLoadingClickListener);
    }

    //*****************************************************************
    // ACTION
    //*****************************************************************
    private View.OnClickListener addImageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_addImageAction != null)
                _addImageAction.call();
        }
    };
    private View.OnClickListener overlayItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on the image overlays do nothing until a decode has succeeded, because only
            // that sets `_imgPath`.
            if (!StringHelper.isEmpty(_imgPath) && _subImageAction != null)
                _subImageAction.call();
        }
    };

    private View.OnClickListener overlayHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!StringHelper.isEmpty(_imgPath) && _mainImageAction != null)
                _mainImageAction.call();
        }
    };

    private View.OnClickListener _onCancelLoadingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Raising the flag after switching the view is fine: the decode callback also runs on
            // the main thread, so it cannot run between these steps.
            DropImageHelper.cancelDecodeInfo();
            _showHeaderImage(ShowType.ADD);
            _cancelLoading = true;
        }
    };

    //*****************************************************************
    // FUNCTION
    //*****************************************************************

    private void _showHeaderImage(ShowType type) {
        // Exactly one of the three state views is visible for a given type.
        _addImageView.setVisibility(type == ShowType.ADD ? VISIBLE : GONE);
        _previewImageView.setVisibility(type == ShowType.PREVIEW ? VISIBLE : GONE);
        _loadingImageView.setVisibility(type == ShowType.LOADING ? VISIBLE : GONE);
    }

    //*****************************************************************
    // IMAGE ACTION
    //*****************************************************************

    public void clearImagePreview() {
        // Returns the view to its empty add state and drops both crop regions.
        _imgPath = null;
        _hasGroupImage = false;
        _showHeaderImage(ShowType.ADD);
        _mainImageView.clearDrop();
        clearSubImage();
    }

    public void clearSubImage() {
        _hasSubImage = false;
        _subImageView.clearDrop();
        _subImageTitle.setVisibility(GONE);
        _subImageContainer.setVisibility(GONE);
    }

    public void updateSubImage(float[] points) {
        // This uses `_decodeInfo`, so it is meaningful only after a successful decode in
        // `showImagePreview`.
        _subImageView.setDropImage(_decodeInfo, points, _subRatioWidth);
        _subPoints = points;
    }

    public void updateMainImage(float[] points) {
        _mainImageView.setDropImage(_decodeInfo, points, _mainRatioWidth);
        _mainPoints = points;
    }

    public String getImagePath() {
        return _imgPath;
    }

    public String getSubDropCsv() {
        if (!_hasSubImage)
            return null;

        // Prefers points set through `updateSubImage` or parsed from the header, and otherwise
        // reads the current drop point from the view.
        float[] dropPoints = _subPoints == null ? _subImageView.getDropPoint() : _subPoints;
        return StringHelper.getDropCsv(dropPoints);
    }

    public String getMainDropCsv() {
        if (!_hasGroupImage)
            return null;

        float[] dropPoints = _mainPoints == null ? _mainImageView.getDropPoint() : _mainPoints;
        return StringHelper.getDropCsv(dropPoints);
    }

    public void setOnAddImageListener(Action0 action0) {
        _addImageAction = action0;
    }

    public void setOnSubImageClickListener(Action0 action0) {
        _subImageAction = action0;
    }

    public void setOnMainImageClickListener(Action0 action0) {
        _mainImageAction = action0;
    }

    public void showImagePreview(String imgPath, final GroupHeader header) {
        // A null header counts as having no server-side image resource.
        String headerResourceId = header == null ? null : header.headerResourceId;
        // All state is reset before the new decode starts, so nothing from the previous image
        // leaks into this preview.
        _imgPath = null;

        _subPoints = null;
        _mainPoints = null;
        _decodeInfo = null;
        _hasSubImage = false;
        _hasGroupImage = false;
        _cancelLoading = false;

        // With neither a local path nor a header resource there is nothing to decode, so the view
        // goes straight to the add state.
        if (StringHelper.isEmpty(imgPath) && StringHelper.isEmpty(headerResourceId)) {
            _showHeaderImage(ShowType.ADD);
            return;
        }

        // The sub image is shown when a new local image is picked, or when the header already has
        // sub-image crop parameters.
        _hasSubImage = !StringHelper.isEmpty(imgPath)
                || header != null && !StringHelper.isEmpty(header.listResourceCropParametersCsv);
        _subImageTitle.setVisibility(_hasSubImage ? VISIBLE : GONE);
        _subImageContainer.setVisibility(_hasSubImage ? VISIBLE : GONE);

        _showHeaderImage(ShowType.LOADING);
        _subImageView.setDropSize(_subWidth, _subHeight);
        _mainImageView.setDropSize(_mainWidth, _mainHeight);

        // Decoding runs on a new thread and the callback runs on the main thread, where it touches
        // views.
        DropImageHelper
                .getDecodeInfo(imgPath, headerResourceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<ImageHelper.DecodeInfo>() {
                    @Override
                    public void call(ImageHelper.DecodeInfo decodeInfo) {
                        // A failed decode, or one that arrives after cancel, falls back to the add
                        // state and hides the sub image.
                        if (decodeInfo == null || _cancelLoading) {
                            _showHeaderImage(ShowType.ADD);
                            clearSubImage();
                            return;
                        }

                        _hasGroupImage = true;
                        _decodeInfo = decodeInfo;
                        _imgPath = _decodeInfo.imgPath;
                        // Crop points come from the header's stored CSVs, so a reopened header
                        // keeps its earlier crop regions.
                        _subPoints = StringHelper.parseCropCsv(header != null ? header.listResourceCropParametersCsv : null);
                        _mainPoints = StringHelper.parseCropCsv(header != null ? header.headerResourceCropParametersCsv : null);
                        _showHeaderImage(ShowType.PREVIEW);
                        updateMainImage(_mainPoints);
                        updateSubImage(_subPoints);
                    }
                });
    }

    public void editMainImage() {
        // Passes the current ratio and points so the crop screen starts from the existing region;
        // the result goes back to the current activity.
        Activity activity = ApplicationState.getCurrentActivity();
        // request code for cropping the main image
        DropImageActivity.startActivityResult(activity, _mainRatioWidth, _mainPoints, 998);
    }

    public void editSubImage() {
        Activity activity = ApplicationState.getCurrentActivity();
        // request code for cropping the sub image
        DropImageActivity.startActivityResult(activity, _subRatioWidth, _subPoints, 999);
    }

    //*****************************************************************
    // INTERNAL CLASS
    //*****************************************************************
    private enum ShowType {ADD, LOADING, PREVIEW}
}
