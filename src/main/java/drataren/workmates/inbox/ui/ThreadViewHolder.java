/*
 * Binds one inbox thread row: a swipeable list item that shows the subject, members, last message
 * and time, up to three avatars, and unread and mute markers, with mute, delete and archive
 * buttons revealed by swiping. onInitialize finds the child views and wires the listeners, and
 * onBindData fills them from a ThreadUIModel each time the row is bound. setMute is shared by
 * binding and by the mute button, so both update the same label, icon and padding. Swipe open and
 * close events go to the callback given to the constructor, and the owner can call toggle to open
 * or close this row. The archive and delete buttons start actions by thread id and show a
 * notification without redrawing the row, while mute redraws it at once.
 */
package drataren.workmates.inbox.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.inbox.action.ArchiveThreadAction;
import drataren.workmates.inbox.action.DeleteThreadAction;
import drataren.workmates.inbox.action.MuteThreadAction;
import drataren.workmates.inbox.action.UnarchiveThreadAction;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.ActionDialog;
import drataren.workmates.shared.ui.view.SwipeLayout;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

public class ThreadViewHolder extends RecyclerViewHolder<ThreadUIModel> {

    private SwipeLayout _swipeLayout;
    private ImageView _imgArchive,_imgMute, _imgThird, _imgFirst, _imgSecond, _imgUnread, _imgUnmute;
    private TextView _txtArchive, _txtMute, _txtTime, _txtName,_txtMember, _txtMessage;
    private View _deleteView,_archiveView,  _muteView;
    /**
     * Receives this holder and the new open state whenever the swipe layout opens or closes; when
     * null, swipes are not reported.
     */
    private Action2<ThreadViewHolder,Boolean> _onSwipeAction;
    private int _inactiveColor, _paddingRight;
    /**
     * Read once at construction, so the signed-in user can be removed from the member list on
     * every bind.
     */
    private String _userId;


    public ThreadViewHolder(View view, Action2<ThreadViewHolder,Boolean> action) {
        super(view);
        _onSwipeAction=action;
        _userId = AuthenticationStore.getUserId();
        // 24dp in pixels, used as right padding on the member text while muted, which leaves room
        // for the unmute icon.
        _paddingRight = UIHelper.convertDpToPx(view,24);

    }

