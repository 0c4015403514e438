/*
 * Stateless helpers for Android screens: they toggle view visibility and enabled state, build bold
 * and search-highlight spans, route tapped links either to the comment screen or to a browser, and
 * pick which empty, offline or loading panels a synced list shows. The paging helpers turn cached
 * entity maps into a page index and a last-changed date for the next sync request.
 * executePostAction ties progress UI, an Rx POST and error parsing into one callback. The only
 * shared state is an immutable compiled pattern, so no call order is required.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.ImageDecoder
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

import drataren.android.framework.database.store.EntityBase
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.StringHelper
import drataren.android.framework.helper.ThreadHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.R
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.kotlin.share.model.FilterModel
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.ui.activity.InappBrowserActivity
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.comment.ui.CommentListActivity

import pl.droidsonroids.gif.GifDrawable

import rx.functions.Action1

object ShareHelper {
    private val HTML_PATTERN = Pattern.compile("<([A-Za-z][A-Za-z0-9]*)\\b[^>]*>(.*?)</\\1>")

    fun visibleView(view: View?, isVisible: Boolean) {
        view?.visibility =
            if (isVisible)
                View.VISIBLE
            else
                View.GONE
    }

    fun enableView(view: View?, enable: Boolean){
        view?.isEnabled = enable
        // Both properties are set on every call, so re-enabling a view restores full opacity after
        // it was dimmed to 0.4.
        view?.alpha = (if (enable) 1f else 0.4f)
    }

    fun invisibleView(view: View?, isVisible: Boolean) {
        view?.visibility =
            if (isVisible)
                View.VISIBLE
            else
                View.INVISIBLE
    }

    fun getString(view: View, resId: Int): String {
        return view.resources.getString(resId)
    }

    fun getColor(context: Context, color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    fun setLoadingText(view: TextView, length: Int) {
        val builder = StringBuilder()
        // The range 1..length is empty for zero or negative lengths, which leaves the text blank;
        // a length of 3 gives three placeholder glyphs.
        for (i in 1..length) {
            builder.append("\u25AC")
        }
        view.setTextColor(getColor(view.context, R.color.line_separate_color))
        view.letterSpacing = 0.0f
        view.text = builder
    }


    /**
     * ImageDecoder only exists from API 28 (P), so older devices fall back to the GifDrawable
     * library for the same resource.
     */
    fun getGifDrawable(resources: Resources, resId: Int): Drawable {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source: ImageDecoder.Source = ImageDecoder.createSource(resources, resId)
            ImageDecoder.decodeDrawable(source)
        } else {
            GifDrawable(resources, resId)
        }
    }

    fun appendBoldSpan(builder: SpannableStringBuilder, value: String?) {
        if (value.isNullOrEmpty()) return

        // The span runs from the old length to the new one, so only the appended text is bold;
        // INCLUSIVE_EXCLUSIVE means text later inserted at its start becomes bold, while text
        // appended after it does not.
        val start = builder.length
        builder.append(value)
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            start,
            builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    fun buildBoldSpan(target: CharSequence?): SpannableStringBuilder {
        // A null target yields an empty builder carrying a zero-length span.
        val sqSpan = SpannableStringBuilder(target ?: "")
        sqSpan.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            sqSpan.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return sqSpan
    }


    fun openInChrome(context: Context, url: String) {
        val packageName = "com.android.chrome"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setPackage(packageName)
        intent.data = Uri.parse(url)
        try {
            context.startActivity(intent)
        } catch (ex: Throwable) {
            //Chrome browser presumably not installed so allow user to choose instead
            intent.setPackage(null)
            context.startActivity(intent)
        }
    }

    fun processURL(context: Context, url: String?, inappLink: Boolean) {
        if (url == null) return
        // Only a URL with exactly one '#' is parsed further; none or several go straight to the
        // browser.
        val hashUrl = url.split("#")
        if (hashUrl.size != 2) {
            if (inappLink) {
                InappBrowserActivity.startActivity(context, url)
            } else {
                openInChrome(context, url)
            }
            return
        }

        val path = hashUrl[1]
        var postId: String? = null
        if (path.startsWith("/Post/") ||
            path.startsWith("/Page/Post/") ||
            path.startsWith("/Workmates/Post/") ||
            path.startsWith("/Announcement/Post/") ||
            path.startsWith("/CompanyEvent/Post/") ||
            path.startsWith("/Workmates/Page/Post/") ||
            path.startsWith("/Workmates/Announcement/Post/") ||
            path.startsWith("/Workmates/CompanyEvent/Post/")) {
            val queryParams = path.split("/")
            postId = queryParams[queryParams.size - 1]
        }
        // Paths without a known prefix keep postId null and open in the in-app browser or Chrome
        // depending on inappLink.
        if (StringHelper.isEmpty(postId)) {
            if (inappLink) {
                InappBrowserActivity.startActivity(context, url)
            } else {
                openInChrome(context, url)
            }
        } else {
            CommentListActivity.startActivity(context, null, postId)
        }
    }

    fun processURL(context: Context, url: String?) {
        // Defaults to the in-app browser for non-post links.
        processURL(context, url, true);
    }

    fun webViewClickURL(context: Context, webView: WebView?) {
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                processURL(context, url)
                // Returning true stops the WebView from loading the link itself, so every click
                // goes through processURL; a null request gives a null url and nothing opens.
                return true
            }
        }
    }

    fun buildSearchSpan(builder: SpannableStringBuilder, key: String?, color: Int) {
        if (StringHelper.isEmpty(key)) return

        // Matching is case-insensitive by searching lowercase copies, but spans are applied to the
        // original builder at the same indices.
        val lowerCaseKey = StringHelper.toLowerCase(key)
        val lowerCaseContent = StringHelper.toLowerCase(builder.toString())

        if (lowerCaseContent.isNullOrEmpty() || lowerCaseKey.isNullOrEmpty()) return

        val keyLen = lowerCaseKey.length
        var loc = lowerCaseContent.indexOf(lowerCaseKey, 0)
        while (loc > -1) {
            builder.setSpan(
                BackgroundColorSpan(color),
                loc,
                loc + keyLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The next search starts after the match, so matches never overlap: content "anna ana"
            // with key "an" highlights [0,2) and [5,7).
            loc = lowerCaseContent.indexOf(lowerCaseKey, loc + keyLen)
        }
    }

    fun isNetworkAvailable(cm: ConnectivityManager?): Boolean {
        // A null manager or no active network gives a null type, and networks other than Wi-Fi or
        // mobile also count as unavailable.
        val type = cm?.activeNetworkInfo?.type
        return (type == TYPE_WIFI || type == TYPE_MOBILE)
    }

    fun updateSyncUI(
        hasData: Boolean,
        hasSynced: Boolean,
        isSearch: Boolean,
        isOnline: Boolean,
        loadingUI: LoadingHolder?,
        recyclerView: View,
        emptyUI: View?,
        emptySearchUI: View?,
        internetUI: View?,
        noInternetUI: View?,
        searchNoInternetUI: View?
    ) {
        // Example: no data, not synced, online, not searching leaves only the loading holder
        // visible; once synced with no data, emptyUI replaces it.
        visibleView(emptySearchUI, !hasData && hasSynced && isSearch)
        visibleView(internetUI, !hasData && !isSearch && !isOnline)
        visibleView(emptyUI, !hasData && hasSynced && !isSearch)
        // The offline panels depend only on isOnline and isSearch, so noInternetUI also shows
        // while offline even when data is displayed.
        visibleView(searchNoInternetUI, !isOnline && isSearch)
        visibleView(noInternetUI, !isOnline && !isSearch)
        visibleView(recyclerView, hasData)
        loadingUI?.setVisible(!hasData && !hasSynced)
        loadingUI?.toggleLoading(!hasData && !hasSynced)
    }

    fun formatNumber(value: Int): String {
        // Grouping follows the default locale, e.g. 1234567 becomes "1,234,567" in an English
        // locale.
        val formatter = DecimalFormat("#,###")
        return formatter.format(value)
    }

    fun addLinkToHtml(originText: String?): String? {
        if (originText == null) return null

        // The HTML is parsed to spans so Linkify can add links for bare URLs, emails and phone
        // numbers, then serialized back to HTML.
        val spanText = SpannableString(Html.fromHtml(originText, Html.FROM_HTML_MODE_LEGACY))
        Linkify.addLinks(spanText, Linkify.ALL)
        return Html.toHtml(spanText, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
    }

    fun searchByWords(source: List<String?>?, value: String?): Boolean {
        // A null or empty source or a null value counts as a match, so nothing is filtered out.
        if (source.isNullOrEmpty() || value == null) return true

        val key = StringHelper.toLowerCase(value)

        // The test is whether the lowercased value contains an item, not the reverse, and items
        // are not lowercased: value "Hello World" matches item "world" but not "World".
        return source.any { item ->
            item?.let { key?.contains(it) } ?: false
        }
    }

    fun getDateString(date: Date?, is24Hour: Boolean): String? {
        if (date == null) return null

        val c = Calendar.getInstance()
        c.time = date

        val hour = c[Calendar.HOUR_OF_DAY]
        val minute = c[Calendar.MINUTE]

        val dateStr = DateHelper.normalFormat(date)
        val timeStr = drataren.workmates.shared.utilities.StringHelper.getTimeText(hour, minute, is24Hour)
        // The 1 and 2 are minimum widths, not argument indexes, so the result is the date and time
        // joined by one space.
        return String.format("%1s %2s", dateStr, timeStr)
    }

    fun calPagIndex(
        syncType: SyncType,
        totalSize: Int,
        pageSize: Int
    ): Int {
        // LATEST always restarts at page 0; otherwise 45 items with page size 20 gives floor(2.25)
        // = 2. A zero page size divides by 0.0, giving Int.MAX_VALUE, or 0 when the total is also
        // 0.
        return if (syncType == SyncType.LATEST) 0 else Math.floor((totalSize / pageSize.toDouble())).toInt()
    }

    fun <T: EntityBase<String>> updateSource(
        source: HashMap<String, T>,
        list: Collection<T>
    ): HashMap<String, T> {
        // Works on a shallow copy so the caller's map is unchanged; entities with a null id are
        // skipped and a repeated id keeps the last one in list.
        val result = HashMap(source)
        for (feed in list) feed.id?.let { result.put(it, feed) }
        return result
    }

    fun <T> calPagingModel(
        type: SyncType,
        pageSize: Int,
        filter: FilterModel,
        sourceData: MapFilterData<T>?,
        calFunc: IFunction1<Map<String, T>, Int>? = null
    ): Pair<Int, Date?>{
        if (sourceData == null) return Pair(0, null)

        var pageIndex = 0
        if (type == SyncType.MORE) {
            // The search map is used only when the filter is searching and its code matches the
            // cached data's code, otherwise the main map.
            val source = when (filter.isSearch && filter.code == sourceData.code) {
                true -> sourceData.search
                false -> sourceData.main
            }

            // calFunc can replace the plain map size as the item count used for paging.
            val size = calFunc?.call(source) ?: source.size
            pageIndex = calPagIndex(type, size, pageSize)
        }

        var lastDate: Date? = null
        // Only CHANGED syncs get a last date, chosen by the same search-or-main rule; LATEST
        // returns (0, null).
        if (type == SyncType.CHANGED)
            lastDate = when (filter.isSearch && filter.code == sourceData.code) {
                true -> sourceData.lastSearchDate
                false -> sourceData.lastDate
            }

        return Pair(pageIndex, lastDate)
    }

    fun <T : EntityBase<String>> toEntityMap(entities: List<T>?): Map<String, T> {
        val result = HashMap<String, T>()

        if (entities.isNullOrEmpty()) return result

        // Same keying rule as updateSource: null ids are dropped and later duplicates overwrite
        // earlier ones.
        for (feed in entities) feed.id?.let { result.put(it, feed) }
        return result
    }

    fun getTotalValue(cost: Long, quantity: Long): Long {
        return cost * quantity
    }

    fun isPlural(quantity: Int): Boolean {
        // Zero counts as plural; only exactly 1 is singular.
        return quantity != 1
    }

    fun executePostAction(context: Context, url: String, data: String, action: Action1<ErrorModel?>) {
        // When the offline check is true the request is skipped and action is never called.
        if (NetworkMessageHelper.isShowOffline()) return
        UIHelper.showWorkingProgress(context);
        ThreadHelper.runBackground {
            // The request subscribes on a new thread and delivers results on the main thread,
            // where the progress is hidden before any callback.
            NetworkHelper.obsPost(url, data)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result: HttpResult<String?> ->
                        UIHelper.hideProgress()
                        when {
                            result.isSuccess -> {
                                action.call(null)
                            }
                            else -> {
                                // A non-success response body is parsed as ErrorModel and passed
                                // to action, while success passes null.
                                val error: ErrorModel? = JsonHelper.deSerialize(ErrorModel::class.java, result.data as String)
                                action.call(error)
                            }
                        }
                    }
                ) {
                    // On a stream error the progress is hidden and a generic snackbar shown, and
                    // action is not invoked.
                    UIHelper.hideProgress()
                    SnackBarMessage.showGenericError()
                }
        }
    }
}
