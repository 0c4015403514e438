/*
 * Shows an announcement, advocacy or mandatory-read feed post in a card built on TextViewHolder.
 * The constructor inflates the announcement layout into the inherited footer. Only when showDetail
 * is true does it also build a WebView for the HTML body and inflate the acknowledge and signature
 * section; otherwise those nullable views stay null. bindData picks colours and labels from
 * whether the post is mandatory and acknowledged. In list mode it shows the body as plain text
 * with clickable mention spans; in detail mode it loads the body as HTML, whose mention links
 * reach a JavaScript bridge named "mobile" that opens the person's profile.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IAction0
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.view.SignatureView
import drataren.workmates.shared.utilities.HtmlHelper
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.business.SocialItemUIHelper
import drataren.workmates.social.ui.SignatureActivity

/**
 * Reuses the base card's announceView, imgAnnouncement, txtAnnouncement, txtText and shareView,
 * and adds the announcement views to footerView.
 */
class AnnouncementViewHolder(itemView: View, extra: ExtraFeedHolder, showDetail: Boolean) : TextViewHolder(itemView, extra, showDetail) {
    private val imgCover: RatioImageView
    private val txtTitle: TextView
    private val imgScroll: ImageView
    private val txtDetail: TextView
    private val txtContent: TextView
    private val contentView: ViewGroup
    private val txtMandatory: TextView

    private val separatorView: View
    private val acknowledgeView: ViewGroup

    /**
     * This field and every nullable view below are created only in detail mode, so they are
     * reached with ?. and are null in list mode.
     */
    private var wvView: WebView? = null

    private var txtConfirm: TextView? = null
    private var txtSignature: TextView? = null
    private var imgSignature: ImageView? = null
    private var signatureView: SignatureView? = null
    private var confirmSignView: View? = null
    private var txtSignatureTime: TextView? = null
    private var txtUserSignature: TextView? = null
    private var txtAcknowledgeTime: TextView? = null

    private var acknowledgeInfoView: ViewGroup? = null
    private var signatureContentView: ViewGroup? = null

    /**
     * Runs when imgScroll is tapped; if setScrollAction was never called, the tap does nothing.
     */
    private var scrollAction: IAction0? = null

    fun setScrollAction(action: IAction0) {
        scrollAction = action
    }

    init {
        val context = itemView.context

        // The inflated root is added at index 0, so it comes before anything the footer already
        // holds; the detail layout later goes after it.
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_feed_announce, footerView, false)
        footerView.addView(contentView, 0)

        imgCover = contentView.findViewById(R.id.imgCover)
        txtTitle = contentView.findViewById(R.id.txtTitle)
        imgScroll = contentView.findViewById(R.id.imgScroll)
        txtDetail = contentView.findViewById(R.id.txtDetail)
        txtContent = contentView.findViewById(R.id.txtContent)
        // The local contentView is the inflated root, while this field is the inner group with id
        // contentView; the WebView and the background reset in bindData use the field.
        this.contentView = contentView.findViewById(R.id.contentView)
        txtMandatory = contentView.findViewById(R.id.txtMandatory)
        separatorView = contentView.findViewById(R.id.separatorView)
        acknowledgeView = contentView.findViewById(R.id.acknowledgeView)

        if (showDetail) {
            // Gives the WebView 16dp left and right margins and full width, with height following
            // its content.
            val paddingPx = UIHelper.convertDpToPx(context.resources, 16)
            val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(paddingPx, 0, paddingPx, 0)

            wvView = WebView(itemView.context).apply { this.layoutParams = layoutParams }

            wvView?.isVerticalScrollBarEnabled = false
            wvView?.isHorizontalScrollBarEnabled = false
            // Keeps the WebView at least 100dp tall whatever the HTML measures.
            wvView?.minimumHeight = UIHelper.convertDpToPx(context.resources, 100)
            wvView?.setBackgroundColor(ShareHelper.getColor(context, R.color.background_sub_color))

            // The WebView goes into the same inner group as txtContent, which is hidden in detail
            // mode.
            wvView?.let { this.contentView.addView(it) }

            // JavaScript must be on for page links to reach the bridge object added below.
            wvView?.settings?.javaScriptEnabled = true
            // Mention links in the announcement HTML call back into this bridge
            wvView?.addJavascriptInterface(object : Any() {
                // @JavascriptInterface exposes only this method to page scripts; the employee id
                // string from the page is passed straight to the profile screen.
                @Suppress("unused")
                @JavascriptInterface
                fun performClick(employeeId: String) {
                    PeopleDetailActivity.startActivity(context, employeeId)
                }
            }, "mobile")

            // Holds the confirm button, signature entry and acknowledge info shown under the HTML
            // body.
            val detailContentView = LayoutInflater.from(itemView.context).inflate(R.layout.view_feed_announce_detail, footerView, false)
            footerView.addView(detailContentView)

            txtConfirm = detailContentView.findViewById(R.id.txtConfirm)
            txtSignature = detailContentView.findViewById(R.id.txtSignature)
            imgSignature = detailContentView.findViewById(R.id.imgSignature)
            signatureView = detailContentView.findViewById(R.id.signatureView)
            confirmSignView = detailContentView.findViewById(R.id.confirmSignView)
            txtSignatureTime = detailContentView.findViewById(R.id.txtSignatureTime)
            txtUserSignature = detailContentView.findViewById(R.id.txtUserSignature)
            txtAcknowledgeTime = detailContentView.findViewById(R.id.txtAcknowledgeTime)
            acknowledgeInfoView = detailContentView.findViewById(R.id.acknowledgeInfoView)
            signatureContentView = detailContentView.findViewById(R.id.signatureContentView)

            txtConfirm?.setOnClickListener {
                // The model is read when the click happens, so this listener, set once, acts on
                // whatever feed is bound at that moment; with no model or no id the click is
                // ignored.
                val feedId = model?.feed?.id ?: return@setOnClickListener
                SocialItemHelper.confirmMandatory(context, feedId, null, null)
            }

            // Opens the signature screen for the bound feed instead of confirming directly;
            // bindData shows this only when a signature is required and none exists yet.
            confirmSignView?.setOnClickListener {
                val feedId = model?.feed?.id ?: return@setOnClickListener
                SignatureActivity.startActivity(context, feedId)
            }
        }

