/*
 * Renders a company event post in the timeline list. init inflates the event layout into the
 * container, finds its views, wires the click handlers and builds an RSVP bottom sheet; it must
 * run before onBindData, which fills those views each time the row is bound. The bound item is
 * kept in _item, so the listeners and sheet buttons created once in init act on whichever item was
 * bound last. The inherited isShowContent flag chooses between showing the event description as
 * HTML in a WebView and as stripped, truncated text.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.HtmlHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.UserPostItem;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;
import drataren.workmates.social.timeline.ui.detail.goingEvent.GoingEventActivity;

import rx.functions.Action1;

public class CompanyContentViewHolder extends ContentViewHolderBase<CompanyEventSocialItem> {
    /**
     * Character limit handed to ellipsizeByMaxChar, together with the read-more label, when the
     * description is shown as plain text.
     */
    private final int MAX_CHAR_DISPLAY = 250;
    /**
     * Sheet with going, not going and cancel buttons; built once in init and reused for every item
     * this holder binds.
     */
    private BottomSheetDialog _dlgGoingActions;

    private Resources _resources;
    /**
     * Item from the latest onBindData; null before the first bind, which is why every click
     * handler checks it.
     */
    private CompanyEventSocialItem _item;
    private TextView _txtSub, _txtMain, _txtTime, _txtEvent, _txtGoing, _txtPeople, _txtDetail, _txtLocation, _txtAnotherTime;
    private View _goingView, _overlayView;
    private ImageView _imgPicture;
    /**
     * Search term of the latest bind, reused by _processContent for highlighting.
     */
    private String _search;
    private int _searchColor;

    private WebView _wvContent;

    /**
     * Opens a tapped person's detail screen from processed content; null or inactive people are
     * ignored.
     */
    protected Action1<People> employeeAction = new Action1<People>() {

        @Override
        public void call(People people) {
            if (people == null || !people.isActive) {
                return;
            }
            PeopleDetailActivity.startActivity(context, people.getId(), null);
        }
    };

    public CompanyContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void init(final ViewGroup searchView) {
        super.init(searchView);

        // With attachToRoot true, inflate returns searchView itself, so the lookups below search
        // the whole container.
        final View root = LayoutInflater.from(searchView.getContext())
                .inflate(R.layout.event_post_view, searchView, true);
        _resources = searchView.getContext().getResources();

        // Background color used to highlight search matches in the title and the content.
        _searchColor = _resources.getColor(R.color.text_search_bg_color);
        _txtSub = root.findViewById(R.id.txtSub);
        _txtMain = root.findViewById(R.id.txtMain);
        _txtTime = root.findViewById(R.id.txtTime);
        _txtEvent = root.findViewById(R.id.txtEvent);
        _txtGoing = root.findViewById(R.id.txtGoing);
        _txtPeople = root.findViewById(R.id.txtPeople);
        _txtDetail = root.findViewById(R.id.txtDetail);
        _txtLocation = root.findViewById(R.id.txtLocation);
        _txtAnotherTime = root.findViewById(R.id.txtAnotherTime);
        _goingView = root.findViewById(R.id.goingView);

        _imgPicture = root.findViewById(R.id.imgPicture);
        _overlayView = root.findViewById(R.id.overlayView);
        _wvContent = root.findViewById(R.id.wvContentView);

        _dlgGoingActions = new BottomSheetDialog(context, R.style.WmBottomSheetDialogTheme);
        _dlgGoingActions.setContentView(R.layout.event_rsvp_menu_layout);

        ShareHelper.INSTANCE.webViewClickURL(context, _wvContent);

        _txtPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (_item == null) {
                    return;
                }

                GoingEventActivity.startActivity(context, _item.postId);

            }
        });
        // The sheet opens only once an item with event details is bound.
        _goingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_item == null || _item.eventDetails == null) {
                    return;
                }

                _dlgGoingActions.show();
            }
        });

        _dlgGoingActions.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dlgGoingActions.dismiss();
            }
        });

        // An Attending action is sent only when the user is not already attending; otherwise the
        // tap just closes the sheet, so repeated taps send nothing.
        _dlgGoingActions.findViewById(R.id.btnGoingItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_item != null && _item.eventDetails != null && !SocialItemHelper.eventAttending(_item.eventDetails.isLoggedInUserAttending)) {
                    new GoingEventAction(_item.groupId, _item.postId, GoingEventAction.GoingType.Attending).start();
                    _dlgGoingActions.dismiss();
                    return;
                }

                _dlgGoingActions.dismiss();
            }
        });

        _dlgGoingActions.findViewById(R.id.btnNotGoingItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard for NotAttending: the action is skipped when the user has already
                // declined.
                if (_item != null && _item.eventDetails != null && !SocialItemHelper.eventNotAttending(_item.eventDetails.isLoggedInUserAttending)) {
                    new GoingEventAction(_item.groupId, _item.postId, GoingEventAction.GoingType.NotAttending).start();
                    _dlgGoingActions.dismiss();
                    return;
                }

                _dlgGoingActions.dismiss();
            }
        });
    }

    @Override
    public void onBindData(SocialItemUIModel<CompanyEventSocialItem> uiData) {

        // uiData.socialItem and its eventDetails must be non-null, because the lines below
        // dereference them directly.
        _item = uiData.socialItem;
        _search = uiData.search;

        boolean existsDetails = !StringHelper.isEmpty(_item.eventDetails.description);
        boolean notAttending = SocialItemHelper.eventNotAttending(_item.eventDetails.isLoggedInUserAttending);
        boolean attending = SocialItemHelper.eventAttending(_item.eventDetails.isLoggedInUserAttending);

        // Start and end are converted with utcToLocal before they are split into month and year on
        // _txtSub and the day number on _txtMain.
        Date startDate = DateTimeHelper.utcToLocal(_item.eventDetails.starts);
        Date endDate = DateTimeHelper.utcToLocal(_item.eventDetails.ends);

        _txtLocation.setText(_item.eventDetails.location);
        _txtSub.setText(DateTimeHelper.getMonthAndYear(startDate));
        _txtMain.setText(String.valueOf(DateTimeHelper.getNumberDay(startDate)));

        String personTxt = StringHelper.getNumberPluralText(_item.eventDetails.attendeesCount, "person is going", "people are going");
        _txtPeople.setText(personTxt);

        SpannableStringBuilder builder = new SpannableStringBuilder(_item.eventDetails.title);
        // Marks occurrences of the search term in the event title with _searchColor.
        SocialItemUIHelper.processSearch(builder, uiData.search, _searchColor);
        _txtEvent.setText(builder);

        // There are three states: going and not going both use the disabled background, and an
        // undecided user gets the question label on the active background. Attending is checked
        // first.
        if (attending) {
            _bindGoing(_resources.getString(R.string.going), R.drawable.bg_btn_disable);
        } else {
            if (notAttending) {
                _bindGoing(_resources.getString(R.string.not_going), R.drawable.bg_btn_disable);
            } else {
                _bindGoing(_resources.getString(R.string.going_question), R.drawable.task_upload_document_btn_bg);
            }
        }

        String timeText;
        // Only the date parts are compared. An event from 10:00 to 12:00 on one day gives 0, so a
        // single range goes on _txtTime and _txtAnotherTime is hidden. An event ending the next
        // day puts the start plus a horizontal bar on _txtTime and the end on _txtAnotherTime.
        // Both branches set visibility because the row is reused.
        int comparisonWithOtherDay = DateTimeHelper.compareDate(DateTimeHelper.getDateWithoutTime(startDate), DateTimeHelper.getDateWithoutTime(endDate));
        if (comparisonWithOtherDay == 0) {

            _txtAnotherTime.setVisibility(View.GONE);
            timeText = DateTimeHelper.getOneDayString(startDate, endDate);

            _txtTime.setText(timeText);
        } else {
            timeText = DateTimeHelper.getEventDateString(startDate);
            timeText += " \u2015";

            _txtTime.setText(timeText);
            _txtAnotherTime.setVisibility(View.VISIBLE);
            _txtAnotherTime.setText(DateTimeHelper.getEventDateString(endDate));
        }

        // Cleared first so a reused row never keeps the previous event's picture while loading or
        // when this event has none.
        _imgPicture.setImageDrawable(null);

        // With a picture, the overlay color sits over the loaded image; without one, the primary
        // color fills the area.
        if (!StringHelper.isEmpty(_item.eventDetails.pictureId)) {
            _overlayView.setBackgroundColor(_resources.getColor(R.color.color_overlay));
            ImageHelper.loadImageFromApi(_imgPicture, WebApiUrl.getResourceUrl(_item.eventDetails.pictureId), null);
        } else {
            _overlayView.setBackgroundColor(_resources.getColor(R.color.colorPrimary));
        }

        // In HTML mode, mentions in the description become markup that calls mobile.performClick,
        // links are added, and the result is wrapped in the announcement template.
        if (isShowContent) {
            String originalHtml = "";
            if (existsDetails) {
                originalHtml = SocialItemUIHelper.createMentionHtml(_item.eventDetails.description, "mobile.performClick");
            }

            originalHtml = ShareHelper.INSTANCE.addLinkToHtml(originalHtml);

            // Tested after addLinkToHtml, so the WebView is hidden exactly when the HTML it loads
            // is empty.
            boolean hasContent = !StringHelper.isEmpty(originalHtml);
            _wvContent.loadDataWithBaseURL("", UIHelper.getCompanyAnnouncementTemplate(originalHtml), "text/html", "UTF-8", "");
            _wvContent.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        } else {
            // In text mode the tags are stripped; with no description, null clears the text left
            // from a previous bind.
            String description = null;
            if (existsDetails) {
                description = HtmlHelper.removeHtmlTags(_item.eventDetails.description);
            }
            _txtDetail.setText(description);

            // Processes the post's content field, not the event description, and does nothing
            // unless _txtDetail is visible.
            _processContent(_item);
            // Text beyond MAX_CHAR_DISPLAY is cut off and a read-more link is added; tapping it
            // opens the comment list for this post, using the temporary id when the post has no id
            // yet.
            SocialItemUIHelper.ellipsizeByMaxChar(_txtDetail, new Delegate() {
                @Override
                public void execute(Object Sender, Object E) {

                    if (_item == null) {
                        return;
                    }

                    CommentListActivity.startActivity(context, _item.groupId, _item.getIdOrTempId());
                }
            }, MAX_CHAR_DISPLAY, _resources.getString(R.string.readmore));
        }

        if (!isShowContent) _wvContent.setVisibility(View.GONE);
        _txtDetail.setVisibility(isShowContent ? View.VISIBLE : View.VISIBLE);
        // The RSVP button is hidden once the event's local end time is earlier than now, so past
        // events cannot be answered.
        _goingView.setVisibility(DateTimeHelper.utcToLocal(_item.eventDetails.ends).before(new Date()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the RSVP label and background together so the two always match the same state.
     */
    private void _bindGoing(String text, int resId) {
        _txtGoing.setText(text);
        _goingView.setBackgroundResource(resId);
    }

    /**
     * Returns early on empty content or a hidden _txtDetail. Otherwise processContent applies
     * search highlighting and sends person taps to employeeAction.
     */
    private void _processContent(UserPostItem datasource) {
        if (StringHelper.isEmpty(datasource.content) || _txtDetail.getVisibility() != View.VISIBLE) {
            return;
        }

        SocialItemHelper.processContent(_txtDetail, datasource,
                datasource.content, _search, _searchColor,
                employeeAction);
    }

}
