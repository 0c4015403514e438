/*
 * Renders a company event post inside a feed item: it inflates an event panel into the inherited
 * footer and fills it with a date badge, title, time range, location, attendee count, cover image
 * and description. It also lets the user answer the invitation. The click handlers are wired once
 * in construction and read the model field at click time, so they act on whatever item was bound
 * last. Tapping the answer button opens a bottom sheet whose two choices start a GoingEventAction,
 * unless the user already holds that answer. bindData runs super.bindData first, sets each event
 * view, and ends by deciding which description view and whether the answer button are visible.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.Date

import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.shared.utilities.HtmlHelper
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.business.SocialItemUIHelper
import drataren.workmates.social.comment.ui.CommentListActivity
import drataren.workmates.social.timeline.store.actions.GoingEventAction
import drataren.workmates.social.timeline.ui.detail.goingEvent.GoingEventActivity

/**
 * The showDetail flag switches the description between mention HTML in a WebView and plain,
 * ellipsized text in txtDetail.
 */
class CompanyEventViewHolder(itemView: View, extra: ExtraFeedHolder, showDetail: Boolean)
    : TextViewHolder(itemView, extra, showDetail) {
    private lateinit var txtSub: TextView
    private lateinit var txtMain: TextView
    private lateinit var txtTime: TextView
    private lateinit var txtEvent: TextView
    private lateinit var txtGoing: TextView
    private lateinit var txtPeople: TextView
    private lateinit var txtDetail: TextView
    private lateinit var txtLocation: TextView
    private lateinit var txtAnotherTime: TextView
    private lateinit var goingView: View
    private lateinit var imgPicture: ImageView
    private lateinit var overlayView:View
    private lateinit var wvContent: WebView

    /**
     * One sheet per holder, built in init and reused across binds; its buttons look up the bound
     * model on each click.
     */
    private val dlgGoingActions: BottomSheetDialog

    init {
        // Inflated with footerView as the parent for layout params but attached by hand at index
        // 0, so the event panel sits above whatever the base holder already placed in the footer.
        val eventView = LayoutInflater.from(itemView.context).inflate(R.layout.event_post_view, footerView, false)
        footerView.addView(eventView, 0)
        txtSub = eventView.findViewById(R.id.txtSub)
        txtMain = eventView.findViewById(R.id.txtMain)
        txtTime = eventView.findViewById(R.id.txtTime)
        txtEvent = eventView.findViewById(R.id.txtEvent)
        txtGoing = eventView.findViewById(R.id.txtGoing)
        txtPeople = eventView.findViewById(R.id.txtPeople)
        txtDetail = eventView.findViewById(R.id.txtDetail)
        txtLocation = eventView.findViewById(R.id.txtLocation)
        txtAnotherTime = eventView.findViewById(R.id.txtAnotherTime)
        goingView = eventView.findViewById(R.id.goingView)
        imgPicture = eventView.findViewById(R.id.imgPicture)
        overlayView = eventView.findViewById(R.id.overlayView)
        wvContent = eventView.findViewById(R.id.wvContentView)

        dlgGoingActions = BottomSheetDialog(itemView.context, R.style.WmBottomSheetDialogTheme)
        dlgGoingActions.setContentView(R.layout.event_rsvp_menu_layout)

        txtPeople.setOnClickListener {
            // Uses the currently bound model; if none is bound yet, the click is ignored.
            val itemId = model?.feed?.id ?: return@setOnClickListener
            GoingEventActivity.startActivity(itemView.context, itemId)
        }

        goingView.setOnClickListener {
            // The sheet opens only for items that carry event details.
            model?.feed?.eventDetails ?: return@setOnClickListener
            dlgGoingActions.show()
        }

        // txtDetail is the description view used in list mode, so its touches go through the
        // listener from FeedHelper.
        txtDetail.setOnTouchListener(FeedHelper.customTouchForSpan())

        // findViewById on the dialog can return null, so a layout without one of these buttons
        // leaves that action unwired.
        dlgGoingActions.findViewById<View>(R.id.btnCancel)?.setOnClickListener { dlgGoingActions.dismiss() }
        dlgGoingActions.findViewById<View>(R.id.btnGoingItem)?.setOnClickListener {
            val itemEvent = model?.feed ?: return@setOnClickListener
            // Picking the answer the user already has only closes the sheet, so no repeated action
            // is started.
            if (SocialItemHelper.eventAttending(itemEvent.eventDetails?.isLoggedInUserAttending)) {
                dlgGoingActions.dismiss()
                return@setOnClickListener
            }
            // The sheet is dismissed right after start(), without waiting for any result.
            GoingEventAction(itemEvent.groupId, itemEvent.id, GoingEventAction.GoingType.Attending).start()
            dlgGoingActions.dismiss()
        }
        dlgGoingActions.findViewById<View>(R.id.btnNotGoingItem)?.setOnClickListener {
            val itemEvent = model?.feed ?: return@setOnClickListener
            if (SocialItemHelper.eventNotAttending(itemEvent.eventDetails?.isLoggedInUserAttending)) {
                dlgGoingActions.dismiss()
                return@setOnClickListener
            }
            // Same flow as the going button, with NotAttending.
            GoingEventAction(itemEvent.groupId, itemEvent.id, GoingEventAction.GoingType.NotAttending).start()
            dlgGoingActions.dismiss()
        }
    }

    /**
     * Holders are recycled, so every view that varies between items is set on each bind, including
     * clearing the picture.
     */
    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val item = model.feed
        val res = itemView.resources
        val endDate = item.eventDetails?.ends
        val date = item.eventDetails?.starts

        // Both flags come from the same attendance value. If neither is true, the user has not
        // answered, and the button shows the question text with the active background.
        val isGoing = SocialItemHelper.eventAttending(item.eventDetails?.isLoggedInUserAttending)
        val isNotGoing = SocialItemHelper.eventNotAttending(item.eventDetails?.isLoggedInUserAttending)

        // Kept as a var because detail mode recomputes it from the generated HTML.
        var hasDetail = !StringHelper.isEmpty(item.eventDetails?.description)

        txtLocation.text = item.eventDetails?.location
        txtSub.text = DateTimeHelper.getMonthAndYear(date)
        txtMain.text = DateTimeHelper.getNumberDay(date).toString()

        // A missing count is treated as 0 before StringHelper picks between the singular and
        // plural phrase.
        val peopleText = StringHelper.getNumberPluralText(item.eventDetails?.attendeesCount ?: 0,
                "person is going", "people are going")

        txtPeople.text = peopleText

        //Event name
        val eventName = SpannableStringBuilder(item.eventDetails?.title)
        // Highlights the current search text inside the title using searchColor.
        ShareHelper.buildSearchSpan(eventName, model.search, searchColor)
        txtEvent.text = eventName

        //Going/Not going button
        if (isGoing) {
            val strGoing = res.getString(R.string.going)
            bindGoing(strGoing, R.drawable.bg_btn_disable)
        } else if (isNotGoing) {
            val strGoing = res.getString(R.string.not_going)
            bindGoing(strGoing, R.drawable.bg_btn_disable)
        } else {
            val strGoing = res.getString(R.string.going_question)
            bindGoing(strGoing, R.drawable.task_upload_document_btn_bg)
        }

        //time
        val startDateWithoutTime = DateTimeHelper.getDateWithoutTime(date)
        val endDateWithoutTime = DateTimeHelper.getDateWithoutTime(endDate)
        // Times are stripped before comparing. An event from 09:00 to 17:00 on one day counts as
        // single-day: getOneDayString fills one line and txtAnotherTime is hidden. An event ending
        // on a later day shows the start followed by a dash, with the end on the second line.
        val dateCompare = DateTimeHelper.compareDate(startDateWithoutTime, endDateWithoutTime)
        if (dateCompare == 0) {
            txtAnotherTime.visibility = View.GONE

            val eventDate = DateTimeHelper.getOneDayString(date, endDate)
            txtTime.text = eventDate
        } else {
            val eventDate = "${DateTimeHelper.getEventDateString(date)} ―"
            txtTime.text = eventDate
            txtAnotherTime.visibility = View.VISIBLE
            txtAnotherTime.text = DateTimeHelper.getEventDateString(endDate)
        }

        // Cleared first so a recycled holder never keeps the previous item's picture while a new
        // one loads or when there is none.
        imgPicture.setImageDrawable(null)
        if (!StringHelper.isEmpty(item.eventDetails?.pictureId)) {
            // With a picture, the overlay uses the overlay color; without one, it is filled with
            // the primary color instead.
            overlayView.setBackgroundColor(res.getColor(R.color.color_overlay))
            ImageHelper.loadImageFromApi(imgPicture, WebApiUrl.getResourceUrl(item.eventDetails?.pictureId), null)
        } else {
            overlayView.setBackgroundColor(res.getColor(R.color.colorPrimary))
        }

        // Detail mode renders the description as HTML in the WebView. List mode strips the tags
        // into txtDetail and ellipsizes it with a read-more action that opens the item's comment
        // list.
        if(showDetail) {
            val description = if (hasDetail) SocialItemUIHelper.createMentionHtml(item.eventDetails?.description, "mobile.performClick") else ""
            // Recomputed so that an empty HTML result also hides the WebView.
            hasDetail = !StringHelper.isEmpty(description)
            // The description is wrapped in the announcement template and loaded with a base URL
            // for resolving relative references.
            wvContent.loadDataWithBaseURL("https://app.example/", UIHelper.getCompanyAnnouncementTemplate(description), "text/html", "UTF-8", "")
            wvContent.visibility = if(hasDetail) View.VISIBLE else View.GONE
        }else {
            val description = if (hasDetail) HtmlHelper.removeHtmlTags(item.eventDetails?.description) else null
            txtDetail.text = description
            FeedHelper.ellipsizeText(txtDetail, itemView.resources.getString(R.string.readmore)) {
                // Reads the model when clicked, not the item from this bind.
                CommentListActivity.startActivity(itemView.context, null, this@CompanyEventViewHolder.model?.feed?.id)
            }
        }

        // The inherited text view is always hidden and at most one description view shows. The
        // answer button appears only while the end date is in the future; a missing end date hides
        // it.
        ShareHelper.visibleView(txtText, false)
        ShareHelper.visibleView(wvContent, showDetail && hasDetail)
        ShareHelper.visibleView(txtDetail, !showDetail && hasDetail)
        ShareHelper.visibleView(goingView, endDate?.after(Date()) ?: false)
    }

    /**
     * Text and background are set together, so going and not going share the disabled look.
     */
    private fun bindGoing(text: String, bg: Int) {
        txtGoing.text = text
        goingView.setBackgroundResource(bg)
    }

    /**
     * Event posts show no sub text.
     */
    override fun createSubText(model: FeedUIModel): CharSequence {
        return ""
    }

    /**
     * func.name supplies the author text from FeedHelper.employeeText, wired to employeeClick.
     * LocalizeHelper combines it with the name_post_an_event string into sourceName, which is
     * returned.
     */
    override fun employeeText(model: FeedUIModel): CharSequence {
        val func = LocalizeFunc()
        val sourceName = SpannableStringBuilder()
        val strName = ShareHelper.getString(itemView, R.string.name_post_an_event)

        func.name = IFunction1 {
            FeedHelper.employeeText(itemView.context, model.author, employeeClick)
        }
        LocalizeHelper.localize(strName, sourceName, func)

        return sourceName
    }
}
