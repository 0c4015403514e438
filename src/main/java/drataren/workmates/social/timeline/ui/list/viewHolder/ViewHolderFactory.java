/*
 * Picks an integer view type for each timeline post and turns that integer back into a freshly
 * built view holder. viewType looks at the post's class, its flags, its attached media and its
 * bundle list to choose an id, adding 1000 when the post carries a shared post. getView strips
 * that offset and calls the factory stored under the id in _builder. Ids not taken from
 * ContentType come from the _UID counter during static initialization, which runs before the map
 * is filled. For getView to succeed, any id that viewType returns must have an entry in _builder.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.PollSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.models.item.TimeOffLeaveSocialItem;
import drataren.workmates.social.models.item.TweetSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AnnouncementContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ArticleContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AttachmentContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.GifContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ImageContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.PageContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.PollContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.PromotionContentViewHolder;

import rx.functions.Func1;

public class ViewHolderFactory {
    private static final int TEXT_TWITTER;
    /**
     * The only public id. viewType never returns it, so the gallery holder is reached only when
     * other code passes this id to getView.
     */
    public static final int GALLERY_IMAGE;
    private static final int TEXT_ARTICLE_GIF;
    private static final int TEXT_ARTICLE;
    private static final int TEXT_IMAGE;
    private static final int TEXT_ATTACHMENTS;
    private static final int KUDOS_ARTICLE;
    private static final int KUDOS_ARTICLE_GIF;
    private static final int KUDOS_IMAGE;
    private static final int KUDOS_ATTACHMENTS;
    private static final int KUDOS_SHARE;
    private static final int LEAVE_IMAGE;
    private static final int LEAVE_ARTICLE_GIF;
    private static final int LEAVE_ARTICLE;
    private static final int COMPANY_ANNOUNCEMENT;
    private static final int POLL_TEXT;
    private static final int POLL_IMAGE;
    private static final int POLL_ARTICLE;
    private static final int POLL_ARTICLE_GIF;
    private static final int POLL_ATTACHMENTS;
    private static final int BIRTHDAY_BUNDLE;
    private static final int ANNIVERSARY_BUNDLE;
    private static final int PAGE_POST;
    private static final int PROMOTION_POST;
    /**
     * Counter for ids that have no ContentType value. It starts one past the number of ContentType
     * constants, so with N constants TEXT_THANKS gets N+1. All of these ids must stay below 1000,
     * or getView would treat them as shared posts.
     */
    private static int _UID = ContentType.values().length + 1;
    /**
     * Static field initializers and static blocks run in source order, so this takes the first
     * counter value before any block below. _UID is declared above, so it is already set when this
     * runs.
     */
    private static final int TEXT_THANKS = _UID++;

    static {
        // Each block takes the next counter value in source order: TEXT_TWITTER is N+2,
        // GALLERY_IMAGE is N+3, and so on up to PROMOTION_POST at N+25. Moving a block changes the
        // numbers. The order of the field declarations above has no effect on them.
        TEXT_TWITTER = _UID++;
    }

    static {
        GALLERY_IMAGE = _UID++;
    }

    static {
        TEXT_ARTICLE_GIF = _UID++;
    }

    static {
        TEXT_ARTICLE = _UID++;
    }

    static {
        TEXT_IMAGE = _UID++;
    }

    static {
        TEXT_ATTACHMENTS = _UID++;
    }

    static {
        KUDOS_ARTICLE = _UID++;
    }

    static {
        KUDOS_ARTICLE_GIF = _UID++;
    }

    static {
        KUDOS_IMAGE = _UID++;
    }

    static {
        KUDOS_ATTACHMENTS = _UID++;
    }

    static {
        KUDOS_SHARE = _UID++;
    }

    static {
        LEAVE_IMAGE = _UID++;
    }

    static {
        LEAVE_ARTICLE_GIF = _UID++;
    }

    static {
        LEAVE_ARTICLE = _UID++;
    }

    static {
        COMPANY_ANNOUNCEMENT = _UID++;
    }

    static {
        POLL_TEXT = _UID++;
    }

    static {
        POLL_IMAGE = _UID++;
    }

    static {
        POLL_ARTICLE = _UID++;
    }

    static {
        POLL_ARTICLE_GIF = _UID++;
    }

    static {
        POLL_ATTACHMENTS = _UID++;
    }

    static {
        BIRTHDAY_BUNDLE = _UID++;
    }

    static {
        ANNIVERSARY_BUNDLE = _UID++;
    }

    static {
        PAGE_POST = _UID++;
    }

    static {
        PROMOTION_POST = _UID++;
    }

    /**
     * Map from view-type id to a factory that builds a new holder on each call. It is written only
     * in the static block below and read only by getView.
     */
    private static Map<Integer, Func1<ViewGroup, SocialItemViewHolder>> _builder;

    static {
        _builder = new HashMap<>();
        //Text post
        _builder.put(ContentType.TextPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // A null second argument means the holder has no inner content holder. This
                // TextPost entry is also the fallback that viewType gives to polls without poll
                // details, to bundles of other types, and to posts with no content type.
                return new TextViewHolder<>(parent, null);
            }
        });

        //Text-Article post
        _builder.put(TEXT_ARTICLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TextViewHolder<>(parent, new ArticleContentViewHolder<>(parent));
            }
        });

        //Text-Article-Gifs post
        _builder.put(TEXT_ARTICLE_GIF, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TextViewHolder<>(parent, new GifContentViewHolder<>(parent));
            }
        });

        //Text-Attachments post
        _builder.put(TEXT_ATTACHMENTS, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TextViewHolder<>(parent, new AttachmentContentViewHolder<>(parent));
            }
        });

        //Text-Image post
        _builder.put(TEXT_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TextViewHolder<>(parent, new ImageContentViewHolder<>(parent));
            }
        });

        //Thanks & Congrats post
        _builder.put(TEXT_THANKS, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // Chosen for text posts that SocialItemHelper marks as thanks or congratulations,
                // but only when no image, GIF or article was found first.
                return new ThanksCongratsViewHolder(parent);
            }
        });

        //Leave Status
        _builder.put(ContentType.AvailabilityStatusPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new LeaveStatusViewHolder(parent, null);
            }
        });

        //Time-off Status
        _builder.put(ContentType.LeaveRequestPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // Time-off requests have a single layout with no media variants.
                return new TimeOffLeaveViewHolder(parent, null);
            }
        });


        //Leave Status image
        _builder.put(LEAVE_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // The three leave variants each pair the leave status holder with one content
                // holder. There is no attachments variant for leave posts.
                return new LeaveStatusViewHolder(parent, new ImageContentViewHolder<>(parent));
            }
        });
        //Leave Status article gif
        _builder.put(LEAVE_ARTICLE_GIF, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new LeaveStatusViewHolder(parent, new GifContentViewHolder<>(parent));
            }
        });
        //Leave Status article
        _builder.put(LEAVE_ARTICLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new LeaveStatusViewHolder(parent, new ArticleContentViewHolder<>(parent));
            }
        });

        //Work Anniversary
        _builder.put(ContentType.WorkAnniversaryPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new AnniversaryViewHolder(parent);
            }
        });

        //Birthday post
        _builder.put(ContentType.BirthdayPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new BirthdayViewHolder(parent);
            }
        });

        //Company Event
        _builder.put(ContentType.CompanyEventPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new CompanyEventViewHolder(parent);
            }
        });

        //Announce/Hire post
        _builder.put(ContentType.AnnounceHirePost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new AnnounceHireViewHolder(parent);
            }
        });

        //Tweet
        _builder.put(TEXT_TWITTER, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // Shared tweets still come here, because viewType never adds the 1000 offset for
                // tweets.
                return new TweetViewHolder(parent);
            }
        });

        //Spotlight
        _builder.put(ContentType.SpotlightPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new SpotlightViewHolder(parent);
            }
        });

        //Gallery post
        _builder.put(GALLERY_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new GalleryViewHolder(parent);
            }
        });

        //Kudos post
        _builder.put(ContentType.KudosPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // Plain kudos with nothing attached. Any attachment or shared content switches to
                // KudosAttachedViewHolder below.
                return new KudosViewHolder(parent, null);
            }
        });

        _builder.put(KUDOS_SHARE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // Kudos that SocialItemHelper reports as sharing a post, with no image, GIF,
                // article or attachments. The attached holder is built here without an inner
                // content holder.
                return new KudosAttachedViewHolder(parent, null);
            }
        });

        _builder.put(KUDOS_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosAttachedViewHolder(parent, new ImageContentViewHolder<>(parent));
            }
        });

        _builder.put(KUDOS_ARTICLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosAttachedViewHolder(parent, new ArticleContentViewHolder<>(parent));
            }
        });

        _builder.put(KUDOS_ARTICLE_GIF, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosAttachedViewHolder(parent, new GifContentViewHolder<>(parent));
            }
        });

        _builder.put(KUDOS_ATTACHMENTS, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosAttachedViewHolder(parent, new AttachmentContentViewHolder<>(parent));
            }
        });

        //Announcement post
        _builder.put(COMPANY_ANNOUNCEMENT, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // Used for every post flagged as a company announcement, whatever its class,
                // because viewType checks that flag before any class test apart from tweets.
                return new AnnouncementViewHolder(parent, new AnnouncementContentViewHolder<PollSocialItem>(parent));
            }
        });

        //Poll items
        _builder.put(POLL_TEXT, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // All five poll layouts build their content holder with an extra true argument,
                // which the text, kudos and leave variants do not pass.
                return new PollViewHolder(parent, new PollContentViewHolder<PollSocialItem>(parent, true));
            }
        });
        _builder.put(POLL_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PollViewHolder(parent, new ImageContentViewHolder<PollSocialItem>(parent, true));
            }
        });
        _builder.put(POLL_ARTICLE_GIF, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PollViewHolder(parent, new GifContentViewHolder<PollSocialItem>(parent, true));
            }
        });
        _builder.put(POLL_ARTICLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PollViewHolder(parent, new ArticleContentViewHolder<PollSocialItem>(parent, true));
            }
        });
        _builder.put(POLL_ATTACHMENTS, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PollViewHolder(parent, new AttachmentContentViewHolder<PollSocialItem>(parent, true));
            }
        });

        //Birthday Bundle
        _builder.put(BIRTHDAY_BUNDLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // Reached only when a post that is not a tweet, leave, time-off, kudos, poll, hire
                // or text item has a non-empty bundle list and the birthday content type.
                return new BirthdayBundleViewHolder(parent);
            }
        });

        _builder.put(ANNIVERSARY_BUNDLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new AnniversaryBundleViewHolder(parent);
            }
        });

        _builder.put(PAGE_POST, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                // Page and promotion posts are matched on contentType alone, before any class
                // test, so media on them does not change the layout.
                return new PageViewHolder(parent, new PageContentViewHolder<>(parent));
            }
        });

        _builder.put(PROMOTION_POST, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PromotionViewHolder(parent, new PromotionContentViewHolder<>(parent));
            }
        });
    }

    /**
     * Ids from 1000 upward are shared posts, and they use the same holder as the unshared id. For
     * example, a shared text post with images arrives as N+6+1000 and gets TextViewHolder with an
     * image content holder. If no entry exists for the resulting id, get returns null and the call
     * throws NullPointerException.
     */
    public static SocialItemViewHolder getView(ViewGroup parent, int layoutId) {
        // Shared posts are offset by 1000; they use the same view holder
        layoutId = layoutId >= 1000 ? layoutId - 1000 : layoutId;
        return _builder.get(layoutId).call(parent);
    }

    /**
     * Uses the post's own bundle list. The post must be non-null because its field is read here.
     */
    public static int viewType(SocialItem post) {
        return viewType(post, post.relatedBundlePosts);
    }

    /**
     * The order of the checks decides the result. The tweet class is tested first, then the
     * announcement flag, then the page and promotion content types, and only then the other
     * classes. Most branches return early with the shared offset added; the tweet and time-off
     * branches instead fall through to the final return without it.
     */
    public static int viewType(SocialItem post, List<SocialItem> relatedBundlePosts) {
        int id;
        if (post instanceof TweetSocialItem) {
            // No early return here, so this id skips the shared-post offset.
            id = TEXT_TWITTER;
        } else if (post.isCompanyAnnouncement) {
            id = COMPANY_ANNOUNCEMENT;
            // An announcement with a shared post returns COMPANY_ANNOUNCEMENT+1000, which getView
            // maps back to the announcement holder.
            return post.sharedPost != null ? (id + 1000) : id;
        } else if (post.contentType == ContentType.PagePost) {
            id = PAGE_POST;
            return post.sharedPost != null ? (id + 1000) : id;
        } else if (post.contentType == ContentType.PromotionPost) {
            id = PROMOTION_POST;
            return post.sharedPost != null ? (id + 1000) : id;
        } else if (post instanceof LeaveSocialItem) {
            // Images are checked first, then GIF, then article. A leave post with both images and
            // an article therefore gets LEAVE_IMAGE.
            if (SocialItemHelper.hasImagesAttached((LeaveSocialItem) post)) {
                id = LEAVE_IMAGE;
            } else if (SocialItemHelper.isArticleGifItem((LeaveSocialItem) post)) {
                id = LEAVE_ARTICLE_GIF;
            } else if (SocialItemHelper.isArticleItem((LeaveSocialItem) post)) {
                id = LEAVE_ARTICLE;
            } else {
                // A leave post with no media falls back to the AvailabilityStatusPost value, which
                // has its own builder entry.
                id = ContentType.AvailabilityStatusPost.getValue();
            }

            return post.sharedPost != null ? (id + 1000) : id;
        } else if (post instanceof TimeOffLeaveSocialItem) {
            id = ContentType.LeaveRequestPost.getValue();
        } else if (post instanceof KudosSocialItem) {
            // Checks run in this order: images, GIF, article, attachments, shared post, then
            // plain. The first match wins. KUDOS_SHARE and the outer sharedPost offset are
            // separate tests, so one post can pass both and get KUDOS_SHARE+1000.
            if (SocialItemHelper.hasImagesAttached((KudosSocialItem) post)) {
                id = KUDOS_IMAGE;
            } else if (SocialItemHelper.isArticleGifItem((KudosSocialItem) post)) {
                id = KUDOS_ARTICLE_GIF;
            } else if (SocialItemHelper.isArticleItem((KudosSocialItem) post)) {
                id = KUDOS_ARTICLE;
            } else if (SocialItemHelper.hasAttachments((KudosSocialItem) post)) {
                id = KUDOS_ATTACHMENTS;
            } else if (SocialItemHelper.hasSharePost((KudosSocialItem) post)) {
                id = KUDOS_SHARE;
            } else {
                id = ContentType.KudosPost.getValue();
            }

            return post.sharedPost != null ? (id + 1000) : id;

        } else if (post instanceof PollSocialItem) {
            if (SocialItemHelper.hasImagesAttached((PollSocialItem) post)) {
                id = POLL_IMAGE;
            } else if (SocialItemHelper.isArticleGifItem((PollSocialItem) post)) {
                id = POLL_ARTICLE_GIF;
            } else if (SocialItemHelper.isArticleItem((PollSocialItem) post)) {
                id = POLL_ARTICLE;
            } else if (SocialItemHelper.hasAttachments((PollSocialItem) post)) {
                id = POLL_ATTACHMENTS;
            } else if (post.pollDetails != null) {
                id = POLL_TEXT;
            } else {
                id = ContentType.TextPost.getValue();
            }

            return post.sharedPost != null ? (id + 1000) : id;
        } else if (post instanceof HireSocialItem) {
            id = ContentType.AnnounceHirePost.getValue();
            return post.sharedPost != null ? (id + 1000) : id;
        } else if (post instanceof TextSocialItem) {
            // The media checks come before the thanks check. A thanks post with an image gets
            // TEXT_IMAGE, and a thanks post with attachments still gets TEXT_THANKS.
            if (SocialItemHelper.hasImagesAttached((TextSocialItem) post)) {
                id = TEXT_IMAGE;
            } else if (SocialItemHelper.isArticleGifItem((TextSocialItem) post)) {
                id = TEXT_ARTICLE_GIF;
            } else if (SocialItemHelper.isArticleItem((TextSocialItem) post)) {
                id = TEXT_ARTICLE;
            } else if (SocialItemHelper.isThanksCongratsPost((TextSocialItem) post)) {
                id = TEXT_THANKS;
            } else if (SocialItemHelper.hasAttachments((TextSocialItem) post)) {
                id = TEXT_ATTACHMENTS;
            } else {
                id = ContentType.TextPost.getValue();
            }
            return post.sharedPost != null ? (id + 1000) : id;
        } else if (!CollectionHelper.isEmpty(relatedBundlePosts)) {
            if (post.contentType == ContentType.BirthdayPost) {
                id = BIRTHDAY_BUNDLE;
            } else if (post.contentType == ContentType.WorkAnniversaryPost) {
                id = ANNIVERSARY_BUNDLE;
            } else {
                id = ContentType.TextPost.getValue();
            }
            return post.sharedPost != null ? (id + 1000) : id;
        } else {
            // A null content type becomes TextPost. Otherwise the raw ContentType value is
            // returned, and getView can build it only if that value was registered, as
            // CompanyEventPost, SpotlightPost, BirthdayPost and WorkAnniversaryPost are.
            id = (post.contentType == null ? ContentType.TextPost : post.contentType).getValue();
            return post.sharedPost != null ? (id + 1000) : id;
        }
        // Reached only from the tweet and time-off branches, so these ids never carry the shared
        // offset.
        return id;
    }
}
