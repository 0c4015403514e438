package drataren.workmates.social.timeline.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.store.external.ExternalSocialUISource;
import drataren.workmates.social.timeline.store.SocialUISource;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;

import rx.Observable;

/**
 * The pictures (or GIF) of a post, one under another, scrolled to the one that was tapped.
 */
public class GalleryActivity extends ProcessActivity {
    private LinearLayout _imageContainer;
    private ScrollView _scrollView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        _scrollView = new ScrollView(this);
        _scrollView.setBackgroundColor(Color.BLACK);
        _imageContainer = new LinearLayout(this);
        _imageContainer.setOrientation(LinearLayout.VERTICAL);
        _scrollView.addView(_imageContainer);
        setContentView(_scrollView);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        final Intent intent = getIntent();
        final String groupId = intent.getStringExtra("$groupId");
        final String socialId = intent.getStringExtra("$socialId");
        final boolean isSync = intent.getBooleanExtra("$isSync", false);
        final boolean isExternal = intent.getBooleanExtra("$isExternal", false);
        final boolean isPending = intent.getBooleanExtra("$isPending", false);
        final boolean isHomePage = intent.getBooleanExtra("$isHomePage", false);
        final int index = intent.getIntExtra("$index", 0);

        return new SubscriptionInfo[]{new DataView<SocialItemUIModel<SocialItem>>() {
            @Override
            protected ActionBase onSyncData() {
                return isSync && !isExternal && !isPending ? new SyncSocialItemAction(groupId, socialId, isHomePage) : null;
            }

            @Override
            protected Observable<SocialItemUIModel<SocialItem>> createDataSource() {
                if (isExternal) return new ExternalSocialUISource().getSocialItemById(socialId);
                if (isPending) return new GroupSocialUISource().getPendingSocialItem(groupId, socialId);
                // as the post screen: the post as the feed tab's store holds it
                return new SocialUISource().getSocialItem(Observable.create(subscriber -> {
                    drataren.workmates.kotlin.feed.store.FeedStore feedStore = drataren.android.framework.database.store.StoreFactory.INSTANCE
                            .getStore(drataren.workmates.kotlin.feed.store.FeedStore.class);
                    if (feedStore == null) return;
                    io.reactivex.disposables.Disposable disposable = feedStore.obsState().subscribe(state -> {
                        drataren.workmates.social.models.api.ApiSocialItem item = SocialItemHelper.createItem(state.getFeedById(groupId, socialId));
                        if (item != null) subscriber.onNext(drataren.workmates.social.models.item.SocialItemFactory.getSocialItem(item));
                    }, ex -> {});
                    subscriber.add(rx.subscriptions.Subscriptions.create(disposable::dispose));
                }));
            }

            @Override
            protected void onDataChanging(SocialItemUIModel<SocialItem> data) {
                if (data == null || !(data.socialItem instanceof TextSocialItem)) return;
                _bind((TextSocialItem) data.socialItem, index);
            }
        }};
    }

    private void _bind(TextSocialItem item, final int index) {
        _imageContainer.removeAllViews();
        int margin = (int) UIHelper.dp2Px(4);
        if (SocialItemHelper.isArticleGifItem(item)) {
            ImageView image = _addImage(margin);
            ImageHelper.loadImageFromApi(image, item.articleDetails.imageUrl != null ? item.articleDetails.imageUrl : item.articleDetails.articleUrl, null);
            return;
        }

        List<SocialMedia> media = item.media;
        for (SocialMedia medium : media) {
            ImageHelper.loadImage(_addImage(margin), WebApiUrl.getResourceUrl(medium.getImageResourceId()));
        }
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (index >= 0 && index < _imageContainer.getChildCount())
                    _scrollView.scrollTo(0, _imageContainer.getChildAt(index).getTop());
            }
        });
    }

    private ImageView _addImage(int margin) {
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin, 0, margin);
        _imageContainer.addView(image, params);
        return image;
    }

    public static void startActivity(Context context, String groupId, String socialId, boolean isSync, boolean isExternalSource,
                                     int index, boolean isHomePage, boolean isPending) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("$groupId", groupId);
        intent.putExtra("$socialId", socialId);
        intent.putExtra("$isSync", isSync);
        intent.putExtra("$isExternal", isExternalSource);
        intent.putExtra("$index", index);
        intent.putExtra("$isHomePage", isHomePage);
        intent.putExtra("$isPending", isPending);
        context.startActivity(intent);
    }
}