    @Override
    protected void onInitialize() {
        _inactiveColor =itemView.getResources().getColor(R.color.inactive_text);
        // The root item view itself must be a SwipeLayout, or this cast throws.
        _swipeLayout = (SwipeLayout)itemView;
        _imgMute = (ImageView) itemView.findViewById(R.id.imgMute);
        _imgThird = (ImageView) itemView.findViewById(R.id.imgThird);
        _imgFirst = (ImageView) itemView.findViewById(R.id.imgFirst);
        _imgSecond = (ImageView) itemView.findViewById(R.id.imgSecond);
        _imgUnread = (ImageView) itemView.findViewById(R.id.imgUnread);
        _imgUnmute = (ImageView) itemView.findViewById(R.id.imgUnmute);
        _imgArchive = (ImageView)itemView.findViewById(R.id.imgArchive);

        _txtMute = (TextView) itemView.findViewById(R.id.txtMute);
        _txtTime = (TextView) itemView.findViewById(R.id.txtTime);
        _txtName = (TextView) itemView.findViewById(R.id.txtName);
        _txtMember = (TextView) itemView.findViewById(R.id.txtMember);
        _txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
        _txtArchive = (TextView) itemView.findViewById(R.id.txtArchive);

        _muteView = findViewById(R.id.muteView);
        _deleteView = itemView.findViewById(R.id.deleteView);
        _archiveView = itemView.findViewById(R.id.archiveView);

        _swipeLayout.setSwipeAction(new Action1<Boolean>() {
            @Override
            public void call(Boolean isOpen) {
                // Guards the constructor's optional callback.
                if(_onSwipeAction!=null)
                    _onSwipeAction.call(ThreadViewHolder.this,isOpen);
            }
        });
        _swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the archived flag along with the id so the message screen receives the
                // thread's archive state.
                if(model!=null && model.item!=null)
                    MessageActivity.startActivity(itemView.getContext(),model.item.id,model.item.archived);
            }
        });
        _muteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the opposite of the model's flag, and the row is redrawn before
                // the action starts, so the label changes without waiting for a rebind.
                boolean muteStatus = !model.item.muted;
                setMute(muteStatus);
                new MuteThreadAction(model.item.id,muteStatus).start();
            }
        });
        _deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model!=null && model.item!=null){
                    ActionDialog dialog=new ActionDialog(itemView.getContext());
                    dialog.setText(LocalizeUtil.localize.deleteThreadMessage(), LocalizeUtil.localize.delete(), LocalizeUtil.localize.takeMeBack());
                    // The delete action runs only from the dialog's execute callback, not on the
                    // first tap.
                    dialog.setExecuteAction(new Action0() {
                        @Override
                        public void call() {
                            new DeleteThreadAction(model.item.id).start();
                            SnackBarMessage.showNotification("Conversation Deleted!");
                        }
                    });
                    dialog.show();
                }
            }
        });
        _archiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model!=null)  {
                    // The model's archived flag picks the action; onBindData labels the button
                    // with the opposite word, for example "Unarchive" when already archived.
                    if(!model.item.archived){
                        new ArchiveThreadAction(model.item.id).start();
                        SnackBarMessage.showNotification("Conversation archived!");
                    }else{
                        new UnarchiveThreadAction(model.item.id).start();
                        SnackBarMessage.showNotification("Conversation unarchived!");
                    }
                }
            }
        });
    }

    @Override
    public void onBindData(ThreadUIModel model) {
        // The current user is removed, so avatars and member text show only the other
        // participants; a null result gives memberSize 0 and hides all three avatars.
        List<People> employees = PeopleHelper.removePeople(model.employees, _userId);
        boolean isEmptySubject = StringHelper.isEmpty(model.item.name);
        int memberSize = employees!=null?employees.size():0;
        String messageText = model.getLastMessageText();
        // Threads with no last message fall back to their update time, which is converted from UTC
        // to local time below.
        Date messageTime = model.item.lastMessage!=null?model.item.lastMessage.sentAt:model.item.updatedAt;
        setMute(model.item.muted);
        _txtMessage.setText(messageText);
        _txtName.setText(isEmptySubject?"No Subject":model.item.name);
        _txtArchive.setText(model.item.archived?"Unarchive":"Archive");
        _txtMember.setText(model.isSurvey?"Survey Bot":InboxHelper.getMemberText(employees,_inactiveColor));
        _txtTime.setText(InboxHelper.getThreadTimeText(DateTimeHelper.utcToLocal(messageTime)));
        // Slots fill by list position; with two other members memberSize is 2, so first and second
        // are shown and the third slot is hidden.
        _bindImageAvatar(_imgThird, memberSize>2?employees.get(2):null);
        _bindImageAvatar(_imgFirst, memberSize>0?employees.get(0):null);
        _bindImageAvatar(_imgSecond, memberSize>1?employees.get(1):null);
        // Survey threads always show the bot placeholder in the first slot, replacing any avatar
        // bound just above.
        if(model.isSurvey){
            _imgFirst.setVisibility(View.VISIBLE);
            _imgFirst.setImageResource(R.drawable.bot_place_holder);
        }
        _imgArchive.setBackgroundResource(model.item.archived?R.drawable.ic_unarchive:R.drawable.ic_archive);
        _txtName.setAlpha(isEmptySubject?0.5f:1f);
        // Any nonzero unread count shows the marker, whatever its size.
        _imgUnread.setVisibility(model.item.unreadCount==0?View.GONE:View.VISIBLE);
    }

    /**
     * Applies the mute state to the text, padding and both icons, so a reused row drops the
     * previous thread's state.
     */
    private void setMute(boolean muteStatus){
        _txtMute.setText(muteStatus?"Unmute":"Mute");
        _txtMember.setPadding(0,0,muteStatus?_paddingRight:0,0);
        _imgUnmute.setVisibility(muteStatus?View.VISIBLE:View.GONE);
        _imgMute.setBackgroundResource(muteStatus?R.drawable.ic_mute:R.drawable.ic_unmute);
    }

    private void _bindImageAvatar(ImageView view, People people) {
        // Clearing the drawable first means a reused row does not keep the previous person's
        // picture. INVISIBLE rather than GONE keeps the slot's space, so the other avatars stay in
        // place.
        view.setImageDrawable(null);
        view.setVisibility(people == null ? View.INVISIBLE : View.VISIBLE);
        if (people != null)
            UIHelper.setPeopleImageView(view, PeopleHelper.getPeopleImageResourceUrl(people));
    }

    /**
     * Does nothing until onInitialize has set the swipe layout.
     */
    public void toggle(boolean isOpen){
        if(_swipeLayout!=null)
            _swipeLayout.toggleAction(isOpen);
    }
}
