/*
 * Collects settings through chained setters that only store values, then turns them into child
 * views in build(). Changing a setting after build has no effect until build is called again.
 * build clears the previous children, adds the image view and the optional overlays in drawing
 * order, and then starts one load. That load comes from the URL if one is set, otherwise from the
 * file path. When the load finishes, a shared callback hides the spinner and passes the result on
 * to the caller's delegate.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;

/**
 * An image (from a URL or a local file) with optional placeholder, loading indicator, video
 * duration and remove button. It is configured through its chained setters, then build() lays it
 * out and starts loading.
 */
public class ImageWrapper extends RelativeLayout {
    /**
     * Light grey painted as the image view's background, so it shows until the image covers it.
     */
    private static final int PLACE_HOLDER_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);

    private ImageView _imageView;
    private LoadingIndicator _indLoading;
    private String _url;
    private String _filePath;
    private String _id;
    private boolean _isRemovable;
    private boolean _isScalable;
    private boolean _showPlaceHolder;
    private boolean _showLoadingIndicator;
    private Double _duration;
    /**
     * Defaults of MATCH_PARENT mean build keeps any layout params the wrapper already has unless a
     * size was set.
     */
    private int _width = LayoutParams.MATCH_PARENT;
    private int _height = LayoutParams.MATCH_PARENT;
    private Delegate<String> _onRemoved;
    /**
     * Raw Delegate, called with the image view as sender and the loader's args.
     */
    private Delegate _onImageLoaded;

    public ImageWrapper(Context context) {
        super(context);
    }

    public ImageWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageWrapper fromUrl(String url) {
        _url = url;
        // fromUrl and fromFile clear each other, so only the source set last is loaded.
        _filePath = null;
        return this;
    }

    public ImageWrapper fromFile(String filePath) {
        _filePath = filePath;
        _url = null;
        return this;
    }

    public ImageWrapper id(String id) {
        _id = id;
        return this;
    }

    public ImageWrapper isRemovable(boolean removable) {
        _isRemovable = removable;
        return this;
    }

    public ImageWrapper onRemoved(Delegate<String> onRemoved) {
        _onRemoved = onRemoved;
        return this;
    }

    public ImageWrapper isScalable(boolean scalable) {
        _isScalable = scalable;
        return this;
    }

    public ImageWrapper showPlaceHolder(boolean show) {
        _showPlaceHolder = show;
        return this;
    }

    public ImageWrapper showLoadingIndicator(boolean show) {
        _showLoadingIndicator = show;
        return this;
    }

    /**
     * Shows a video's length (in seconds) over the image; null shows none.
     */
    public ImageWrapper showDuration(Double durationInSecond) {
        // Zero, negative and null all mean no label; for example showDuration(0.0) shows nothing.
        _duration = durationInSecond != null && durationInSecond > 0 ? durationInSecond : null;
        return this;
    }

    public ImageWrapper layoutWidth(int width) {
        _width = width;
        return this;
    }

    public ImageWrapper layoutHeight(int height) {
        _height = height;
        return this;
    }

    /**
     * Called with the image view once the image is loaded.
     */
    public ImageWrapper onImageLoaded(Delegate onImageLoaded) {
        _onImageLoaded = onImageLoaded;
        return this;
    }

    public ImageView getImageView() {
        return _imageView;
    }

    public void build() {
        // Removing old children lets build run again without stacking a second image and overlays.
        removeAllViews();
        // New params are set when there are none or a size was given; with both sizes left at
        // MATCH_PARENT, existing params from a parent stay.
        if (getLayoutParams() == null || _width != LayoutParams.MATCH_PARENT || _height != LayoutParams.MATCH_PARENT)
            setLayoutParams(new LayoutParams(_width, _height));

        // A scalable image uses the zoomable view and fits whole inside the bounds; otherwise it
        // is cropped to fill them.
        _imageView = _isScalable ? new ScaleImageView(getContext()) : new AppCompatImageView(getContext());
        _imageView.setScaleType(_isScalable ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        if (_showPlaceHolder) _imageView.setBackgroundColor(PLACE_HOLDER_COLOR);
        // Added first so the indicator, duration and remove button draw on top of it.
        addView(_imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (_showLoadingIndicator) {
            _indLoading = new LoadingIndicator(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(_indLoading, params);
            // Shown right away; the load callback, or the no-source branch below, hides it.
            _indLoading.showIndicator();
        }

        if (_duration != null) {
            TextView txtDuration = new TextView(getContext());
            txtDuration.setText(ShareHelper.getDurationText(_duration));
            txtDuration.setTextColor(Color.WHITE);
            txtDuration.setShadowLayer(2, 0, 0, Color.BLACK);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(ALIGN_PARENT_RIGHT);
            // Margins are raw pixels, not density-scaled.
            params.setMargins(0, 0, 8, 8);
            addView(txtDuration, params);
        }

        if (_isRemovable) {
            TextView txtRemove = new TextView(getContext());
            txtRemove.setText("\u2715");
            txtRemove.setTextColor(Color.WHITE);
            txtRemove.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
            txtRemove.setGravity(Gravity.CENTER);
            txtRemove.setPadding(12, 4, 12, 4);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(txtRemove, params);
            txtRemove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // _onRemoved and _id are read at click time, so setting them after build still
                    // takes effect; the wrapper itself is the sender.
                    if (_onRemoved != null) _onRemoved.execute(ImageWrapper.this, _id);
                }
            });
        }

        Delegate<Object> onLoaded = new Delegate<Object>() {
            @Override
            public void execute(Object sender, Object args) {
                if (_indLoading != null) _indLoading.hideIndicator();
                if (_onImageLoaded != null) _onImageLoaded.execute(_imageView, args);
            }
        };
        // A URL wins over a file path; URLs starting with either API prefix go through the API
        // loader, any other through the general one.
        if (!StringHelper.isEmpty(_url)) {
            if (_url.startsWith(WebApiUrl.RESOURCE_BASE_URL) || _url.startsWith(WebApiUrl.WEB_API_ROOT))
                ImageHelper.loadImageFromApi(_imageView, _url, onLoaded);
            else
                ImageHelper.loadImage(_imageView, _url, 0, onLoaded);
        } else if (!StringHelper.isEmpty(_filePath)) {
            ImageHelper.loadImageFromFile(_imageView, _filePath, onLoaded);
        } else if (_indLoading != null) {
            // With no source nothing will call onLoaded, so the spinner would otherwise stay
            // visible.
            _indLoading.hideIndicator();
        }
    }

    /**
     * Releases the image.
     */
    public void dispose() {
        // Does nothing before build, when no image view exists yet.
        if (_imageView != null) ImageHelper.dispose(_imageView);
    }
}
