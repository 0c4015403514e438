/*
 * Builds the announcement card inside a timeline item and redraws it for each bound post. init
 * inflates announcement_view, caches its child views, wires the click listeners and registers a
 * JavaScript bridge on the WebView. onBindData derives flags from the post and sets texts, colors
 * and visibility from them. The inherited isShowContent picks one of two modes. In expanded mode
 * the post HTML goes into the WebView, with attachments, acknowledgement and signature blocks. In
 * collapsed mode tag-stripped plain text goes into _txtContent, with a detail button. The last
 * bound model is kept in a field so the click listeners act on the item currently shown.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.view.RatioImageView;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.view.SignatureView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.HtmlHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.ui.SignatureActivity;
import drataren.workmates.social.ui.widget.AttachmentsListView;

import rx.functions.Action1;

/**
 * T is bounded by TextSocialItem because binding reads its title, content, signature, cover,
 * attachment and acknowledgement fields.
 */
public class AnnouncementContentViewHolder<T extends TextSocialItem> extends ContentViewHolderBase<T> {
    private ViewGroup _parentView, _acknowledgeView, _acknowledgeInfoView, _signatureContentView, _announcementContentView, _attachmentView;
    private TextView _txtTitle, _txtDetail, _txtMandatory, _txtConfirm, _txtAcknowledgeTime, _txtContent, _txtSignature,
            _txtSignatureTime, _txtUserSignature;
    private SignatureView _signatureView;
    private WebView _wvContent;
    private ImageView _imgScroll, _imgSignature;
    private View _separatorView, _confirmSignView;
    private RatioImageView _imgCover;
    private AttachmentsListView _attachmentListView;
    private Action1<People> employeeAction;
    /**
     * Null until the first onBindData, so every listener that reads it checks for null first.
     */
    private SocialItemUIModel<T> model;

    /**
     * Resolved once in init and reused on every bind to highlight search matches in the title and
     * the collapsed text.
     */
    private int _searchColor;

    public AnnouncementContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        // Kept so onBindData can reach Resources without going through the inflated layout.
        _parentView = parent;

