/*
 * Last screen of the give-kudos flow, reached with the chosen people and badge in its intent.
 * Opening it for a new kudos asks for the receiver's point balance, and the answer shows or hides
 * the points row. An edit instead preloads the message and GIF of the post the feed holds. Points
 * come back from the points screen through the activity-result hook, a GIF from the inline search,
 * and Give packs all of it into a CreateKudosAction. The screen then closes with OK, which lets
 * the badge screen close too.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kudos.action.CheckKudosPointsAction;
import drataren.workmates.kudos.action.CreateKudosAction;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;

import rx.Observable;

/**
 * Last step of giving kudos: the message and, where kudos carry rewards, the points. It also
 * edits an existing kudos post.
 */
public class GiveKudosActivity extends ProcessActivity {
    /**
     * Matched in attachedLifeCycle so that only the points screen's result updates _points.
     */
    private static final int POINTS_REQUEST_CODE = 997;

    private ArrayList<String> _peopleIds;
    private KudosBadge _badge;
    private EditText _edtMessage;
    private TextView _txtPoints;
    /**
     * Balance from the check-points answer. While it is 0 the points row stays hidden.
     */
    private int _availablePoints;
    /**
     * Points chosen for each receiver; sent as item.points.
     */
    private int _points;
    /**
     * The attached GIF, or null when there is none; _give sends whatever this holds.
     */
    private ArticleDetails _articleDetails;
    private KudosArticlePreview _gifPreview;

    /**
     * The group id is not taken here, so callers that need one add "$groupId" to the returned
     * intent themselves, as the badge screen does.
     */
    public static Intent buildIntent(Context context, ArrayList<String> peopleIds, KudosBadge badge, String postId, String sharePostId, boolean isEdit) {
        Intent intent = new Intent(context, GiveKudosActivity.class);
        intent.putExtra("peopleIds", peopleIds);
        intent.putExtra("kudosBadge", badge);
        intent.putExtra("$postId", postId);
        intent.putExtra("$sharePostId", sharePostId);
        intent.putExtra("$isEdit", isEdit);
        return intent;
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.give_kudos_activity);

        _peopleIds = getIntent().getStringArrayListExtra("peopleIds");
        // A missing list becomes empty, so size() and isEmpty() below never see null and _give
        // simply does nothing.
        if (_peopleIds == null)
            _peopleIds = new ArrayList<>();
        _badge = (KudosBadge) getIntent().getSerializableExtra("kudosBadge");

        ((TextView) findViewById(R.id.txtKudosBadgeName)).setText(_badge != null ? _badge.name : null);
        _edtMessage = findViewById(R.id.edtKudosMessage);
        _txtPoints = findViewById(R.id.txtKudosPoints);
        // the points go to each receiver, so each may have the balance shared out among them
        _txtPoints.setOnClickListener(v -> startActivityForResult(KudosPointsActivity.buildIntent(this, _availablePoints / _peopleIds.size(), _points), POINTS_REQUEST_CODE));
        // First call hides the row, because _availablePoints is 0 until the check-points answer
        // arrives.
        _showPoints();

        // a GIF is picked as in the composer: the GIF button opens the search, a pick closes it
        KudosGiphySearchView giphyView = findViewById(R.id.giphySearchView);
        _gifPreview = findViewById(R.id.kudosArticlePreview);
        // Tapping the GIF button while the search is visible hides it, and otherwise shows it.
        findViewById(R.id.imgKudosGif).setOnClickListener(v -> giphyView.bindView(giphyView.getVisibility() != View.VISIBLE));
        giphyView.setOnItemClickListener((sender, gif) -> {
            giphyView.bindView(false);
            // The picked GIF's URL and size become the attachment, typed as Giphy so the preview
            // and the post treat it as a GIF.
            _articleDetails = new ArticleDetails(null, null, gif.url, gif.url);
            _articleDetails.imageWidth = gif.width;
            _articleDetails.imageHeight = gif.height;
            _articleDetails.type = ArticleDetails.AttachmentType.Giphy;
            _showGif();
        });
        // Removing the preview drops the attachment, so Give then posts without one.
        _gifPreview.onPreviewLinkRemoved((sender, args) -> {
            _articleDetails = null;
            _showGif();
        });

        findViewById(R.id.txtCancel).setOnClickListener(v -> finish());
        findViewById(R.id.btnGiveKudos).setOnClickListener(v -> _give());

