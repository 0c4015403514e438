/*
 * Abstract recycler adapter that lists social comments below an optional header view, ordering
 * pending comments first and the rest newest first. Each row is drawn by SocialCommentViewHolder,
 * which CommentDetailActivity also uses on its own outside any list. The holder looks up its views
 * once in onInitialize, and onBindData then fills in name, content with mention and link spans,
 * edited flag, avatar, elapsed time, like state, pictures and an optional GIF from the stored
 * model. Row, like and attachment taps go to callbacks set by the owner, while avatar, like-count
 * and mention taps navigate directly.
 */
package drataren.workmates.social.comment.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialCommentUIModel;
import drataren.workmates.social.timeline.ui.list.SocialGifView;
import drataren.workmates.social.timeline.ui.list.SocialPhotoView;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.reaction.LikeDetailsActivity;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class CommentListAdapter extends HeaderAndFooterRecyclerAdapter<SocialCommentUIModel, CommentListAdapter.SocialCommentViewHolder> {

    /**
     * Following Comparator convention, an unsynchronized comment goes before a synchronized one.
     * Within the same state the order is by createdOn, descending, so a comment created at time 5
     * comes before one created at time 2.
     */
    @Override
    protected int onSort(SocialCommentUIModel x, SocialCommentUIModel y) {
        SocialComment left = x.comment;
        SocialComment right = y.comment;

        if (!left.isSynchronized() && right.isSynchronized())
            return -1;

        if (left.isSynchronized() && !right.isSynchronized())
            return 1;

        return y.comment.createdOn.compareTo(x.comment.createdOn);
    }

    /**
     * The holder gets the position and the whole displayed list; the divider line is hidden only
     * on the last data row.
     */
    @Override
    protected void onBindDataViewHolder(SocialCommentViewHolder holder, int position) {
        holder.bindData(position, displayedData);
        holder.hideEmptyLineView(position == getDataCount() - 1);
    }

    /**
     * Kept alongside the header view itself, which setHeaderViewHolder passes to setHeader.
     */
    private SocialItemViewHolder headerViewHolder;

    /**
     * Returns null for an empty list instead of throwing; getLastItem does the same.
     */
    public SocialCommentUIModel getFirstItem() {
        return displayedData.isEmpty() ? null : displayedData.get(0);
    }

    public SocialCommentUIModel getLastItem() {
        return displayedData.isEmpty() ? null : displayedData.get(displayedData.size() - 1);
    }

    public void setHeaderViewHolder(SocialItemViewHolder headerViewHolder){
        this.headerViewHolder = headerViewHolder;
        setHeader(headerViewHolder.itemView);
    }

    public static class SocialCommentViewHolder extends RecyclerViewHolder<SocialCommentUIModel> {
        protected TextView txtName, txtContent, txtEdited, txtElapsedTime, txtCount;
        protected ImageView imgMain;
        protected View emptyLineView;
        protected View likeView;
        protected LinearLayout likeContainer;
        protected ImageView imgLike;
        protected TextView txtLike;
        /**
         * Colors are resolved once in onInitialize and reused by every bind.
         */
        protected int activeText, inActiveText;
        protected int lightText, primaryText;
        protected SocialPhotoView socialPhotoView;
        protected View imageContentView;
        protected SocialGifView _socialGifView;
        protected ResizeGifImageView _viewGifPlayer;
        protected LoadingIndicator _indLoadGif;
        protected Action1<SocialComment> _attachAction;
        private Delegate<SocialCommentUIModel> _likeClickListener;
        private Delegate<SocialCommentUIModel> _itemClickListener;

        public SocialCommentViewHolder(View view) {
            super(view);
        }

        @Override
        protected void onInitialize() {
            txtName = (TextView) findViewById(R.id.txtMain);
            txtLike = (TextView) findViewById(R.id.txtLike);
            txtContent = (TextView) findViewById(R.id.txtSub);
            txtEdited = (TextView) findViewById(R.id.txtEdited);
            txtElapsedTime = (TextView) findViewById(R.id.txtElapsedTime);
            likeView = findViewById(R.id.likeView);
            txtCount = (TextView) likeView.findViewById(R.id.txtCount);
            imgMain = (ImageView) findViewById(R.id.imgMain);
            imgLike = (ImageView) findViewById(R.id.imgLike);
            likeContainer = (LinearLayout) findViewById(R.id.likeContainer);
            emptyLineView = findViewById(R.id.emptyLineView);
            imageContentView = findViewById(R.id.imageContentView);
            socialPhotoView = (SocialPhotoView) findViewById(R.id.socialPhotoView);
            _indLoadGif = (LoadingIndicator) findViewById(R.id.indLoadGif);
            _socialGifView = (SocialGifView) findViewById(R.id.socialGifView);
            _viewGifPlayer = (ResizeGifImageView) findViewById(R.id.viewGifPlayer);

            // Picture and GIF taps both hand the bound comment to the attach action. The guard
            // lets the holder work with no attach action set or before any bind.
            socialPhotoView.setShowDetailAction(new Action0() {
                @Override
                public void call() {
                    if (model == null || model.comment == null || _attachAction == null) return;
                    _attachAction.call(model.comment);
                }
            });

            _viewGifPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model == null || model.comment == null || _attachAction == null) return;
                    _attachAction.call(model.comment);
                }
            });

            activeText = itemView.getResources().getColor(R.color.text_primary_color);
            inActiveText = itemView.getResources().getColor(R.color.inactive_text);
            lightText = itemView.getResources().getColor(R.color.text_second_color);
            primaryText = itemView.getResources().getColor(R.color.colorPrimary);

            // Tapping the like count opens the like details by the comment's getId.
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == null || model == null || model.comment == null) return;
                    LikeDetailsActivity.startActivity(v.getContext(), model.comment.getId());
                }
            });
        }

        @Override
        public void onBindData(SocialCommentUIModel uiModel) {
            this.model = uiModel;
            // These flags are computed before anything is bound and decide below which attachment
            // views are visible.
            boolean isGif = SocialItemHelper.isArticleGif(uiModel.comment.articleDetails);
            boolean hasPictures = !CollectionHelper.isEmpty(uiModel.comment.pictures);
            boolean isSynchronized = uiModel.comment.isSynchronized();

            SocialComment comment = uiModel.comment;
            People people = uiModel.people;
            txtName.setText(people.getShortName());
            // Inactive people get the inactive text color; the avatar tap handler also checks
            // isActiveUser.
            txtName.setTextColor(people.isActiveUser() ? activeText : inActiveText);
            txtContent.setText(comment.content);
            // Mention spans are only built when tagged people exist, with the people keyed by
            // getId. Tapping a mention opens the person's detail page only when the person is
            // non-null and active.
            if (!CollectionHelper.isEmpty(uiModel.taggedEmployees)) {
                Map<String, People> employeeMap = CollectionHelper.toMap(uiModel.taggedEmployees, new Func1<People, String>() {
                    @Override
                    public String call(People people) {
                        return people.getId();
                    }
                });
                SocialItemUIHelper.createMentionSpan(txtContent, employeeMap, new Action1<People>() {
                    @Override
                    public void call(People people) {
                        if (people == null || !people.isActive) return;
                        PeopleDetailActivity.startActivity(itemView.getContext(), people.getId(), null);
                    }
                });
            }
            // Link tags are applied after the mention spans on the same text view.
            UIHelper.createLinkTag(txtContent);

            UIHelper.setVisibility(txtEdited, comment.isCommentEdited);

            UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(people));
            txtElapsedTime.setText(DateTimeHelper.getElapsedTime(comment.createdOn.getTime()));
            _changeStatusLike(comment);

            // A synchronized comment's pictures are treated as resource urls, matching how the
            // activity's attach action resolves them.
            socialPhotoView.setIsResourceUrl(isSynchronized);
            socialPhotoView.bindPictures(uiModel.comment.pictures);

            // A comment with allowAction false only has its like area dimmed to 0.4 alpha.
            likeContainer.setAlpha(model.allowAction ? 1 : 0.4f);

            // Visibility is set on every bind because holders are reused; the GIF views and the
            // picture area are toggled independently.
            _indLoadGif.setVisibility(isGif ? View.VISIBLE : View.GONE);
            _socialGifView.setVisibility(isGif ? View.VISIBLE : View.GONE);
            _viewGifPlayer.setVisibility(isGif ? View.VISIBLE : View.GONE);
            imageContentView.setVisibility(hasPictures ? View.VISIBLE : View.GONE);
            if (isGif) {
                // Uses imageUrl, falling back to articleUrl when it is empty, as the activity's
                // attach action does.
                String url = StringHelper.isEmpty(uiModel.comment.articleDetails.imageUrl)
                        ? uiModel.comment.articleDetails.articleUrl
                        : uiModel.comment.articleDetails.imageUrl;

                // Clearing the drawable first keeps a reused row from showing the previous GIF
                // while the new one loads.
                _indLoadGif.showIndicator();
                _viewGifPlayer.setImageDrawable(null);
                _socialGifView.setFixedSize(uiModel.comment.articleDetails.imageWidth, uiModel.comment.articleDetails.imageHeight);
                // The load callback hides the GIF indicator shown just above.
                ImageHelper.loadImageFromApi(_viewGifPlayer, url, new Delegate() {
                    @Override
                    public void execute(Object sender, Object args) {
                        _indLoadGif.hideIndicator();
                    }
                });
            }
            // Listeners are reassigned on each bind and read model at tap time, so they always act
            // on the current item.
            itemView.setOnClickListener(_onClickListener);
            imgMain.setOnClickListener(_onImageMainClickListener);
            likeContainer.setOnClickListener(_onLikeClickListener);
        }

        /**
         * Hides the divider when true; the adapter passes true only for the last data row.
         */
        public void hideEmptyLineView(boolean isHide){
            emptyLineView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }

        /**
         * Row taps forward the bound model to the listener set through setOnClickListener, if any.
         */
        private View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_itemClickListener != null) _itemClickListener.execute(v, model);

            }
        };
        public void setOnClickListener(Delegate<SocialCommentUIModel> listener) {
            _itemClickListener = listener;
        }

        /**
         * Navigation to the person's detail page only happens for active users.
         */
        private View.OnClickListener _onImageMainClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null && model.people != null && model.people.isActiveUser())
                    PeopleHelper.navigateToPeopleDetail(model.people, imgMain);
            }
        };

        /**
         * Like taps are only forwarded; the listener must change the model and start any request
         * itself.
         */
        private View.OnClickListener _onLikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_likeClickListener != null) _likeClickListener.execute(v, model);
            }
        };

        public void setOnLikeClickListener(Delegate<SocialCommentUIModel> likeAction) {
            _likeClickListener = likeAction;
        }

        /**
         * Liked comments get the primary color and filled icon. The count view is hidden at zero
         * likes and otherwise shows the number, e.g. 2 shows "2".
         */
        private void _changeStatusLike(SocialComment comment) {
            if (comment.isLikedByLoggedInUser) {
                txtLike.setTextColor(primaryText);
                imgLike.setImageResource(R.drawable.reaction_like);
            } else {
                txtLike.setTextColor(lightText);
                imgLike.setImageResource(R.drawable.reaction_unselected);
            }

            txtCount.setText(String.valueOf(comment.likeCount));
            likeView.setVisibility(comment.likeCount == 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Stores the callback used by both the picture and the GIF tap handlers.
         */
        public void setAttachAction(Action1<SocialComment> action){
            _attachAction = action;
        }
    }
}