        // Inflated with attachToRoot false and added to the parent only after all views and
        // listeners are wired.
        ViewGroup announcementView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.announcement_view, parent, false);

        _imgCover = announcementView.findViewById(R.id.imgCover);
        _imgScroll = announcementView.findViewById(R.id.imgScroll);
        _txtTitle = announcementView.findViewById(R.id.txtTitle);
        _txtDetail = announcementView.findViewById(R.id.txtDetail);
        _txtContent = announcementView.findViewById(R.id.txtContent);
        _txtConfirm = announcementView.findViewById(R.id.txtConfirm);
        _txtMandatory = announcementView.findViewById(R.id.txtMandatory);
        _txtAcknowledgeTime = announcementView.findViewById(R.id.txtAcknowledgeTime);
        _wvContent = announcementView.findViewById(R.id.wvContentView);
        _signatureView = announcementView.findViewById(R.id.signatureView);
        _separatorView = announcementView.findViewById(R.id.separatorView);
        _acknowledgeView = announcementView.findViewById(R.id.acknowledgeView);
        _acknowledgeInfoView = announcementView.findViewById(R.id.acknowledgeInfoView);
        _signatureContentView = announcementView.findViewById(R.id.signatureContentView);
        _announcementContentView = announcementView.findViewById(R.id.announcementContentView);
        _imgSignature = announcementView.findViewById(R.id.imgSignature);
        _txtSignature = announcementView.findViewById(R.id.txtSignature);
        _confirmSignView = announcementView.findViewById(R.id.confirmSignView);
        _txtSignatureTime = announcementView.findViewById(R.id.txtSignatureTime);
        _txtUserSignature = announcementView.findViewById(R.id.txtUserSignature);
        _attachmentView = announcementView.findViewById(R.id.attachmentView);
        _attachmentListView = announcementView.findViewById(R.id.attachmentListView);
        _attachmentListView.removePadding();

        _wvContent.getSettings().setJavaScriptEnabled(true);
        // Registered under the name "mobile" so that mention links built in onBindData with
        // "mobile.performClick" reach performClick, which opens PeopleDetailActivity for the given
        // people id.
        _wvContent.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String peopleId) {
                PeopleDetailActivity.startActivity(_wvContent.getContext(), peopleId);
            }
        }, "mobile");

        _wvContent.setBackgroundColor(context.getResources().getColor(R.color.background_sub_color));

        _imgCover.setScaleWidth(0.667f);

        _imgScroll.setOnClickListener(_onScrollClickListener);
        _txtDetail.setOnClickListener(_onDetailClickListener);
        _txtConfirm.setOnClickListener(_onConfirmClickListener);
        // Opens SignatureActivity for the bound post; does nothing if no model or item has been
        // bound yet.
        _confirmSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null && model.socialItem != null) {
                    SignatureActivity.startActivity(context, model.socialItem.postId);
                }
            }
        });

        parent.addView(announcementView);

        _searchColor = parent.getResources().getColor(R.color.text_search_bg_color);

        // The journal typeface is used for the typed signature only when UIHelper returns one;
        // otherwise the TextView keeps its default font.
        Typeface typeface = UIHelper.getJournalTypeface();
        if (typeface != null) {
            _txtSignature.setTypeface(typeface);
        }


        ShareHelper.INSTANCE.webViewClickURL(context, _wvContent);
    }

    /**
     * Every view is set on each bind, whether shown or hidden, so a recycled holder shows nothing
     * left over from the previous post.
     */
    @Override
    public void onBindData(SocialItemUIModel<T> model) {
        this.model = model;

        Resources resources = _parentView.getResources();

        People people = AuthenticationStore.getUser();

        boolean isSignatureRequired = model.socialItem.isSignatureRequired;
        boolean isInAudience = model.socialItem.isCurrentEmployeeAudience;
        boolean hasTitle = !StringHelper.isEmpty(model.socialItem.title);
        boolean hasContent = !StringHelper.isEmpty(model.socialItem.content);
        boolean hasSignature = !StringHelper.isEmpty(model.socialItem.signature);
        boolean hasCoverImage = !StringHelper.isEmpty(model.socialItem.coverImageId);
        boolean hasAttachments = !CollectionHelper.isEmpty(model.socialItem.attachments);
        boolean isMandatory = model.socialItem.contentType == ContentType.MandatoryReadPost;
        boolean isAdvocacy = model.socialItem.contentType == ContentType.AdvocacyPost;

        // Any post that is not a mandatory read counts as read. A mandatory post counts as read
        // only once acknowledged. For example, an AdvocacyPost with isAcknowledged false still
        // gives isRead true.
        boolean isRead = !isMandatory || model.socialItem.isAcknowledged;
        // acknowledgedOn is converted from UTC to local time before formatting, and the one string
        // feeds both the acknowledge-time and signature-time labels.
        String acknowledgeTime = DateTimeHelper.getFullDateInfo(DateTimeHelper.utcToLocal(model.socialItem.acknowledgedOn));

        createTitleText(_txtTitle, model.socialItem.title, model.search);
        _txtAcknowledgeTime.setText(acknowledgeTime);
        _txtSignatureTime.setText(acknowledgeTime);
        _txtDetail.setText(!isRead ? "Read Now" : "View Details");
        // Advocacy color wins first, then mandatory color for unread posts, then blue. An
        // unacknowledged MandatoryReadPost gets "Read Now" in mandatory color; an AdvocacyPost
        // gets "View Details" in advocacy color.
        _txtDetail.setTextColor(resources.getColor(isAdvocacy ? R.color.advocacy_color : !isRead ? R.color.mandatory_color : R.color.blue_color));
        _txtDetail.setBackgroundResource(isAdvocacy ? R.drawable.button_border_advocacy_bg : !isRead ? R.drawable.button_border_mandatory_bg : R.drawable.button_border_announcement_bg);
        _txtMandatory.setText(isRead ? "Acknowledged" : "Mandatory Read");
        // With no logged-in user the name is cleared, and the image is set from whatever URL
        // PeopleHelper gives for null.
        _txtUserSignature.setText(people != null ? people.getShortName() : null);
        UIHelper.setPeopleImageView(_imgSignature, PeopleHelper.getPeopleImageResourceUrl(people));

        _txtMandatory.setBackgroundResource(isRead ? R.drawable.mandatory_blue : R.drawable.mandatory_orange);
        _txtMandatory.setCompoundDrawablesWithIntrinsicBounds(isRead ? R.drawable.check : R.drawable.ic_contact_eye, 0, 0, 0);

        _txtTitle.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        _imgCover.setVisibility(hasCoverImage ? View.VISIBLE : View.GONE);

        // The detail button shows only in collapsed mode, since expanded mode already shows the
        // full post.
        _txtDetail.setVisibility(isShowContent ? View.GONE : View.VISIBLE);
        _txtMandatory.setVisibility(isMandatory ? View.VISIBLE : View.GONE);
        // Hidden when a signature is required, because the same time string then appears as
        // _txtSignatureTime in the signature block.
        _txtAcknowledgeTime.setVisibility(model.socialItem.isSignatureRequired ? View.GONE : View.VISIBLE);
        _txtContent.setVisibility(!isShowContent && hasContent ? View.VISIBLE : View.GONE);

        _attachmentView.setVisibility(isShowContent && hasAttachments ? View.VISIBLE : View.GONE);
        // Expanded-mode blocks depend on read state, audience and signature. For a required,
        // unsigned, unacknowledged post seen by an audience member, acknowledgeView and
        // confirmSignView show, while _txtConfirm and signatureContentView stay hidden.
        _acknowledgeView.setVisibility(isShowContent && !isRead && isInAudience ? View.VISIBLE : View.GONE);
        _acknowledgeInfoView.setVisibility(isShowContent && isMandatory && isRead ? View.VISIBLE : View.GONE);
        _txtConfirm.setVisibility(isShowContent && !isRead && !model.socialItem.isSignatureRequired && isInAudience ? View.VISIBLE : View.GONE);
        _confirmSignView.setVisibility(isShowContent && model.socialItem.isSignatureRequired && !hasSignature && isInAudience ? View.VISIBLE : View.GONE);
        _signatureContentView.setVisibility(isShowContent && model.socialItem.isSignatureRequired && hasSignature && isRead ? View.VISIBLE : View.GONE);

        // Cleared first so a recycled holder does not keep the previous post's cover while the new
        // one loads.
        _imgCover.setImageDrawable(null);
        if (hasCoverImage) {
            ImageHelper.loadImageFromApi(_imgCover, WebApiUrl.getCropResourceUrl(model.socialItem.coverImageId, model.socialItem.coverResourceCropParametersCsv), null);
        } else {
            _imgCover.setImageResource(R.drawable.announcement_cover);
        }

        if (isShowContent) {
            // html stays empty when there is no content, and that later hides both the WebView and
            // the separator.
            String html = "";
            if (hasContent) {
                // Must match the bridge name registered in init; a mismatch would leave mention
                // clicks in the WebView with nothing to call.
                String onClickFunction = "mobile.performClick";
                String content = SocialItemUIHelper.createMentionHtml(model.socialItem.content, onClickFunction);
                html = ShareHelper.INSTANCE.addLinkToHtml(content);
            }

            boolean hasHtml = !StringHelper.isEmpty(html);

            // Clears text left over from an earlier collapsed bind of this holder.
            _txtContent.setText(null);

            _announcementContentView.setBackground(null);
            // The signature is handed to SignatureView first. If hasSign then reports no drawn
            // signature, the raw signature string is shown as text instead, in the journal
            // typeface when one was found.
            _signatureView.addSignature(model.socialItem.signature);

            _txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            // The HTML is wrapped in the company template and loaded with an empty base URL as
            // UTF-8 text.
            _wvContent.loadDataWithBaseURL("", UIHelper.getCompanyAnnouncementTemplate(html), "text/html", "UTF-8", "");

            boolean hasSign = _signatureView.hasSign();
            _txtSignature.setVisibility(hasSign ? View.GONE : View.VISIBLE);
            _txtSignature.setText(!hasSign ? model.socialItem.signature : null);

            // Attachments are bound only when present; otherwise the attachment block stays
            // hidden.
            if (hasAttachments) {
                _attachmentListView.bindData(model.socialItem.attachments, true, model.socialItem.createdOn, model.search);
            }

            _wvContent.setVisibility(hasHtml ? View.VISIBLE : View.GONE);
            _separatorView.setVisibility(hasHtml ? View.VISIBLE : View.GONE);
            // This second call decides the result: the separator shows only when both HTML content
            // and a title exist.
            _separatorView.setVisibility(hasHtml && hasTitle ? View.VISIBLE : View.GONE);
        } else {
            // In collapsed mode the HTML tags are stripped. SocialItemHelper.processContent then
            // gets the plain text, search term, highlight color and employeeAction for this
            // TextView.
            String content = hasContent ? HtmlHelper.removeHtmlTags(model.socialItem.content) : null;
            _txtContent.setText(content);
            SocialItemHelper.processContent(_txtContent, model.socialItem, content, model.search, _searchColor, employeeAction);
        }
    }

    /**
     * Empty text clears the view. Otherwise the text is wrapped in a SpannableStringBuilder so
     * processSearch can add highlight spans in _searchColor before it is shown.
     */
    protected void createTitleText(TextView textView, String text, String search) {
        if (StringHelper.isEmpty(text)) {
            textView.setText(null);
            return;
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        SocialItemUIHelper.processSearch(spannable, search, _searchColor);

        textView.setText(spannable);
    }

    /**
     * Opens the comment list only for synchronized items; taps on unsynchronized items do nothing.
     * It passes the inherited isExternalSource and showRequest flags along.
     */
    protected View.OnClickListener _onDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (model != null && model.socialItem.isSynchronized()) {
                CommentListActivity.startActivity(v.getContext(), model.socialItem.groupId, model.socialItem.getIdOrTempId(), model.socialItem.isSynchronized(), model.socialItem.isExpanded, false, isExternalSource, model.socialItem.isPending, showRequest);
            }
        }
    };

    /**
     * Marks the bound mandatory post as confirmed through SocialItemHelper, passing only the post
     * id and nulls for the last two arguments.
     */
    protected View.OnClickListener _onConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (model != null && model.socialItem != null) {
                SocialItemHelper.confirmMandatory(context, model.socialItem.postId, null, null);
            }
        }
    };

    /**
     * Calls the inherited scrollAction with 0 when one is set.
     */
    private View.OnClickListener _onScrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (scrollAction != null) {
                scrollAction.call(0);
            }
        }
    };

    /**
     * The action takes effect on the next collapsed-mode bind, where it is passed to
     * processContent.
     */
    public void setEmployeeAction(Action1<People> employeeAction) {
        this.employeeAction = employeeAction;
    }
}
