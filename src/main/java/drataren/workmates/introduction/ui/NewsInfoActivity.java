/*
 * Shows either one news article or a fixed about page in a WebView, chosen by whether the "$newId"
 * extra is empty. For news, the article is looked up by id in the introduction store's news list
 * and rendered through the article template with its posting date. Its link is kept for the
 * header's share button. The static startActivity helper writes the same extra key that
 * onCreateContentView reads.
 */
package drataren.workmates.introduction.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.introduction.model.NewsModel;
import drataren.workmates.introduction.store.IntroductionStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.functions.Action0;

public class NewsInfoActivity extends ProcessActivity
{

	private WebView _wvPrivacy;
	private BackHeaderView _headerView;
	private LoadingIndicator _indLoading;
	/**
	 * A null or empty id selects the about page instead of a news article.
	 */
	private String _newsId;
	/**
	 * Stays null on the about page or when no news model matches the id, which turns the share
	 * action into a no-op.
	 */
	private String _shareLink;

	@Override
	protected void attachedLifeCycle(DatabindLifeCycle lifecycle) {
		super.attachedLifeCycle(lifecycle);

		lifecycle.addOnResume(new Action0() {
			@Override
			public void call() {
			}
		});
	}

	@Override
	protected void onCreateContentView(Bundle savedInstanceState)
	{
		super.onCreateContentView(savedInstanceState);

		setContentView(R.layout.activity_web_info);

		// The key must match the one written in startActivity, or every launch falls back to the
		// about page.
		_newsId = getIntent().getStringExtra("$newId");
		final boolean isNewsView = StringHelper.isEmpty(_newsId) == false;

		_wvPrivacy = (WebView) findViewById(R.id.wvPrivacy);
		_indLoading = (LoadingIndicator) findViewById(R.id.indLoading);

		_headerView = (BackHeaderView) findViewById(R.id.headerView);

		_headerView.setTitle(isNewsView ? "News Details" : "About Contoso");

		// The share icon appears only in the news view.
		if(isNewsView){
			_headerView.showAdd(true);
			_headerView.setAddIcon(R.drawable.ic_share);
		}

		_indLoading.hideIndicator();
		_wvPrivacy.setBackgroundColor(getResources().getColor(R.color.background_sub_color));

		if(!isNewsView){
			String htmltitle = "<h1>A Name You Can Trust</h1>";
			String htmlBody1 = "<p>Contoso entered the North American forklift market over 50 years ago and has manufactured over 700,000 forklifts on U.S. soil. Contoso has been the top selling forklift brand in the U.S. since 2002. Contoso forklifts, based in Springfield, is a full-service manufacturer and distributor of high-quality forklifts, reach trucks, order pickers, pallet jacks, container handlers, scissor lifts, tow tractors, AGVs, and other automated material handling solutions. Built on a reputation of excellence, Contoso remains popular due to its quality, durability, reliability and overall value (QDRV). Contoso’s world-renowned Contoso Production System (CPS) results in expertly engineered material handling equipment built on years of manufacturing insight and is the hallmark of all Contoso forklift manufacturing facilities.<p>";
			String htmlLink = "<p>" + String.format("Have we aroused your interest? Visit us at: <a href=\"%s\">%s</a></p>", "https://www.contoso.example", "https://www.contoso.example");
			String htmlBody = UIHelper.getArticleTemplate(htmltitle, htmlBody1, htmlLink);

			WebRequestHelper.loadDataToWebView(_wvPrivacy, htmlBody);
		} else {
			IntroductionStore store = IntroductionStore.instance();

			// A missing store or news list leaves selectedModel null, so nothing is loaded.
			List<NewsModel> models = store == null ? null : store.getNewsModel();
			NewsModel selectedModel = null;

			if(models != null){
				// The first model whose id matches is taken and the loop stops there.
				for(NewsModel model : models){
					if(StringHelper.equals(model.id, _newsId)){
						selectedModel = model;
						break;
					}
				}
			}

			// When no model matches, the WebView shows only its background color.
			if(selectedModel != null){
				_shareLink = selectedModel.link;

				// The date is formatted as an abbreviated month, a two-digit day and a year, then
				// upper-cased. This line is passed as the template's title part, and no link part
				// is given.
				String htmlBody = ("<p style=\"color:" + UIHelper.getTextColor() + ";\">POSTED ON " + DateTimeHelper.format(selectedModel.date, "MMM dd, yyyy").toUpperCase() + "</p>");
				htmlBody = UIHelper.getArticleTemplate(htmlBody, selectedModel.content, null);

				WebRequestHelper.loadDataToWebView(_wvPrivacy, htmlBody);
			}
		}

		_headerView.setBackAction(new Action0() {
			@Override
			public void call() {
				NewsInfoActivity.this.finish();
			}
		});

		// This action is set on the about page too, but the empty check on _shareLink means it
		// shares only when a news link was found.
		_headerView.setAddAction(new Action0() {
			@Override
			public void call() {
				if(StringHelper.isEmpty(_shareLink) == false){
					ShareHelper.share(NewsInfoActivity.this, _shareLink, null);
				}
			}
		});
	}

	/**
	 * Callers should open this screen through this helper so the id travels under the expected
	 * extra key. A null newsId opens the about page.
	 */
	public static void startActivity(Context context, String newsId) {
		Intent intent = new Intent(context, NewsInfoActivity.class);
		intent.putExtra("$newId", newsId);
		context.startActivity(intent);
	}
}
