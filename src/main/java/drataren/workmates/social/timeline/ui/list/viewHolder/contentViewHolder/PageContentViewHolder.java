/*
 * Renders a page-type post: a cover image, a search-highlighted title, and a body shown as HTML in
 * a WebView with its attachments, or as processed plain text, depending on isShowContent. init
 * inflates page_view, enables JavaScript and registers an object named mobile whose performClick
 * opens a person's detail screen; the mention markup built in onBindData calls
 * mobile.performClick, which links the two. Flags computed at the start of onBindData decide at
 * the end which parts are visible.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.HtmlHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.ui.widget.AttachmentsListView;

import rx.functions.Action1;

public class PageContentViewHolder<T extends TextSocialItem> extends ContentViewHolderBase<T> {

    /**
     * Supplied only through setEmployeeAction and passed to processContent in plain-text mode.
     */
    private Action1<People> employeeAction;
    private TextView _txtContent, _txtTitle;
    private AttachmentsListView _attachmentListView;
    private View _separatorView;
    private ViewGroup _attachmentView;
    private ImageView _imgCover;
    private int _searchColor;
    private SocialItemUIModel<T> model;
    private WebView _wvContent;

    public PageContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Override
    public void init(final ViewGroup searchView) {
        super.init(searchView);

        final View root = LayoutInflater.from(context).inflate(R.layout.page_view, searchView, false);
        _imgCover = root.findViewById(R.id.imgCover);
        _txtTitle = root.findViewById(R.id.txtTitle);
        _txtContent = root.findViewById(R.id.txtContent);

        _wvContent = root.findViewById(R.id.wvContentView);
        _separatorView = root.findViewById(R.id.separatorView);
        _attachmentView =  root.findViewById(R.id.attachmentView);
        _attachmentListView = root.findViewById(R.id.attachmentListView);
        _attachmentListView.removePadding();


        _wvContent.getSettings().setJavaScriptEnabled(true);

        // Receives mention taps from the page: createMentionHtml is given "mobile.performClick",
        // so each tapped mention calls this method and its string is passed to
        // PeopleDetailActivity.
        _wvContent.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void performClick(String string) {
                PeopleDetailActivity.startActivity(_wvContent.getContext(), string);
            }
        }, "mobile");

        _wvContent.setBackgroundColor(context.getResources().getColor(R.color.background_sub_color));

        _searchColor = searchView.getResources().getColor(R.color.text_search_bg_color);
        ShareHelper.INSTANCE.webViewClickURL(context, _wvContent);
        searchView.addView(root);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> uiData) {
        model = uiData;

        // Computed from the raw item; in HTML mode hasContent is recomputed from the generated
        // markup.
        boolean hasTitle = !StringHelper.isEmpty(model.socialItem.title);
        boolean hasContent = !StringHelper.isEmpty(model.socialItem.content);
        boolean hasCover = !StringHelper.isEmpty(model.socialItem.coverImageId);
        boolean hasAttachment = !CollectionHelper.isEmpty(model.socialItem.attachments);


        createTitleText(_txtTitle, model.socialItem.title, uiData.search);

        // Cleared so a reused row shows no stale cover; the cover URL includes the item's crop
        // parameters.
        _imgCover.setImageDrawable(null);
        if (hasCover) {
            ImageHelper.loadImageFromApi(_imgCover, WebApiUrl.getCropResourceUrl(model.socialItem.coverImageId, model.socialItem.coverResourceCropParametersCsv), null);
        }

        if (isShowContent) {
            String originalHtml = "";
            if (hasContent) {
                originalHtml = SocialItemUIHelper.createMentionHtml(model.socialItem.content, "mobile.performClick");
            }

            originalHtml = ShareHelper.INSTANCE.addLinkToHtml(originalHtml);
            // Recomputed here so the WebView and _txtContent visibility follow the HTML actually
            // loaded.
            hasContent = !StringHelper.isEmpty(originalHtml);

            // Clears text that a plain-mode bind may have left in this reused row.
            _txtContent.setText(null);
            //reset default
            _txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            _wvContent.loadDataWithBaseURL("", UIHelper.getCompanyAnnouncementTemplate(originalHtml), "text/html", "UTF-8", "");

            // Attachments are bound only in HTML mode, the only mode in which their container is
            // shown.
            if (hasAttachment) {
                _attachmentListView.bindData(model.socialItem.attachments, true, model.socialItem.createdOn, model.search);
            }

            _wvContent.setVisibility(hasContent ? View.VISIBLE : View.GONE);
            _separatorView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
            // The separator ends up visible only when the post has both content and a title.
            _separatorView.setVisibility(hasContent && hasTitle ? View.VISIBLE : View.GONE);

        } else {
            // In plain mode, the tags are stripped before search highlighting and person handling
            // are applied.
            String description = null;
            if (hasContent) {
                description = HtmlHelper.removeHtmlTags(model.socialItem.content);
            }

            _txtContent.setText(description);
            SocialItemHelper.processContent(_txtContent, model.socialItem, description, model.search, _searchColor, employeeAction);
        }

        ShareHelper.INSTANCE.visibleView(_txtTitle, hasTitle);
        ShareHelper.INSTANCE.visibleView(_txtContent, hasContent);
        ShareHelper.INSTANCE.visibleView(_imgCover, hasCover);
        // Equal to isShowContent && hasAttachment.
        ShareHelper.INSTANCE.visibleView(_attachmentView, !(!isShowContent|| !hasAttachment));
    }

    /**
     * Empty text clears the view; otherwise search matches are highlighted with _searchColor. It
     * is protected, so subclasses can reuse it.
     */
    protected void createTitleText(TextView view, String text, String search) {
        if (StringHelper.isEmpty(text)) {
            view.setText(null);
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        SocialItemUIHelper.processSearch(builder, search, _searchColor);
        view.setText(builder);
    }

    public void setEmployeeAction(Action1<People> employeeAction) {
        this.employeeAction = employeeAction;
    }


}
