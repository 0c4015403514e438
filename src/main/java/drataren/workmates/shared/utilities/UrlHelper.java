package drataren.workmates.shared.utilities;

import android.net.Uri;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import drataren.android.network.HttpResult;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.social.models.ArticleDetails;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.FuncN;

public class UrlHelper {
    private static final String HTTP_SCHEME = "http://";
    private static final String HTTPS_SCHEME = "https://";

    public static Observable<Boolean> isSafeUrl(final String url) {
        return NetworkHelper.rxNetwork
                .get(ErrorModel.class, WebApiUrl.getLoadArticleDetailsUrl(autoPrefixScheme(url)), new ErrorModel())
                .map(new Func1<ErrorModel, Boolean>() {
                    @Override
                    public Boolean call(ErrorModel result) {
                        // A null result or a blank error field counts as safe; any error text
                        // marks the URL as not safe.
                        return result == null || StringHelper.isEmpty(result.error);
                    }
                });
    }

    public static Observable<Boolean> isSafeUrls(List<String> urls) {
        List<Observable<Boolean>> urlCheckers = new ArrayList<>();
        for (String url : urls)
            urlCheckers.add(isSafeUrl(url));

        // With no links there is nothing to combine, so this emits a single true and then
        // completes, and callers still get an answer.
        if (urlCheckers.isEmpty())
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                }
            });
        else
            return Observable.combineLatest(urlCheckers, new FuncN<Boolean>() {
                @Override
                public Boolean call(Object... args) {
                    boolean validURLs = true;

                    for (Object valid : args) {
                        // Once one URL is false the result stays false, whatever comes after it.
                        if (validURLs && (Boolean) valid)
                            validURLs = true;
                        else
                            validURLs = false;
                    }

                    return validURLs;
                }
            });
    }

    public static Observable<Boolean> isSafeContent(String post) {
        return isSafeUrls(UrlHelper.extractLinks(post));
    }

    /**
     * generate ArticleDetails from URL follow RX style (ext. rx.Observable.just(2, 3, 4).map(x -> x * x))
     *
     * @param url to parse
     * @return ArticleDetails
     */
    public static Observable<ArticleDetails> generateObsLoadArticleDetails(final String url) {
        return NetworkHelper.rxNetwork
                .get(WebApiUrl.getLoadArticleDetailsUrl(autoPrefixScheme(url)))
                .map(new Func1<HttpResult<String>, ArticleDetails>() {
                    @Override
                    public ArticleDetails call(HttpResult<String> result) {
                        // A success is deserialized into ArticleDetails. A not-found reply gives a
                        // Website placeholder with the prefixed URL and NotComplete, and any other
                        // reply gives null.
                        return result != null && result.isSuccess() ? JsonHelper.deSerialize(ArticleDetails.class, result.data, null)
                                : result != null && result.isNotFound() ? new ArticleDetails(UrlHelper.autoPrefixScheme(url), ArticleDetails.AttachmentType.Website, ArticleDetails.ParseResult.NotComplete) : null;
                    }
                });
    }


    public static String autoPrefixScheme(String url) {
        return !StringHelper.isEmpty(url) && !StringHelper.containsIgnoreCase(url, HTTP_SCHEME) && !StringHelper.containsIgnoreCase(url, HTTPS_SCHEME) && !url.contains("://") ? HTTP_SCHEME + url : url;
    }

    public static List<String> extractLinks(String post) {
        if (StringHelper.isEmpty(post))
            return new ArrayList<>();

        List<String> links = new ArrayList<>();
        // Both the search and the results are lowercased, so any case in paths or query strings is
        // lost.
        Matcher m = Patterns.WEB_URL.matcher(post.toLowerCase());
        while (m.find())
            links.add(m.group().trim().toLowerCase());
        return links;
    }

    public static String getDisplayUrl(String attachmentUrl) {
        if (StringHelper.isEmpty(attachmentUrl))
            return null;

        Uri uri = Uri.parse(Uri.decode(attachmentUrl));
        return uri != null && !StringHelper.isEmpty(uri.getHost()) ? uri.getHost() : attachmentUrl;
    }

    public static boolean equals(String a, String b) {
        return StringHelper.equals(normalizeUrl(a), normalizeUrl(b));
    }

    public static String encodeURL(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return url;
    }

    private static String normalizeUrl(String a) {
        if (StringHelper.isEmpty(a))
            return a;

        String normalizedUrl = a.startsWith(HTTP_SCHEME) ? a.replaceFirst(HTTP_SCHEME, "") : a;
        normalizedUrl = a.startsWith(HTTPS_SCHEME) ? a.replaceFirst(HTTPS_SCHEME, "") : normalizedUrl;
        // Only one trailing slash is removed.
        normalizedUrl = !normalizedUrl.isEmpty() && normalizedUrl.endsWith("/") ? normalizedUrl.substring(0, normalizedUrl.length() - 1) : normalizedUrl;
        return normalizedUrl;
    }
}
