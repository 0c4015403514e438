/*
 * Abstract RecyclerView adapter base for a list of people whose rows are PeopleUIModel items
 * sorted by full name, ascending. Each row's MemberItemViewHolder shows the short name, the
 * avatar, an online or offline badge, and a text colour that dims inactive users. A row click is
 * passed, with the People and the avatar ImageView, to the Action2 set on the holder. When none is
 * set, clicks do nothing.
 */
package drataren.workmates.chat.chatList.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action2;

public abstract class MemberListAdapter
        extends HeaderAndFooterRecyclerAdapter<PeopleUIModel, MemberListAdapter.MemberItemViewHolder> {
    /**
     * Hands the holder its position and the adapter's displayedData list. Binding itself goes
     * through the base view holder's bindData.
     */
    @Override
    protected void onBindDataViewHolder(MemberItemViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }

    /**
     * Compares the wrapped People objects, not the UI models.
     */
    @Override
    protected int onSort(PeopleUIModel lhs, PeopleUIModel rhs) {
        return PeopleHelper.sortByFullNameASC(lhs.people, rhs.people);
    }

    public static class MemberItemViewHolder extends RecyclerViewHolder<PeopleUIModel> {
        protected Action2<People, ImageView> onDetailClick;
        protected ImageView imgMain;
        protected TextView txtMain;
        protected View lineView;
        protected ImageView imgSub;

        /**
         * Cached once in onInitialize, so binding does not look the colours up for every row.
         */
        private int _activeTextColor;
        private int _inactiveTextColor;
        /**
         * One listener per holder, reused across binds. It reads model when clicked rather than
         * when bound, so it reports the item bound at click time.
         */
        private View.OnClickListener _onDetailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDetailClick != null)
                    onDetailClick.call(model.people, imgMain);
            }
        };

        public MemberItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * onBindData uses these views and colours, so they must be looked up before any binding.
         */
        @Override
        protected void onInitialize() {
            imgSub = (ImageView) this.findViewById(R.id.imgSub);
            txtMain = (TextView) this.findViewById(R.id.txtMain);
            imgMain = (ImageView) this.findViewById(R.id.imgMain);
            lineView = this.findViewById(R.id.lineView);

            _activeTextColor = this.itemView.getResources().getColor(R.color.text_primary_color);
            _inactiveTextColor = this.itemView.getResources().getColor(R.color.text_second_color);
        }

        @Override
        public void onBindData(PeopleUIModel data) {
            People people = data.people;

            txtMain.setText(people.getShortName());
            UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(people));
            imgSub.setImageResource(data.isOnline ? R.drawable.status_online : R.drawable.status_offline);
            txtMain.setTextColor(people.isActiveUser() ? _activeTextColor : _inactiveTextColor);
            itemView.setOnClickListener(_onDetailClickListener);
        }

        /**
         * Uses GONE rather than INVISIBLE, so a hidden divider takes no space.
         */
        public void hideLineView(boolean isHide) {
            lineView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }

        public void setOnDetailClickListener(Action2<People, ImageView> onDetailClick) {
            this.onDetailClick = onDetailClick;
        }
    }
}
