/*
 * Keeps the edit state for writing a post around an ApiSocialItem entity: attached images, a GIF,
 * an article link, tagged people, feeling, check-in, mentions, poll answers and audience limits.
 * Setters change the entity or the local lists, then call Anvil.render to redraw. The tag,
 * check-in and feeling setters also rebuild the suffix text and recheck the audience. Adding
 * images clears the GIF and the article, and setting a GIF empties the images. isAllowPost
 * combines content safety, poll validity, whether anything was entered, and a policy or group id.
 */
package drataren.workmates.social.models;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GiphyData;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.model.UIModel;
import drataren.workmates.social.models.api.ApiSocialItem;

import trikita.anvil.Anvil;

public class PostUIModel extends UIModel<ApiSocialItem> {

    public boolean hasPolicy;

    public int iconHighlightColor;

    /**
     * Used for colors and to load and style the localized suffix templates.
     */
    public Context _context;

    private int _mainTextColor;
    /**
     * Filled from the entity's media in the constructor, and replaced by a fresh empty list when a
     * GIF is set.
     */
    protected List<ImageFileInfo> _attachImages = new ArrayList<>();
    /**
     * Non-null means a GIF is attached; isGifAttached reads only this field, not
     * entity.articleDetails.
     */
    protected GiphyData.GiphyImageData _gifImageData;

    /**
     * isContentSafe starts true, and isAllowPost refuses to post while it is false.
     */
    public boolean isVisibleMentionList, isVisibleAnnouncement, visibleGifSearch, isContentSafe = true;

    public List<People> mentions = new ArrayList<>();
    public List<People> tags;
    /**
     * Null means no poll: validAnswers passes, hasAnswers fails, and addPollDetails does nothing
     * until a list is assigned.
     */
    public List<PollAnswerModel> answers;
    /**
     * Set by checkPeople to 0 or 1, kept while a person outside the audience is still found, and
     * raised by updateUserNotPart.
     */
    public int userNotPartCount = 0;
    public List<String> memberIds = new ArrayList<>(); // for checking UserNotPart on audience control

    /**
     * A null list puts no limit on that dimension; when all three are null, isEveryone is true.
     * setPolicy fills them.
     */
    public List<String> locationIds, divisionIds, departmentIds;
    protected CharSequence suffixText;

    protected String groupName;
    protected String sharedPostId;

    /**
     * Sets an existing article on the passed model to ParseSuccess. A Giphy article also becomes
     * the current GIF through its original image. Each media item becomes an ImageFileInfo under a
     * newly generated unique id.
     */
    public PostUIModel(ApiSocialItem model, Context context, int mainTextColor) {
        super(model);

        this._context = context;
        this._mainTextColor = mainTextColor;
        iconHighlightColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);

        // check original link exist or not from web and server validate failed
        // until user edit URL
        if (model != null && model.articleDetails != null) {
            model.articleDetails.parseResult = ArticleDetails.ParseResult.ParseSuccess;

            // cover image giphy
            if(model.articleDetails.type == ArticleDetails.AttachmentType.Giphy) {
                GiphyData data = new GiphyData(model.articleDetails);
                _gifImageData = data.images.original;
            }
        }