        imgCover.setScaleWidth(0.667f)

        txtDetail.setOnClickListener { viewDetail() }
        imgScroll.setOnClickListener { scrollAction?.call() }
        txtContent.setOnTouchListener(FeedHelper.customTouchForSpan())
    }

    /**
     * Runs on every bind of a recycled holder, so every view whose look depends on the post is set
     * again here, not only changed ones.
     */
    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val isCurrentAudience = model.feed.isCurrentEmployeeAudience
        val isShowTitle = !StringHelper.isEmpty(model.feed.title)
        val isShowContent = !StringHelper.isEmpty(model.feed.content)
        val isShowCover = !StringHelper.isEmpty(model.feed.coverImageId)
        val isMandatory = model.feed.contentType == ContentType.MandatoryReadPost
        val isAdvocacy = model.feed.contentType == ContentType.AdvocacyPost
        // A post that is not mandatory counts as acknowledged, so only an unacknowledged mandatory
        // post takes the mandatory styling.
        val isAcknowledged = !isMandatory || model.feed.isAcknowledged

        val buttonColor: Int
        val backgroundResource: Int
        val buttonBgResourceId: Int
        // Example: an AdvocacyPost gets advocacy_color and advocacy_bg; a plain announcement gets
        // blue_color and announcement_bg; a mandatory post not yet acknowledged gets
        // mandatory_color whatever its other flags.
        if (isAcknowledged) {
            buttonColor = if (isAdvocacy) R.color.advocacy_color else R.color.blue_color
            backgroundResource = if (isAdvocacy) R.drawable.advocacy_bg else R.drawable.announcement_bg
            buttonBgResourceId = if (isAdvocacy) R.drawable.button_border_advocacy_bg else R.drawable.button_border_announcement_bg
        } else {
            buttonColor = R.color.mandatory_color
            backgroundResource = R.drawable.mandatory_bg
            buttonBgResourceId = R.drawable.button_border_mandatory_bg
        }

        // The badge is styled for both states but shown only for mandatory posts, so for other
        // posts this blue, check-marked styling stays hidden.
        val mandatoryBackgroundResource: Int
        val mandatoryBackgroundIcon: Int
        if (isAcknowledged) {
            mandatoryBackgroundResource = R.drawable.mandatory_blue
            mandatoryBackgroundIcon = R.drawable.check
        } else {
            mandatoryBackgroundResource = R.drawable.mandatory_orange
            mandatoryBackgroundIcon = R.drawable.ic_contact_eye
        }

        // Assigned only in list mode, from the post's content with HTML removed.
        var contentStr: String? = null

        txtDetail.setBackgroundResource(buttonBgResourceId)
        announceView.setBackgroundResource(backgroundResource)
        txtMandatory.setBackgroundResource(mandatoryBackgroundResource)
        txtTitle.text = createTitleText(model.feed.title, model.search)
        txtDetail.text = if (isAcknowledged) "View Details" else "Read Now"
        txtDetail.setTextColor(ShareHelper.getColor(itemView.context, buttonColor))
        txtMandatory.text = if (isAcknowledged) "Acknowledged" else "Mandatory Read"
        txtMandatory.setCompoundDrawablesWithIntrinsicBounds(mandatoryBackgroundIcon, 0, 0, 0)

        imgAnnouncement.setImageResource(if (isAdvocacy) R.drawable.ic_advocacy else R.drawable.ic_announcement)
        txtAnnouncement.text = itemView.resources.getString(if (isAdvocacy) R.string.employee_advocacy else R.string.announcement)

        if (isShowCover) {
            // Clears the previous item's image before requesting the cropped cover for this post.
            imgCover.setImageDrawable(null)
            ImageHelper.loadImageFromApi(imgCover, WebApiUrl.getCropResourceUrl(model.feed.coverImageId, model.feed.coverResourceCropParametersCsv), null)
        } else {
            // The placeholder is set, but imgCover is hidden further down whenever there is no
            // cover id.
            imgCover.setImageResource(R.drawable.announcement_cover)
        }
        if (!showDetail) {
            if (isShowContent) {
                // The tags are removed so the mention markers can be found in plain text and spans
                // built over it.
                contentStr = HtmlHelper.removeHtmlTags(model.feed.content)
            }
            val mentions = FeedHelper.extractMentions(contentStr)
            val modelMentions = model.feed.mentions
            // Copies each mention's employee from the model by matching employeeId; if ids repeat,
            // the last match wins, and a mention with no match keeps its employee unset.
            if (mentions != null && modelMentions != null) {
                for (mention in mentions) {
                    for (modelMention in modelMentions) {
                        if (mention.employeeId == modelMention.employeeId) {
                            mention.employee = modelMention.employee
                        }
                    }
                }
            }
            // The spans highlight the search text in searchColor and send mention taps to the
            // inherited employeeClick.
            txtContent.text = FeedHelper.buildContentSpan(itemView.context, mentions, contentStr, model.search, searchColor, employeeClick)
        } else {
            val isSignatureRequired = model.feed.isSignatureRequired
            val hasSignature = !StringHelper.isEmpty(model.feed.signature)
            // An empty string when there is no content, which also hides the separator below.
            val htmlContent = if (isShowContent) SocialItemUIHelper.createMentionHtml(model.feed.content, "mobile.performClick") else ""

            // txtContent is hidden in detail mode, and clearing it and the group background drops
            // anything left from an earlier bind.
            txtContent.text = null
            contentView.background = null

            // The signature must be added before hasSign() is read two lines down, because that
            // check depends on what was just added.
            signatureView?.addSignature(model.feed.signature)

            // Wraps the body in the announcement template and loads it with a fixed base URL,
            // which relative links and resources in the page resolve against.
            wvView?.loadDataWithBaseURL("https://corehr.example/", UIHelper.getCompanyAnnouncementTemplate(htmlContent), "text/html", "UTF-8", "")

            val hasSign = signatureView?.hasSign() == true
            txtSignature?.text = if (hasSign) model.feed.signature else contentStr

            ShareHelper.visibleView(wvView, isShowContent)
            ShareHelper.visibleView(txtSignature, hasSign)
            ShareHelper.visibleView(txtAcknowledgeTime, isSignatureRequired)
            ShareHelper.visibleView(separatorView, isShowTitle && !StringHelper.isEmpty(htmlContent))
            // Example: a mandatory, unacknowledged post that needs a signature, has none yet and
            // targets the current employee shows confirmSignView and hides txtConfirm; once it is
            // signed and acknowledged, signatureContentView shows instead.
            ShareHelper.visibleView(txtConfirm, !isAcknowledged && !isSignatureRequired && isCurrentAudience)
            ShareHelper.visibleView(confirmSignView, isSignatureRequired && !hasSignature && isCurrentAudience)
            ShareHelper.visibleView(signatureContentView, isSignatureRequired && hasSignature && isAcknowledged)
        }

        // The base card's text view is always hidden; the body is shown through txtContent or the
        // WebView instead.
        ShareHelper.visibleView(txtText, false)
        ShareHelper.visibleView(announceView, true)
        ShareHelper.visibleView(txtTitle, isShowTitle)
        ShareHelper.visibleView(shareView, isAdvocacy)
        ShareHelper.visibleView(txtDetail, !showDetail)
        ShareHelper.visibleView(imgCover, isShowCover)
        ShareHelper.visibleView(txtMandatory, isMandatory)
        ShareHelper.visibleView(txtContent, !showDetail && isShowContent)
        // Shown only in detail mode, for an unacknowledged mandatory post whose audience includes
        // the current employee.
        ShareHelper.visibleView(acknowledgeView, showDetail && !isAcknowledged && isCurrentAudience)
    }

    /**
     * Returns an empty string, so the card shows no sub text.
     */
    override fun createSubText(model: FeedUIModel): CharSequence {
        return ""
    }

    /**
     * Returns null for an empty title, otherwise a spannable copy with searchText highlighted in
     * place.
     */
    private fun createTitleText(value: String?, searchText: String?): CharSequence? {
        return if (StringHelper.isEmpty(value)) {
            null
        } else {
            val text = SpannableStringBuilder(value)
            ShareHelper.buildSearchSpan(text, searchText, searchColor)
            text
        }
    }
}