        // Read from the intent again here and in onSyncData and _give, rather than kept in a
        // field.
        boolean isEdit = getIntent().getBooleanExtra("$isEdit", false);
        // an edit starts from the post as the feed holds it: its message and GIF
        FeedItem post = isEdit ? drataren.android.framework.database.store.StoreFactory.INSTANCE.getStore(FeedStore.class).obsState().blockingFirst()
                .getFeedById(getIntent().getStringExtra("$groupId"), getIntent().getStringExtra("$postId")) : null;
        // A post the feed does not hold, or any non-edit, leaves the message empty and no GIF
        // attached.
        if (post != null) {
            ApiSocialItem edited = SocialItemHelper.createItem(post);
            _edtMessage.setText(edited.content);
            _articleDetails = edited.articleDetails;
            // as in the composer, an existing attachment starts as parsed: Give keeps the GIF rather than loading it as a link
            if (_articleDetails != null)
                _articleDetails.parseResult = ArticleDetails.ParseResult.ParseSuccess;
            _showGif();
        }
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            // Any other request, a cancel, or a result without data leaves the chosen points as
            // they were.
            if (requestCode == POINTS_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
                // A result without the extra resets the points to 0, which shows the add-points
                // label.
                _points = data.getIntExtra("kudosPoints", 0);
                _showPoints();
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<String>() {
                    @Override
                    protected Observable<String> createDataSource() {
                        return StoreFactory.get(KudosStore.class).checkKudosPointsSource;
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        // asked once the answer is listened for (it is published once, not kept)
                        boolean isEdit = getIntent().getBooleanExtra("$isEdit", false);
                        // New kudos only, where rewards are on and someone is picked. The balance
                        // is asked for the first receiver alone, and returning null asks nothing.
                        return !isEdit && SettingStore.instance.isKudosWithReward() && !_peopleIds.isEmpty()
                                ? new CheckKudosPointsAction(_peopleIds.get(0)) : null;
                    }

                    @Override
                    protected void onDataChanging(String points) {
                        // An empty or unparsable answer counts as 0 and hides the points row.
                        _availablePoints = StringHelper.parseInteger(points, 0);
                        _showPoints();
                    }
                },
                new SubscriptionInfo<ExtraSettingModel>() {
                    @Override
                    protected Observable<ExtraSettingModel> createDataSource() {
                        return SettingStore.instance.obsExtraSetting;
                    }

                    @Override
                    protected void onDataChanging(ExtraSettingModel data) {
                        // as in the composer, the GIF button shows only where the tenant enables Giphy
                        UIHelper.setVisibility(findViewById(R.id.imgKudosGif), data != null && data.tenant != null
                                && data.tenant.administratorSettings != null && data.tenant.administratorSettings.isGiphyEnabled);
                    }
                }
        };
    }

    private void _showPoints() {
        _txtPoints.setVisibility(_availablePoints > 0 ? View.VISIBLE : View.GONE);
        // 1 shows "1 Point", 5 shows "5 Points", and 0 shows the add-points string.
        _txtPoints.setText(_points > 0 ? _points + (_points == 1 ? " Point" : " Points") : getString(R.string.give_kudos_add_points));
    }

    private void _showGif() {
        // Hidden when no GIF is attached; only a present attachment is bound, so the preview is
        // never bound with null.
        _gifPreview.setVisibility(_articleDetails != null ? View.VISIBLE : View.GONE);
        if (_articleDetails != null)
            _gifPreview.bindData(_articleDetails);
    }

    private void _give() {
        // Without a badge or a receiver, Give silently does nothing and the screen stays open.
        if (_badge == null || _peopleIds.isEmpty())
            return;

        ApiSocialItem item = new ApiSocialItem();
        // only an edit names the post itself; a share names it as the shared post
        item.id = getIntent().getBooleanExtra("$isEdit", false) ? getIntent().getStringExtra("$postId") : null;
        // May be null, since only callers that add "$groupId" supply one.
        item.groupId = getIntent().getStringExtra("$groupId");
        item.contentType = ContentType.KudosPost;
        item.badge = _badge;
        item.points = _points;
        item.givenToEmployeeIds = _peopleIds;
        item.articleDetails = _articleDetails;

        // Passes the shared post id, no files, the typed message, and the error and success
        // strings for the action to show.
        CreateKudosAction action = new CreateKudosAction(item.groupId, getIntent().getStringExtra("$sharePostId"), item,
                new ArrayList<ApiFileInfo>(), false, _edtMessage.getText().toString(), _badge,
                getString(R.string.give_kudos_error), getString(R.string.give_kudos_given), null);
        action.setKudosInfo(null, getString(R.string.give_kudos_given));
        action.start();

        // The action is started but not awaited, so the screen closes at once. The OK result is
        // what makes the badge screen close as well.
        setResult(RESULT_OK);
        finish();
    }
}