        if (model != null && !CollectionHelper.isEmpty(model.media)) {
            for (SocialMedia socialMedia : model.media) {
                _attachImages.add(new ImageFileInfo(StringHelper.createUniqueString(), socialMedia.getImageResourceId()));
            }
        }
    }

    /**
     * Without a poll the result is true. With a poll, the post text and every answer must be
     * non-empty, and the loop stops at the first failure. Example: text "Lunch?" with answers
     * "Pizza" and "" gives false.
     */
    protected boolean validAnswers() {
        boolean isAllowUpLoad = true;
        if (answers != null) {
            isAllowUpLoad = !StringHelper.isEmpty(entity.content);
            for (PollAnswerModel item : answers) {
                isAllowUpLoad &= !StringHelper.isEmpty(item.content);

                if(!isAllowUpLoad) break;
            }
        }

        return isAllowUpLoad;
    }

    /**
     * True as soon as any answer has text; a null or empty list gives false.
     */
    protected boolean hasAnswers() {
        boolean result = false;
        if (answers != null) {
            for (PollAnswerModel item : answers) {
                result |= !StringHelper.isEmpty(item.content);

                if(result) break;
            }
        }

        return result;
    }

    //region old logic of selection audience
    public boolean isEveryone() {
        return locationIds == null && divisionIds == null && departmentIds == null;
    }

    /**
     * Scans tags, then mentions, and stops at the first person flagged as outside the audience.
     * With limits set, that is someone matching none of the limit lists; with a member list,
     * someone whose id is absent from it. An existing nonzero count stays when someone is flagged
     * (3 stays 3); otherwise the count becomes 1 if flagged and 0 if not.
     */
    public void checkPeople() {
        boolean isShowUserNotPart = false;
        boolean isEveryOne = isEveryone();
        boolean isAudienceControl = !CollectionHelper.isEmpty(memberIds);

        // check audience control
        if (!isEveryOne || isAudienceControl) {
            if (tags != null) {
                for (People item : tags) {

                    // check user not in audience when select none of EveryOne and has memberIds
                    isShowUserNotPart = !isEveryOne && checkUserNotPart(item);
                    if(isShowUserNotPart) {
                        break;
                    }

                    // select EveryOne, but there is audience control
                    isShowUserNotPart = isAudienceControl && !memberIds.contains(item.getId());
                    if(isShowUserNotPart) {
                        break;
                    }
                }
            }

            if (!isShowUserNotPart && mentions != null) {
                for (People item : mentions) {

                    // check user not in audience when select none of EveryOne and has memberIds
                    isShowUserNotPart = !isEveryOne && checkUserNotPart(item);
                    if(isShowUserNotPart) {
                        break;
                    }

                    // select EveryOne, but there is audience control
                    isShowUserNotPart = isAudienceControl && !memberIds.contains(item.getId());
                    if(isShowUserNotPart) {
                        break;
                    }
                }
            }
        }

        if(userNotPartCount == 0 || !isShowUserNotPart) {
            userNotPartCount = isShowUserNotPart ? 1 : 0;
        }
    }

    /**
     * A null list contains no one. Example: locationIds [L1] with the other lists null and a
     * person in L2 gives true.
     */
    public boolean checkUserNotPart(People peopleItem) {
        boolean hasUserInLocationControlled = locationIds != null && locationIds.contains(peopleItem.locationId);
        boolean hasUserInDivisionControlled = divisionIds != null && divisionIds.contains(peopleItem.divisionId);
        boolean hasUserInDepartmentControlled = departmentIds != null && departmentIds.contains(peopleItem.departmentId);

        // user is not part of the audience when none of the 3 lists contains them
        return !hasUserInLocationControlled && !hasUserInDivisionControlled && !hasUserInDepartmentControlled;
    }
    //endregion

    public boolean isDirty() {
        // True when anything has been entered, including a shared post id, text, images, tags,
        // feeling, GIF, article, check-in or any poll answer text.
        return !StringHelper.isEmpty(sharedPostId) || !StringHelper.isEmpty(entity.content)
                || !CollectionHelper.isEmpty(_attachImages)
                || hasTaggedPeople()
                || hasFeeling()
                || isGifAttached()
                || hasArticleAttached()
                || hasCheckIn()
                || hasAnswers();
    }

    /**
     * Example: text entered but hasPolicy false and an empty groupId gives false.
     */
    public Boolean isAllowPost() {
        //validate site logic for polls enable button when polls widget view is open
        boolean pollsActive = validAnswers();
        boolean isDirty = isDirty();

        // Button is enabled when hasPolicy = true or groupId is not empty.
        return isContentSafe && pollsActive && isDirty && (hasPolicy || !StringHelper.isEmpty(entity.groupId));
    }

    public Boolean[] isBtnGifHighLight() {
        // Gives two flags in this order: GIF attached, then GIF search visible.
        return new Boolean[] {isGifAttached() ,visibleGifSearch};
    }

    public boolean isGifAttached() {
        return _gifImageData != null;
    }

    // check object checkin exist
    public boolean hasCheckIn() {
        return entity.checkin != null && !StringHelper.isEmpty(entity.checkin.name);
    }

    public void setSharedPostId(String item) {
        this.sharedPostId = item;
    }

    public boolean hasTaggedPeople() {
        return !CollectionHelper.isEmpty(entity.taggedEmployees);
    }

    public boolean hasImageAttached() {
        return !CollectionHelper.isEmpty(_attachImages);
    }

    public boolean hasFeeling() {
        return !StringHelper.isEmpty(entity.feelingType);
    }

    public boolean hasArticleAttached() {
        return entity.articleDetails != null;
    }

    public AttachUIModel hasAttachedItem() {
        // Argument order is GIF, image, article.
        return new AttachUIModel(isGifAttached(), hasImageAttached(), hasArticleAttached());
    }

    //region set method for tag people, gif, checkIn, article, feeling
    public void setTaggedPeople(List<String> taggedPeople, Map<String, People> allPeoples) {
        entity.taggedEmployees = taggedPeople;
        buildSuffixText(allPeoples);
    }

    public void setCheckIn(SocialLocation location, Map<String, People> allPeoples) {
        entity.checkin = location;
        buildSuffixText(allPeoples);
    }

    /**
     * A GIF is also stored as a Giphy article, with its URL as both image and page URL and with
     * its size. Null clears both the article and the GIF. Either way the image list is replaced by
     * an empty one.
     */
    public void setGifImageData(GiphyData.GiphyImageData gifImageData) {
        ArticleDetails articleDetails = null;
        if (gifImageData != null) {
            articleDetails = new ArticleDetails(null, null,
                    gifImageData.url,
                    gifImageData.url);
            articleDetails.imageHeight = gifImageData.height;
            articleDetails.imageWidth = gifImageData.width;
            articleDetails.type = ArticleDetails.AttachmentType.Giphy;
        }

        entity.articleDetails = articleDetails;
        _gifImageData = gifImageData;
        _attachImages = new ArrayList<>();

        Anvil.render();
    }

    public void setArticleDetails(ArticleDetails articleDetails) {
        // Leaves _gifImageData and the image list as they are.
        entity.articleDetails = articleDetails;
        Anvil.render();
    }

    public void setFeeling(String feelingType, Map<String, People> allPeoples) {
        entity.feelingType = feelingType;
        buildSuffixText(allPeoples);
    }
    //endregion

    //region build suffix text
    public void buildSuffixText(Map<String, People> allPeoples) {
        boolean hasCheckin = hasCheckIn();
        boolean hasFeeling = hasFeeling();
        boolean hasTagged = hasTaggedPeople();
        int totalTagged = hasTagged ? entity.taggedEmployees.size() : 0;

        SpannableStringBuilder response = new SpannableStringBuilder();
        String prefix = hasTagged || hasCheckin || hasFeeling ? " \u2015 " : "";
        response.append(prefix);
        //------

        int textResId = FeedHelper.INSTANCE.getFeedSubResId(hasFeeling, hasCheckin, hasTagged, totalTagged);
        if (textResId != 0) {
            String text = _context.getString(textResId);

            //get normalize text
            LocalizeFunc localizeFunc = new LocalizeFunc();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            localizeFunc.setName(model -> {
                // Name placeholders count from 1, so name index 1 maps to taggedEmployees[0]. An
                // index out of range or an unknown person gives null.
                int index = model != null ? model.getNameIndex() - 1 : -1;

                if (index >= 0 && index < totalTagged) {
                    People people = PeopleHelper.getPeople(allPeoples, entity.taggedEmployees.get(index));

                    return people == null ? null : ShareHelper.INSTANCE.buildBoldSpan(people.fullName);
                }

                return null;
            });

            // Shows the tagged count minus one; for example, 3 tagged people show as "2".
            localizeFunc.setNumberFormat(transforms -> String.valueOf(totalTagged - 1));

            localizeFunc.setFeeling(model -> FeedHelper.INSTANCE.buildFeelingSpan(_context,
                    entity.feelingType));

            localizeFunc.setLocation(model -> {
                String name = entity.checkin != null ? entity.checkin.name : null;

                return ShareHelper.INSTANCE.buildBoldSpan(name);
            });

            localizeFunc.setOther(model -> ShareHelper.INSTANCE.buildBoldSpan(model != null ? model.getText() : null));

            //convert template to string
            LocalizeHelper.INSTANCE.localize(text, builder, localizeFunc);

            response.append(builder);
        }

        this.suffixText =  response;
        // The audience is rechecked after rebuilding so that newly tagged people are tested
        // against it before the redraw.
        checkPeople(); // hide user not part bar when add tag people from people card popup;
        Anvil.render();
    }

    public CharSequence getSuffixText() {
        return suffixText;
    }
    //endregion

    //region getter attachments
    public GiphyData.GiphyImageData getGifImageData() {
        return _gifImageData;
    }

    /**
     * A null or empty list changes nothing but still triggers a redraw.
     */
    public void addAttachImages(List<ImageFileInfo> attachImages) {
        if (!CollectionHelper.isEmpty(attachImages)) {
            entity.articleDetails = null;
            _gifImageData = null;
            _attachImages.addAll(attachImages);
        }

        Anvil.render();
    }

    public void removeImage(String imageId) {
        // Removes the entry equal, by ImageFileInfo.equals, to one built from the id alone.
        _attachImages.remove(new ImageFileInfo(imageId));
        Anvil.render();
    }

    public Collection<ImageFileInfo> getAttachImages() {
        return _attachImages;
    }
    //endregion

    //region build group title
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String badgeName) {
        // Redraws only when the name actually changes.
        if (!StringHelper.equals(this.groupName, badgeName)) {
            this.groupName = badgeName;
            Anvil.render();
        }
    }
    //endregion

    public void setMemberIds(List<String> memberIds) {
        this.memberIds.clear();

        if (memberIds != null) {
            this.memberIds.addAll(memberIds);
        }
    }

    /**
     * subGroupMap must be non-null. A missing key sets that list to null, meaning no limit, and
     * present lists are stored as they are.
     */
    public void setPolicy(boolean hasPolicy, Map<PostingType, ArrayList<String>> subGroupMap) {
        this.hasPolicy = hasPolicy;

        this.locationIds = subGroupMap.containsKey(PostingType.LOCATION) ? subGroupMap.get(PostingType.LOCATION) : null;
        this.divisionIds = subGroupMap.containsKey(PostingType.DIVISION) ? subGroupMap.get(PostingType.DIVISION) : null;
        this.departmentIds = subGroupMap.containsKey(PostingType.DEPARTMENT) ? subGroupMap.get(PostingType.DEPARTMENT) : null;

        Anvil.render();
    }

    public void updateUserNotPart() {
        this.userNotPartCount += 1;
    }

    /**
     * Removes the first mention with the given id and rechecks the audience only when one was
     * removed.
     */
    public void removeMentionPeople(String employeeId) {
        if(mentions != null || !StringHelper.isEmpty(employeeId)) {
            People removeItem = null;
            for (People item : mentions) {
                if(StringHelper.equals(item.getId(), employeeId)) {
                    removeItem = item;
                    break;
                }
            }

            if(removeItem != null) {
                mentions.remove(removeItem);
                checkPeople();
            }
        }
    }

    /**
     * A null person or an id already among the mentions is ignored.
     */
    public void addMentionPeople(People mentionPeople) {
        if(mentions != null && mentionPeople != null) {
            boolean isExist = false;
            for (People item : mentions) {
                if(StringHelper.equals(item.getId(), mentionPeople.getId())) {
                    isExist = true;
                    break;
                }
            }

            if(!isExist) {
                mentions.add(mentionPeople);
                checkPeople();
            }
        }
    }

    /**
     * Does nothing while answers is null. Otherwise it replaces every answer with one per pair,
     * taking first as the id, second as the text and the position as sortIndex. Example: pairs
     * (a1, "Yes"), (a2, "No") give sortIndex 0 and 1. Redraws only when notify is true.
     */
    public void addPollDetails(List<Pair<String, String>> pollsContent, boolean notify) {
        if(answers == null) return;

        answers.clear();
        if(!CollectionHelper.isEmpty(pollsContent)) {
            for (int index = 0; index < pollsContent.size(); index++) {
                PollAnswerModel answerItem = new PollAnswerModel();

                Pair<String, String> contentItem = pollsContent.get(index);
                answerItem.content = contentItem.second;
                answerItem.sortIndex = index;
                answerItem.id = contentItem.first;

                answers.add(answerItem);
            }
        }

        //update layout
        if(notify) Anvil.render();
    }
}
