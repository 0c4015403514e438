/*
 * A single Giphy cell that inflates its layout, shows a loading indicator while a gif URL loads
 * through ImageHelper, and reports taps and remove presses through Delegate callbacks.
 * bindData(GiphyData) keeps the original rendition for click reports but displays the fixed-width
 * rendition. fixedHeight and isRemovable are read only inside bindData, so they must be set before
 * binding to take effect. Both listeners are read when the click happens, so they can be set at
 * any time.
 */
package drataren.workmates.shared.ui.giphy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GiphyData;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;

public class GiphyItemView extends LinearLayout {
    /**
     * Receives the original rendition on tap, not the one displayed.
     */
    protected Delegate<GiphyData.GiphyImageData> onItemClickListener;
    protected Delegate<Void> onItemRemoveListener;

    protected ViewGroup gifContainer;
    protected LoadingIndicator indLoading;
    protected ResizeGifImageView gifImageView;
    protected ImageView btnRemove;

    /**
     * Zero, the default, leaves the image size untouched.
     */
    protected int fixedHeight;
    protected boolean isRemovable;
    /**
     * Null until bindData(GiphyData) runs; calling bindData(GiphyImageData) directly leaves it
     * unchanged, so a tap then reports the earlier value.
     */
    protected GiphyData.GiphyImageData original;

    public GiphyItemView(Context context) {
        super(context);
        initialize();
    }

    public GiphyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GiphyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.giphy_item_view, this);

        gifContainer = (ViewGroup) findViewById(R.id.gifContainer);
        indLoading = (LoadingIndicator) findViewById(R.id.loadingIndicator);
        gifImageView = (ResizeGifImageView) findViewById(R.id.gifImageView);
        gifImageView.setOnClickListener(gifImageViewOnClick);
        btnRemove = (ImageView) findViewById(R.id.imgDelete);
        btnRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemRemoveListener != null) onItemRemoveListener.execute(view, null);
            }
        });
    }

    public void setMatchParent(){
        // LayoutParams here resolves to LinearLayout.LayoutParams because this class extends
        // LinearLayout.
        gifContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gifContainer.setBackgroundResource(R.color.transparent);
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setRemovable(boolean removable) {
        isRemovable = removable;
    }

    public void bindData(GiphyData image){
        // image.images must be non-null here; original itself may be null, which only affects what
        // a tap reports.
        original = image.images.original;
        bindData(image.images.fixedWidth);
    }

    public void bindData(GiphyData.GiphyImageData image){
        // A null rendition returns before any state changes, leaving the previous image and
        // indicator as they were.
        if(image == null) return;
        
        if(fixedHeight > 0){
            // Scales the width to keep the aspect ratio, rounding up: a 100x75 gif at fixedHeight
            // 70 gives 100*70/75 = 93.33, so 94.
            int width = (int) Math.ceil((float) image.width * fixedHeight / image.height);
            gifImageView.setFixedSize(width, fixedHeight);
        }

        indLoading.showIndicator();
        btnRemove.setVisibility(isRemovable ? VISIBLE : GONE);

        // Clearing first keeps a recycled cell from showing its previous gif while the new URL
        // loads.
        gifImageView.setImageDrawable(null);
        // The indicator is hidden only when ImageHelper invokes this delegate.
        ImageHelper.loadImageFromApi(gifImageView, image.url, new Delegate(){
            @Override
            public void execute(Object sender, Object args) {
                indLoading.hideIndicator();
            }
        });
    }

    public void setItemClickListener(Delegate<GiphyData.GiphyImageData> itemClickListener){
        onItemClickListener = itemClickListener;
    }

    public void setItemRemoveListener(Delegate<Void> itemRemoveListener){
        onItemRemoveListener = itemRemoveListener;
    }

    private OnClickListener gifImageViewOnClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(onItemClickListener != null) onItemClickListener.execute(view, original);
        }
    };
}
