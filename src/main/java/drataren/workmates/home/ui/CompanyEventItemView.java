/*
 * Renders one company event card from a CompanyEventSocialItem: a date badge, title, location,
 * attendee count, time range, cover picture and an RSVP button. bindData stores the item in _item,
 * and every click handler reads that field, so the handlers do nothing until an event has been
 * bound. Tapping the card opens the comment list for the event. Tapping the RSVP button shows a
 * bottom sheet whose going and not-going entries start a GoingEventAction and close the sheet. The
 * sheet is built once per view and reused across bindings.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;

public class CompanyEventItemView extends FrameLayout {
    private TextView _txtSub;
    private TextView _txtMain;
    private TextView _txtEvent;
    private TextView _txtLocation;
    private TextView _txtTime;
    private TextView _txtAnotherTime;
    private TextView _txtGoing;
    private TextView _txtPeople;
    private ImageView _imgPicture;
    private View _overlayView;
    private CompanyEventSocialItem _item;
    private View _goingView;
    /**
     * Created in the constructor with the event_rsvp_menu_layout content, so its buttons are
     * looked up once and wired there.
     */
    private BottomSheetDialog _dlgGoingActions;

    public CompanyEventItemView(Context context) {
        this(context, null);
    }

    public CompanyEventItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompanyEventItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_company_event_widget_item, this);

        _txtSub = (TextView) findViewById(R.id.txtSub);
        _txtMain = (TextView) findViewById(R.id.txtMain);
        _txtTime = (TextView) findViewById(R.id.txtTime);
        _txtEvent = (TextView) findViewById(R.id.txtEvent);
        _txtGoing =  (TextView) findViewById(R.id.txtGoing);
        _txtPeople = (TextView) findViewById(R.id.txtPeople);
        _txtLocation = (TextView) findViewById(R.id.txtLocation);
        _txtAnotherTime = (TextView) findViewById(R.id.txtAnotherTime);
        _goingView = findViewById(R.id.goingView);
        _imgPicture = (ImageView) findViewById(R.id.imgPicture);
        _overlayView = findViewById(R.id.overlayView);
        _dlgGoingActions = new BottomSheetDialog(context, R.style.WmBottomSheetDialogTheme);
        _dlgGoingActions.setContentView(R.layout.event_rsvp_menu_layout);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unbound card ignores taps.
                if(_item == null)
                    return;

                CommentListActivity.startActivity(getContext(), _item.groupId,
                    _item.getIdOrTempId(), _item.isSynchronized(), _item.isExpanded,
                    false, false,false, false, true);
            }
        });

        _goingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet opens only when the bound item carries event details.
                if(_item != null && _item.eventDetails != null){
                    _dlgGoingActions.show();
                }
            }
        });

        _dlgGoingActions.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet and starts no action.
                _dlgGoingActions.dismiss();
            }
        });

        _dlgGoingActions.findViewById(R.id.btnGoingItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the status the user already holds does nothing and leaves the sheet
                // open; only a change of status starts the action and dismisses the sheet.
                if(_item != null && _item.eventDetails != null && !SocialItemHelper.eventAttending(_item.eventDetails.isLoggedInUserAttending)) {
                    new GoingEventAction(_item.groupId, _item.postId, GoingEventAction.GoingType.Attending).start();
                    _dlgGoingActions.dismiss();
                }
            }
        });

        _dlgGoingActions.findViewById(R.id.btnNotGoingItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the going entry: the action is skipped when the user is already marked
                // as not attending.
                if(_item != null && _item.eventDetails != null && !SocialItemHelper.eventNotAttending(_item.eventDetails.isLoggedInUserAttending)){
                    new GoingEventAction(_item.groupId, _item.postId, GoingEventAction.GoingType.NotAttending).start();
                    _dlgGoingActions.dismiss();
                }
            }
        });
    }

    private void _bindGoing(String status, int drawableId){
        _txtGoing.setText(status);
        _goingView.setBackgroundResource(drawableId);
    }

    /**
     * Items that are not event items are ignored and leave the previous binding, including _item,
     * in place. For an event item, eventDetails must be non-null, because it is read here without
     * a check.
     */
    public void bindData(SocialItem item){
        if(item == null)
            return;

        if(item instanceof CompanyEventSocialItem){
            CompanyEventSocialItem socialItem = (CompanyEventSocialItem) item;
            // Attendance is judged from isLoggedInUserAttending through SocialItemHelper. If both
            // flags were true, going would win in the branch below.
            boolean notAttending = SocialItemHelper.eventNotAttending(socialItem.eventDetails.isLoggedInUserAttending);
            boolean isAttending = SocialItemHelper.eventAttending(socialItem.eventDetails.isLoggedInUserAttending);
            // Start and end arrive in UTC and are converted to local time before any display or
            // comparison.
            Date startDate = DateTimeHelper.utcToLocal(socialItem.eventDetails.starts);
            Date endDate = DateTimeHelper.utcToLocal(socialItem.eventDetails.ends);

            _item = socialItem;
            _txtEvent.setText(socialItem.eventDetails.title);
            _txtLocation.setText(socialItem.eventDetails.location);
            _txtSub.setText(DateTimeHelper.getMonthAndYear(startDate));
            _txtMain.setText(String.valueOf(DateTimeHelper.getNumberDay(startDate)));
            _txtPeople.setText(StringHelper.getNumberPluralText(socialItem.eventDetails.attendeesCount, "person is going", "people are going"));

            // There are three states. Going and not going both use the disabled background, while
            // an unanswered event shows the question text on the active button background.
            if(isAttending){
                _bindGoing(getResources().getString(R.string.going), R.drawable.bg_btn_disable);
            }
            else if(notAttending){
                _bindGoing(getResources().getString(R.string.not_going), R.drawable.bg_btn_disable);
            }
            else{
                _bindGoing(getResources().getString(R.string.going_question), R.drawable.task_upload_document_btn_bg);
            }

            // Compares the dates with the time stripped. An event from 9:00 to 17:00 on one day
            // gets a single one-day line, and the second time line is hidden. An event that ends
            // the next day shows its start followed by a separator character, and its end on the
            // second line.
            if(DateTimeHelper.compareDate(DateTimeHelper.getDateWithoutTime(startDate), DateTimeHelper.getDateWithoutTime(endDate)) == 0){
                _txtAnotherTime.setVisibility(View.GONE);
                _txtTime.setText(DateTimeHelper.getOneDayString(startDate,  endDate));
            }
            else{
                _txtTime.setText(DateTimeHelper.getEventDateString(startDate) + " " + (char) 0x2015);
                // Must be made visible again here, because a previous single-day binding may have
                // hidden it.
                _txtAnotherTime.setVisibility(View.VISIBLE);
                _txtAnotherTime.setText(DateTimeHelper.getEventDateString(endDate));
            }

            // Clears the old picture first, so a reused view does not show the previous event's
            // image while loading or when this event has none.
            _imgPicture.setImageDrawable(null);
            if(!StringHelper.isEmpty(socialItem.eventDetails.pictureId)){
                // With a picture, the overlay uses the black50percent colour over it; without one,
                // it falls back to the solid primary colour.
                _overlayView.setBackgroundColor(getResources().getColor(R.color.black50percent));
                String thumbnailUrl = WebApiUrl.getResourceUrl(socialItem.eventDetails.pictureId);
                ImageHelper.loadImageFromApi(_imgPicture, thumbnailUrl, null);
            }
            else{
                _overlayView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }

            // The RSVP button is hidden once the event's end, converted to local time, is before
            // now, so past events cannot be answered.
            _goingView.setVisibility(DateTimeHelper.utcToLocal(_item.eventDetails.ends).before(new Date())? GONE : VISIBLE);
        }
    }
}
