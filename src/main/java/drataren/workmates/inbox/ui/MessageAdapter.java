/*
 * Displays a conversation's messages in a RecyclerView, with separate layouts for system messages,
 * other people's messages and the current user's messages. Before display, onBuildDisplayedData
 * walks the list in display order and sets per-item flags: whether to show the sender name,
 * whether to show the time, and whether the next message has the same sender. The view holders
 * read those flags when binding, so the flags must be computed before binding. Concrete subclasses
 * attach their own listeners to each new holder through onCreateViewHolderEvent.
 */
package drataren.workmates.inbox.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.business.MessageHelper;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageType;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

/**
 * userId identifies the current user; messages sent by anyone else are treated as guest messages.
 */
public abstract class MessageAdapter extends HeaderAndFooterRecyclerAdapter<MessageUIModel, MessageAdapter.MessageItemViewHolder> {
    protected final String userId;
    protected final int maxImageWidth;
    protected final int minImageWidth;

    public MessageAdapter(Context context, String userId) {
        this.userId = userId;
        // The widest an image preview may be is the window width minus 64dp, leaving room for
        // margins and the avatar column.
        maxImageWidth = UIHelper.getWindowWidthSize(context) - UIHelper.convertDpToPx(context.getResources(), 64);
        minImageWidth = UIHelper.convertDpToPx(context.getResources(), 100);
    }

    @Override
    protected int onGetItemViewType(MessageUIModel item) {
        // Returns 0 for system messages, 1 for guest messages and 2 for the user's own messages.
        // isGuestMessage is only set in onBuildDisplayedData, so the type depends on that pass
        // having run.
        return item.isSystemMessage() ? 0 : item.isGuestMessage ? 1 : 2;
    }

    @Override
    protected int onSort(MessageUIModel first, MessageUIModel second) {
        MessageItem left = first.item;
        MessageItem right = second.item;

        // Messages not yet synchronized sort after synchronized ones; pairs with the same state
        // are ordered by sent date.
        if (!left.isSynchronized() && right.isSynchronized()) {
            return 1;
        } else if (left.isSynchronized() && !right.isSynchronized()) {
            return -1;
        }

        return DateTimeHelper.compareDate(left.sentAt, right.sentAt);
    }

    @Override
    protected boolean isMatchedFilter(MessageUIModel item, String query) {
        // The query is ignored. The filter drops empty messages and system messages that are not
        // yet synchronized.
        return (!item.isSystemMessage() || item.item.isSynchronized()) && (item.item.isEmpty() == false);
    }

    @Override
    protected MessageItemViewHolder onCreateDataViewHolder(final ViewGroup viewGroup, int viewType) {
        MessageItemViewHolder itemViewHodler;

        if (viewType == 0) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_system_item, viewGroup, false);
            itemViewHodler = new MessageItemViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_guest_item, viewGroup, false);
            itemViewHodler = new MessageGuestItemViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_my_item, viewGroup, false);
            itemViewHodler = new MessageMyItemViewHolder(itemView);
        }

        // Lets the concrete subclass attach listeners, such as setOnItemClickListener, once per
        // created holder.
        onCreateViewHolderEvent(itemViewHodler);
        return itemViewHodler;
    }

    protected abstract void onCreateViewHolderEvent(MessageItemViewHolder viewHolder);

    @Override
    protected void onBindDataViewHolder(MessageItemViewHolder viewHolder, int position) {
        viewHolder.bindData(position, displayedData);
    }

    @Override
    protected List<MessageUIModel> onBuildDisplayedData(Collection<MessageUIModel> collection) {
        List<MessageUIModel> data = super.onBuildDisplayedData(collection);

        if (CollectionHelper.isEmpty(data) == false) {
            MessageUIModel prevItem = null;
            long baseItemDate = 0;
            for (MessageUIModel i : data) {
                People people = i.people;
                long itemDate = i.getLocalSentDate().getTime();
                // A message with no People record counts as coming from an active user.
                i.isActiveUser = (people == null || people.isActiveUser());
                i.isGuestMessage = !StringHelper.equals(userId, i.item.sentBy.id);

                // The sender name is shown only on a guest message that opens a run, meaning it is
                // the first item or follows a message from someone else.
                boolean showInfo = i.isGuestMessage && (prevItem == null || !prevItem.item.sentBy.id.equals(i.item.sentBy.id));
                if (prevItem != null) {
                    // isInRange marks an item that is followed by another message from the same
                    // sender. It is set on the previous item, so the last item in the list is
                    // cleared after the loop.
                    boolean isInRange = prevItem.item.sentBy.id.equals(i.item.sentBy.id);
                    if (prevItem.item.isInRange != isInRange) {
                        prevItem.lastChanged = new Date();
                        prevItem.item.isInRange = isInRange;
                    }
                }

                // Show the time again once more than an hour has passed since the last shown time
                boolean showTime = false;
                // baseItemDate starts at 0, so the first item shows its time. For messages at
                // 10:00, 10:30 and 11:05, 10:00 is shown and becomes the base. 10:30 is hidden
                // because 11:00 is not earlier than 10:30. 11:05 is shown.
                if (baseItemDate + (1000 * 60 * 60) < itemDate) {
                    baseItemDate = itemDate;
                    showTime = true;
                }

                // The old flags are compared before being overwritten, so lastChanged is only
                // refreshed when showInfo or showTime actually changes.
                if (i.item.showInfo != showInfo || i.item.showTime != showTime) {
                    i.lastChanged = new Date();
                }

                i.item.showInfo = showInfo;
                i.item.showTime = showTime;
                prevItem = i;
            }

            // The last item has no successor, so it can never be in a run with a following
            // message.
            if (prevItem != null && prevItem.item.isInRange) {
                prevItem.lastChanged = new Date();
                prevItem.item.isInRange = false;
            }
        }

        return data;
    }

    public class MessageMyItemViewHolder extends MessageAdditionItemViewHolder {
        public final ImageView imgSent;
        public final LoadingIndicator indLoading;

        public MessageMyItemViewHolder(View itemView) {
            super(itemView);

            imgSent = (ImageView) itemView.findViewById(R.id.imgSent);
            indLoading = (LoadingIndicator) itemView.findViewById(R.id.loadingIndicator);
        }

        @Override
        public void onBindData(MessageUIModel data) {
            super.onBindData(data);

            // While a message is still sending, a loading indicator replaces the sent icon. Once
            // synchronized, the icon appears only on the last message of a same-sender run.
            boolean isLoading = !data.item.isSynchronized();
            int backgroundId = data.item.isInRange ? R.drawable.mine_message_bg: R.drawable.mine_message_bg_img;
            txtMessage.setBackgroundResource(backgroundId);
            // Messages followed by another from the same sender get a 6 right margin and a
            // different bubble background.
            UIHelper.setMargin(txtMessage, 0, 0, data.item.isInRange ? 6 : 0, 0);

            indLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            imgSent.setVisibility(isLoading || data.item.isInRange ? View.GONE : View.VISIBLE);
        }
    }

    public class MessageGuestItemViewHolder extends MessageAdditionItemViewHolder {
        private final ImageView imgAvatar;
        private final TextView txtSurvey;

        public MessageGuestItemViewHolder(View itemView) {
            super(itemView);

            imgAvatar = (ImageView) itemView.findViewById(R.id.imgMain);
            txtSurvey = (TextView) itemView.findViewById(R.id.txtSurvey);

            txtSurvey.setOnClickListener(_onSurveyClickListener);
            imgAvatar.setOnClickListener(_onImageAvatarClickListener);
        }

        /**
         * Opens the survey URL from the bound model with hideNavigationBar=true appended. It does
         * nothing without a context or a non-empty URL.
         */
        private View.OnClickListener _onSurveyClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Context context = itemView.getContext();
                String url = model != null && model.info != null ? model.info.url : null;

                if (context != null && !StringHelper.isEmpty(url)) {
                    WebRequestHelper.openWebRequestActivity(context, true, WebRequestHelper.obsCookieRequest(url + "?hideNavigationBar=true"));
                }
            }
        };

        private View.OnClickListener _onImageAvatarClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Re-applies the sender-name label from the holder's current model.
                bindAdditionInfo(model);
            }
        };

        @Override
        public void onBindData(MessageUIModel data) {
            super.onBindData(data);

            int backgroundId = data.item.isInRange ? R.drawable.guest_message_bg : R.drawable.guest_message_bg_img;
            txtMessage.setBackgroundResource(backgroundId);
            // The avatar is reset to the placeholder first, so a recycled view never keeps the
            // previous message's picture.
            imgAvatar.setImageResource(R.drawable.profile_place_holder);

            UIHelper.setMargin(txtMessage, data.item.isInRange ? 6 : 0, 0, 0, 0);
            // INVISIBLE rather than GONE keeps the avatar's space, so bubbles within a same-sender
            // run stay aligned. Only the last message of the run shows the picture.
            imgAvatar.setVisibility(data.item.isInRange ? View.INVISIBLE : View.VISIBLE);
            txtSurvey.setVisibility(data.info.type == MessageType.SURVEY ? View.VISIBLE : View.GONE);

            if (!data.item.isInRange) {
                if (data.people != null) {
                    UIHelper.setPeopleImageView(imgAvatar, PeopleHelper.getPeopleImageResourceUrl(data.people));
                } else {
                    // A message with no People record gets a bot placeholder when InboxHelper
                    // recognises the sender as a bot. Otherwise it keeps the default placeholder.
                    String userId = data.item != null && data.item.sentBy != null ? data.item.sentBy.id : null;
                    if (InboxHelper.isBotUser(userId)) {
                        imgAvatar.setImageResource(R.drawable.bot_place_holder);
                    }
                }
            }
        }
    }

    public class MessageAdditionItemViewHolder extends MessageItemViewHolder {
        public final LoadingIndicator indFileLink;
        public final ImageView gifImageView;
        public final TextView txtAdditionInfo;
        public final ViewGroup gifImageContainer;

        public MessageAdditionItemViewHolder(View itemView) {
            super(itemView);

            indFileLink = (LoadingIndicator) itemView.findViewById(R.id.indFileLink);
            gifImageView = (ImageView) itemView.findViewById(R.id.gifImageView);
            txtAdditionInfo = (TextView) itemView.findViewById(R.id.txtAdditionInfo);
            gifImageContainer = (ViewGroup) itemView.findViewById(R.id.gifImageContainer);
        }

        @Override
        public void onBindData(MessageUIModel data) {
            super.onBindData(data);
            // Files and GIFs both render as an image preview instead of text.
            boolean isFileLink = data.isFile || data.isGif;

            indFileLink.setVisibility(isFileLink ? View.VISIBLE : View.GONE);
            gifImageView.setVisibility(isFileLink ? View.VISIBLE : View.GONE);
            gifImageContainer.setVisibility(isFileLink ? View.VISIBLE : View.GONE);

            if (isFileLink) {
                indFileLink.showIndicator();
                // Clears any image left from a recycled binding while the new one loads. The
                // indicator is hidden in each loader's callback.
                gifImageView.setImageDrawable(null);
                _setFileLinkImageSize(gifImageContainer, gifImageView, data.info.width, data.info.height);

                if (data.isFile) {
                    // A file that is still uploading is shown from its local path; once
                    // synchronized it is loaded from the API resource URL.
                    if (!data.item.isSynchronized()) {
                        ImageHelper.loadImageFromFile(gifImageView, data.item.filePath, new Delegate<Object>() {
                            @Override
                            public void execute(Object data1, Object data2) {
                                indFileLink.hideIndicator();
                            }
                        });
                    } else {
                        ImageHelper.loadImageFromApi(gifImageView, WebApiUrl.getResourceUrl(data.info.resource), new Delegate<Object>() {
                            @Override
                            public void execute(Object data1, Object data2) {
                                indFileLink.hideIndicator();
                            }
                        });
                    }
                } else {
                    ImageHelper.loadImage(gifImageView, data.info.url, 0, new Delegate<Object>() {
                        @Override
                        public void execute(Object data1, Object data2) {
                            indFileLink.hideIndicator();
                        }
                    });
                }
            } else {
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(data.item.content);
                // A message consisting of a single emoji is enlarged to text size 40; other text
                // uses 14.
                txtMessage.setTextSize(MessageHelper.isOneEmojiIcon(data.item.content) ? 40 : 14);
            }

            txtDate.setVisibility(data.item.showTime ? View.VISIBLE : View.GONE);
            // Overrides the date visibility set by the base class, so non-system messages also
            // show the time when showTime is set.
            txtDate.setText(data.item.showTime ? DateTimeHelper.getRelativeDate(data.getLocalSentDate()).toUpperCase() : null);
            bindAdditionInfo(data);
        }

        private void _setFileLinkImageSize(ViewGroup root, ImageView view, int width, int height) {
            // Shrinks the image to fit within maxImageWidth on both sides while keeping its aspect
            // ratio. For example, 2000x1000 with a 1000 limit gives a scale of 2 and a result of
            // 1000x500.
            if (width > maxImageWidth || height > maxImageWidth) {
                double scale = Math.max(width * 1.0 / maxImageWidth, height * 1.0 / maxImageWidth);
                width = (int) (width / scale);
                height = (int) (height / scale);
            }

            // Enlarges images that are too small on either side. For example, 50x200 with a 100
            // minimum gives a scale of 0.5 and a result of 100x400. The clamp that follows then
            // caps each side at maxImageWidth again.
            if (width < minImageWidth || height < minImageWidth) {
                double scale = Math.min(width * 1.0 / minImageWidth, height * 1.0 / minImageWidth);
                width = (int) (width / scale);
                height = (int) (height / scale);
            }

            width = Math.min(width, maxImageWidth);
            height = Math.min(height, maxImageWidth);

            // The container and the image view receive the same size, by changing their existing
            // layout params in place.
            ViewGroup.LayoutParams rootParams = root.getLayoutParams();
            rootParams.width = width;
            rootParams.height = height;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
        }

        protected void bindAdditionInfo(MessageUIModel data) {
            txtAdditionInfo.setVisibility(data.item.showInfo ? View.VISIBLE : View.GONE);
            txtAdditionInfo.setText(data.item.showInfo ? data.nickName : null);
        }
    }

    public class MessageItemViewHolder extends RecyclerViewHolder<MessageUIModel> {
        protected TextView txtDate;
        protected TextView txtMessage;
        protected Delegate<MessageUIModel> _itemClickListener;

        public MessageItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onInitialize() {
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
        }

        /**
         * Every view is hidden first, so a recycled holder shows nothing stale. Only synchronized
         * system messages show their text here; subclasses show content for other messages.
         */
        public void onBindData(MessageUIModel data) {
            txtDate.setVisibility(View.GONE);
            txtMessage.setVisibility(View.GONE);

            if (data.item.isSynchronized()) {
                boolean isSystemMessage = data.isSystemMessage();
                txtMessage.setVisibility(isSystemMessage ? View.VISIBLE : View.GONE);
                txtDate.setVisibility(data.item.showTime && isSystemMessage ? View.VISIBLE : View.GONE);
                txtDate.setText(DateTimeHelper.getRelativeDate(data.getLocalSentDate()).toUpperCase());
                // The system text names the actor: "You" when the current user sent the message,
                // otherwise their nickname.
                txtMessage.setText(data.getSystemMessage(StringHelper.equals(userId, data.item.sentBy.id) ? "You" : data.nickName));
            }

            itemView.setOnClickListener(_onItemViewClickListener);
            // Taps on links inside the message text are passed to ShareHelper.processURL instead
            // of being opened directly.
            txtMessage.setOnTouchListener(UIHelper.customTouchLinkSpan((String url) -> ShareHelper.INSTANCE.processURL(itemView.getContext(), url)));
        }

        public void setOnItemClickListener(Delegate<MessageUIModel> listener) {
            _itemClickListener = listener;
        }

        private View.OnClickListener _onItemViewClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks are ignored until a model is bound and a listener has been set.
                if (model != null && _itemClickListener != null) {
                    _itemClickListener.execute(v, model);
                }
            }
        };
    }
}
