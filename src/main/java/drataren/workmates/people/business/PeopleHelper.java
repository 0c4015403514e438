/*
 * Static helpers for employee records: who may see the directory, how people are sorted and
 * matched by search text, and how records are copied, compared, trimmed and turned into update
 * payloads. They also map the employee models from the kotlin package into NewPeople and give each
 * entry the position, location, division and department names from the organization data. Some
 * helpers bind location, position and leave status into Android views. Others combine store
 * streams into people lists for a group. The class holds no state of its own. It reads
 * AuthenticationStore, SettingStore and the TempPeopleStore from StoreFactory each time a method
 * runs.
 */
package drataren.workmates.people.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.network.HttpResult;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.model.EmployeeAction;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.model.EmployeePermission;
import drataren.workmates.kotlin.employee.model.EmployeeSpotlight;
import drataren.workmates.kotlin.organization.model.Organization;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeoplePermission;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.models.SkillModel;
import drataren.workmates.people.models.UpdatePeople;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.constants.LeaveStatusType;

import rx.Observable;
import rx.functions.Func1;

public class PeopleHelper {
    
    /**
     * HR admins always pass; for everyone else the result follows SettingStore.isShowDirectory().
     */
    public static boolean showPeople() {
        return AuthenticationStore.isHrAdminUser() || SettingStore.instance.isShowDirectory();
    }
    
    /**
     * Same admin shortcut as showPeople, but it reads the tenant's showDirectory flag straight
     * from the settings model instead of going through SettingStore.isShowDirectory().
     */
    public static boolean isShowDirectory() {
        return AuthenticationStore.isHrAdminUser() || SettingStore.instance.getSettingsModel().tenant.showDirectory;
    }
    
    /**
     * Comparator for ascending name order. If either argument is null it returns 0, so null
     * entries count as equal to everything and their place in a sort depends on the sort itself.
     */
    public static int sortByFullNameASC(People item1, People item2) {
        if (item1 == null || item2 == null) {
            return 0;
        }
        
        // An empty name becomes a single space so that charAt(0) below cannot fail. A space is not
        // a letter, so people without a name sort after those whose names start with a letter.
        String name1 = StringHelper.isEmpty(item1.fullName) ? " " : item1.fullName;
        String name2 = StringHelper.isEmpty(item2.fullName) ? " " : item2.fullName;
        
        // Letter-initial names come first. For "Anna" against "3D Team", isLetter1 is true and
        // isLetter2 is false, so the result is -1 no matter what the other characters are.
        boolean isLetter1 = StringHelper.isLetter(name1.charAt(0));
        boolean isLetter2 = StringHelper.isLetter(name2.charAt(0));
        
        int compare;
        // If both names start with a letter, or neither does, they are compared
        // case-insensitively. "bob" and "Bob" therefore compare as 0 and fall through to the id
        // tie-break.
        if ((!isLetter1 && !isLetter2) || (isLetter1 && isLetter2)) {
            compare = name1.compareToIgnoreCase(name2);
        } else {
            if (isLetter1) {
                compare = -1;
            } else {
                compare = 1;
            }
        }
        
        // Equal names are ordered by id so that two people with the same full name keep a stable,
        // repeatable order between sorts.
        if (compare == 0) {
            compare = LocalizeUtil.localeCompare(item1.getId(), item2.getId());
        }
        
        return compare;
    }

    /**
     * Search filter for list rows. A null row, a row with no people, or an empty key matches
     * everything. The key is lower-cased and split on single spaces, so "a  b" also gives an empty
     * word, which every string contains. The profile text fields are searched first. Skills are
     * checked only when that search fails and skills are enabled.
     */
    public static boolean filterPeople(PeopleUIModel item, String keySearch) {
        if (item == null || item.people == null || StringHelper.isEmpty(keySearch)) {
            return true;
        }

        String[] words = keySearch.toLowerCase().split(" ");
        boolean isFind = false;

        boolean skillEnable = SettingStore.instance.isSkillEnabled();

        // ShareHelper.searchByWords decides how the words are matched against these seven profile
        // fields, including null fields.
        isFind = ShareHelper.searchByWords(words, new String[]{item.people.email,
                item.people.fullName,
                item.people.positionName,
                item.people.locationName,
                item.people.aboutMe,
                item.people.funThingsAboutMe,
                item.people.responsibilitiesAtWork});

        // A profile match returns at once. With skills disabled, the profile result alone decides
        // the outcome.
        if (isFind == true || !skillEnable)
            return isFind;

        // A skill matches when every search word is a substring of its lower-cased name. For "java
        // dev", the skill "Java Developer" contains both "java" and "dev", so the first such skill
        // ends the search with true. Skills with a null name are skipped.
        if (item.skills != null && item.skills.size() > 0) {
            for (SkillItem skill : item.skills) {
                String skillName = skill.name;
                if (skillName == null) continue;

                skillName = skillName.toLowerCase();

                for (String word : words) {
                    if (word != null)
                        isFind = skillName.contains(word);
                    if (!isFind)
                        break;
                }
                if (isFind)
                    return isFind;
            }
        }
        return isFind;
    }

    /**
     * Overload for a bare People record. It uses the same key handling and profile fields as the
     * PeopleUIModel version but never looks at skills.
     */
    public static boolean filterPeople(People item, String keySearch){
        if (item == null || StringHelper.isEmpty(keySearch)) {
            return true;
        }
        
        String[] words = keySearch.toLowerCase().split(" ");
        
        return ShareHelper.searchByWords(
                words,
                new String[]{item.email,
                item.fullName,
                item.positionName,
                item.locationName,
                item.aboutMe,
                item.funThingsAboutMe,
                item.responsibilitiesAtWork});
    }
    
    /**
     * Keeps input order and duplicates. Every item and its people must be non-null, because both
     * are dereferenced.
     */
    public static Collection<String> getPeopleIds(Collection<PeopleUIModel> datas) {
        Collection<String> ids = new ArrayList<>();
        for (PeopleUIModel item : datas) {
            ids.add(item.people.getId());
        }
        return ids;
    }
    
    /**
     * Same shape as getPeopleIds. Null emails are added as they are.
     */
    public static Collection<String> getPeopleEmails(Collection<PeopleUIModel> datas) {
        Collection<String> emails = new ArrayList<>();
        for (PeopleUIModel item : datas) {
            emails.add(item.people.email);
        }
        return emails;
    }
    
    /**
     * Resolves ids in the order of employeeIds. Ids with no entry in the map are dropped, and a
     * repeated id yields the same People object twice.
     */
    public static List<People> getPeople(Map<String, People> sources, List<String> employeeIds) {
        if (CollectionHelper.isEmpty(employeeIds) || sources == null || sources.isEmpty()) {
            return new ArrayList<>();
        }
        List<People> peoples = new ArrayList<>();
        for (String id : employeeIds) {
            People people = sources.get(id);
            if (people != null) {
                peoples.add(people);
            }
        }
        return peoples;
    }

    /**
     * Builds a new People from the full constructor argument list, then copies the fields the
     * constructor does not take.
     */
    public static People clone(People people) {
        People clone = new People(people.firstName, people.lastName, people.fullName, people.nickName,
                                  people.email, people.personalEmail, people.positionName, people.departmentName, people.locationName,
                                  people.workPhone, people.cellPhone, people.startDate, people.birthDate, people.aboutMe,
                                  people.funThingsAboutMe, people.responsibilitiesAtWork, people.isActive, people.originalPictureId,
                                  people.skypeName, people.hangoutsUsername, people.linkedInUrl, people.yammerUrl, people.googlePlusId,
                                  people.twitterHandle, people.updatedOn, people.employeeId, people.tenantId, people.spotlight,
                                  people.availableAdminActions, people.securityRole, people.accountStatus, people.canChangePassword,
                                  people.avatarId, people.canChangeManager, people.managerId, people.neverBeenActivated, people.mediumPictureId,
                                  people.smallPictureId, people.permissions
        );

        // These are plain reference assignments, so objects such as the permissions and the
        // current time-off request are shared between the source and the clone, not duplicated.
        clone.locationId = people.locationId;
        clone.divisionId = people.divisionId;
        clone.permissions = people.permissions;
        clone.leaveStatus = people.leaveStatus;
        clone.departmentId = people.departmentId;
        clone.divisionName = people.divisionName;
        clone.currentTimeOffLeaveRequest = people.currentTimeOffLeaveRequest;

        return clone;
    }

    /**
     * Builds the UpdatePeople payload from a People record and the skill list. A null skill list
     * becomes an empty list, so the payload always carries a non-null skills field.
     */
    public static UpdatePeople cloneUpdate(People people, List<SkillItem> skills) {
        UpdatePeople update = new UpdatePeople(
                people.firstName, people.lastName, people.fullName, people.nickName,
                people.email, people.personalEmail, people.positionName, people.departmentName, people.locationName,
                people.workPhone, people.cellPhone, people.startDate, people.birthDate, people.aboutMe,
                people.funThingsAboutMe, people.responsibilitiesAtWork, people.isActive, people.originalPictureId,
                people.skypeName, people.hangoutsUsername, people.linkedInUrl, people.yammerUrl, people.googlePlusId,
                people.twitterHandle, people.updatedOn, people.employeeId, people.tenantId, people.spotlight,
                people.availableAdminActions, people.securityRole, people.accountStatus, people.canChangePassword,
                people.avatarId, people.canChangeManager, people.managerId, people.neverBeenActivated, people.mediumPictureId,
                people.smallPictureId, people.permissions
        );

        // The start date loses its time of day through DateTimeHelper.getDateWithoutTime before it
        // is sent.
        update.startDate = DateTimeHelper.getDateWithoutTime(people.startDate);
        update.skills = skills == null ? new ArrayList<>() : skills;
        update.canChangePassword = people.canChangePassword;
        update.canChangeManager = people.canChangeManager;
        // The department, location, division and manager ids are not constructor arguments and are
        // copied here.
        update.departmentId = people.departmentId;
        update.locationId = people.locationId;
        update.divisionId = people.divisionId;
        update.managerId = people.managerId;

        return update;
    }

    /**
     * Reports whether any of the listed profile fields differ. Strings use StringHelper.equals and
     * the two dates use DateTimeHelper.compareDate. Fields not listed, such as nickName, the
     * social links and spotlight, never make a record dirty. Both arguments must be non-null.
     */
    public static boolean isDirty(People p1, People p2) {
        return !StringHelper.equals(p1.firstName, p2.firstName)
                || !StringHelper.equals(p1.lastName, p2.lastName)
                || !StringHelper.equals(p1.email, p2.email)
                || !StringHelper.equals(p1.personalEmail, p2.personalEmail)
                || !StringHelper.equals(p1.workPhone, p2.workPhone)
                || !StringHelper.equals(p1.cellPhone, p2.cellPhone)
                || !StringHelper.equals(p1.skypeName, p2.skypeName)
                || !StringHelper.equals(p1.hangoutsUsername, p2.hangoutsUsername)
                || !StringHelper.equals(p1.positionName, p2.positionName)
                || !StringHelper.equals(p1.locationName, p2.locationName)
                || !StringHelper.equals(p1.departmentName, p2.departmentName)
                || DateTimeHelper.compareDate(p1.birthDate, p2.birthDate) != 0
                || DateTimeHelper.compareDate(p1.startDate, p2.startDate) != 0
                || !StringHelper.equals(p1.aboutMe, p2.aboutMe)
                || !StringHelper.equals(p1.funThingsAboutMe, p2.funThingsAboutMe)
                || !StringHelper.equals(p1.responsibilitiesAtWork, p2.responsibilitiesAtWork)
                || !StringHelper.equals(p1.managerId, p2.managerId);
    }

    /**
     * Opens the detail screen over the activity in the foreground. The avatar view is passed along
     * with the id. Nothing happens for inactive people or when there is no current activity.
     */
    public static void navigateToPeopleDetail(People item, ImageView imgAvatar) {
        Activity activity = ApplicationState.getCurrentActivity();
        if (activity == null || item == null || !item.isActive)
            return;
        PeopleDetailActivity.startActivity(activity, item.getId(), imgAvatar);
    }

    /**
     * Active uses the enum's own name. InActive and PendingActivation get display strings, and any
     * other value gives an empty string. A null argument throws, as switching on a null enum does.
     */
    public static String getAccountStatusLabel(AccountStatusType acountStatusType) {
        switch (acountStatusType) {
            case Active:
                return acountStatusType.toString();
            case InActive:
                return "Inactive";
            case PendingActivation:
                return "Pending";
            default:
                return "";
        }
    }

    /**
     * Only HrAdmin is relabelled, as "Admin". Every other role shows its enum name.
     */
    public static String getSecurityRoleLabel(SecurityRoleType securityRoleType) {
        switch (securityRoleType) {
            case HrAdmin:
                return "Admin";
            default:
                return securityRoleType.toString();
        }
    }

    /**
     * Trims the text fields in place through StringHelper.trim. Spotlight answers are trimmed only
     * when a spotlight exists.
     */
    public static void trim(People people) {
        if (people == null) return;

        if (people.spotlight != null) {
            people.spotlight.doingNow = StringHelper.trim(people.spotlight.doingNow);
            people.spotlight.hiddenTalent = StringHelper.trim(people.spotlight.hiddenTalent);
            people.spotlight.doingBefore = StringHelper.trim(people.spotlight.doingBefore);
            people.spotlight.anotherJob = StringHelper.trim(people.spotlight.anotherJob);
            people.spotlight.favorites = StringHelper.trim(people.spotlight.favorites);
            people.spotlight.animal = StringHelper.trim(people.spotlight.animal);
            people.spotlight.wishToDo = StringHelper.trim(people.spotlight.wishToDo);
        }

        people.firstName = StringHelper.trim(people.firstName);
        people.lastName = StringHelper.trim(people.lastName);
        people.fullName = StringHelper.trim(people.fullName);
        people.nickName = StringHelper.trim(people.nickName);
        people.email = StringHelper.trim(people.email);
        people.personalEmail = StringHelper.trim(people.personalEmail);
        people.positionName = StringHelper.trim(people.positionName);
        people.departmentName = StringHelper.trim(people.departmentName);
        people.locationName = StringHelper.trim(people.locationName);
        people.workPhone = StringHelper.trim(people.workPhone);
        people.cellPhone = StringHelper.trim(people.cellPhone);
        people.aboutMe = StringHelper.trim(people.aboutMe);
        people.funThingsAboutMe = StringHelper.trim(people.funThingsAboutMe);
        people.responsibilitiesAtWork = StringHelper.trim(people.responsibilitiesAtWork);
        people.skypeName = StringHelper.trim(people.skypeName);
        people.hangoutsUsername = StringHelper.trim(people.hangoutsUsername);
        people.linkedInUrl = StringHelper.trim(people.linkedInUrl);
        people.yammerUrl = StringHelper.trim(people.yammerUrl);
        people.googlePlusId = StringHelper.trim(people.googlePlusId);
        people.twitterHandle = StringHelper.trim(people.twitterHandle);
        people.managerId = StringHelper.trim(people.managerId);
    }

    /**
     * Returns an empty string for null or inactive people. Otherwise the medium picture id is used
     * and the original picture id when the medium one is empty. Both are passed with the employee
     * id and full name to WebApiUrl.getPeopleImageUrl.
     */
    public static String getPeopleImageResourceUrl(People item) {
        if (item == null || !item.isActive)
            return "";

        String imageId = StringHelper.isEmpty(item.mediumPictureId) ? item.originalPictureId : item.mediumPictureId;

        return WebApiUrl.getPeopleImageUrl(item.employeeId, imageId, item.fullName);
    }

    /**
     * Covers three cases. If both values are empty, both views are hidden. If exactly one is
     * present, the combined text from getLocationAndPosition goes on one line. If both are
     * present, the layout choice waits until the first view has a measured width.
     */
    public static void setLocationAndPosition(People item, final TextView txtLocationAndPosition, final TextView txtLocationAndPositionExtra) {
        if (item == null || txtLocationAndPosition == null || txtLocationAndPositionExtra == null)
            return;
        if (StringHelper.isEmpty(item.locationName) && StringHelper.isEmpty(item.positionName)) {
            txtLocationAndPosition.setVisibility(View.GONE);
            txtLocationAndPositionExtra.setVisibility(View.GONE);
            return;
        }

        // Upper-cased once here and reused both in the single-value branch and inside the
        // listener.
        final String text = item.getLocationAndPosition().toUpperCase();

        if (StringHelper.isEmpty(item.locationName) || StringHelper.isEmpty(item.positionName)) {
            txtLocationAndPosition.setText(text);
            txtLocationAndPosition.setVisibility(View.VISIBLE);
            txtLocationAndPositionExtra.setVisibility(View.GONE);
            return;
        }

        // The view's width is only known after layout, so the choice runs in the next pre-draw
        // pass. If the combined text is wider than the first view, location goes in the first view
        // and position in the second. Otherwise the combined text fills the first view and the
        // second is hidden.
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                final int firstTextViewWidth = txtLocationAndPosition.getWidth();
                if (UIHelper.getTextWidth(text, txtLocationAndPosition.getPaint()) > firstTextViewWidth) {

                    txtLocationAndPosition.setText(item.locationName.toUpperCase());
                    txtLocationAndPositionExtra.setText(item.positionName.toUpperCase());

                    txtLocationAndPosition.setVisibility(View.VISIBLE);
                    txtLocationAndPositionExtra.setVisibility(View.VISIBLE);

                } else {

                    txtLocationAndPosition.setText(text);

                    txtLocationAndPosition.setVisibility(View.VISIBLE);
                    txtLocationAndPositionExtra.setVisibility(View.GONE);
                }

                // The listener removes itself so it runs on one pre-draw pass only. Returning true
                // lets that frame draw with the chosen texts.
                txtLocationAndPosition.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;

            }
        };

        txtLocationAndPosition.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * String-based version of the same layout. When only one value is present it is shown exactly
     * as given, while the combined and split forms are upper-cased.
     */
    public static void setLocationAndPosition(String positionName, String locationName, final TextView txtLocationAndPosition, final TextView txtLocationAndPositionExtra) {
        boolean isEmptyLocation = StringHelper.isEmpty(locationName);
        boolean isEmptyPosition = StringHelper.isEmpty(positionName);

        if (isEmptyLocation && isEmptyPosition) {
            txtLocationAndPosition.setVisibility(View.GONE);
            txtLocationAndPositionExtra.setVisibility(View.GONE);
            return;
        }

        if (isEmptyLocation || isEmptyPosition) {
            txtLocationAndPosition.setVisibility(View.VISIBLE);
            txtLocationAndPositionExtra.setVisibility(View.GONE);
            txtLocationAndPosition.setText(!isEmptyLocation ? locationName : positionName);
            return;
        }

        // Joins location and position with a bullet. For "Paris" and "Designer" this gives "PARIS
        // • DESIGNER".
        final String text = String.format("%s \u2022 %s", locationName, positionName).toUpperCase();

        // Same measure-once logic as the People overload. If the text overflows the view's width,
        // it splits into location over position.
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                final int firstTextViewWidth = txtLocationAndPosition.getWidth();
                if (UIHelper.getTextWidth(text, txtLocationAndPosition.getPaint()) > firstTextViewWidth) {

                    txtLocationAndPosition.setText(locationName.toUpperCase());
                    txtLocationAndPositionExtra.setText(positionName.toUpperCase());

                    txtLocationAndPosition.setVisibility(View.VISIBLE);
                    txtLocationAndPositionExtra.setVisibility(View.VISIBLE);

                } else {
                    txtLocationAndPosition.setText(text);

                    txtLocationAndPosition.setVisibility(View.VISIBLE);
                    txtLocationAndPositionExtra.setVisibility(View.GONE);
                }
                txtLocationAndPosition.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        };

        txtLocationAndPosition.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * combineLatest emits once both sources have emitted and then again whenever either one
     * changes, so the list updates when people or group membership changes.
     */
    public static Observable<Collection<PeopleUIModel>> peoplesInGroup(String groupId, PeopleUISource peopleUISource, GroupSocialUISource groupSocialUISource) {
        return Observable.combineLatest(
            peopleUISource.peoples(),
            groupSocialUISource.checkInMyGroup(groupId),
            (peoples, group) -> {
                Collection<PeopleUIModel> results = new ArrayList<>();
                // A null group, or a group that GroupHelper says is the company feed, yields every
                // active person in the order of the people source.
                boolean isCompanyFeed = group == null || GroupHelper.isCompanyFeed(group.id);

                if (isCompanyFeed) {
                    if (peoples != null) {
                        for (PeopleUIModel item : peoples) {
                            if (item == null || item.people == null || !item.people.isActiveUser())
                                continue;
                            results.add(item);
                        }
                    }
                    return results;
                }

                if (group.memberList != null && peoples != null) {
                    // People are indexed by id so that each member is found by a map lookup. The
                    // result follows memberList order. Members who are unknown or inactive are
                    // left out, and an empty list is returned when memberList or the people source
                    // is null.
                    Map<String, PeopleUIModel> mapData = new HashMap<>();
                    for (PeopleUIModel item : peoples) {
                        if (item == null || item.people == null || !item.people.isActiveUser())
                            continue;
                        mapData.put(item.people.getId(), item);
                    }

                    for (GroupMember item : group.memberList) {
                        if (item == null) continue;

                        PeopleUIModel model = mapData.get(item.memberId);
                        if (model != null)
                            results.add(model);
                    }
                }
                return results;
            });
    }

    /**
     * The two checks cannot both be true. allowTimeOff=true tests only for a time-off request, and
     * false tests only the leave status.
     */
    public static boolean peopleHasLeave(boolean allowTimeOff, People people) {
        return hasTimeOffLeave(allowTimeOff, people) || hasLeaveStatus(allowTimeOff, people);
    }

    public static boolean hasTimeOffLeave(boolean allowTimeOff, People people) {
        return allowTimeOff && people.hasTimeOffRequest();
    }

    public static boolean hasLeaveStatus(boolean allowTimeOff, People people) {
        return !allowTimeOff && people.isOnLeave();
    }

    // With allowTimeOff the time-off request icon is shown, otherwise the leave status icon.
    public static void bindPeopleStatus(ImageView imgStatus, People people, boolean isTimeOffDate, boolean allowTimeOff) {
        // A null person leaves the view exactly as it was, including its visibility.
        if (people == null) {
            return;
        }

        // Exactly one of these can be true, chosen by allowTimeOff.
        boolean hasLeaveStatus = hasLeaveStatus(allowTimeOff, people);
        boolean hasTimeOffLeave = hasTimeOffLeave(allowTimeOff, people);

        // The icon is visible only on a time-off date with a matching status. The image below is
        // still set while the view is hidden.
        imgStatus.setVisibility(isTimeOffDate && (hasTimeOffLeave || hasLeaveStatus) ? View.VISIBLE : View.GONE);
        // The leave status icon comes from SocialItemUIHelper's display config. If there is no
        // config for that status, the image in the view is left unchanged.
        if (hasLeaveStatus) {
            LeaveTypeDisplayConfig config = SocialItemUIHelper.getLeaveDisplayConfig(people.leaveStatus);
            if (config != null) {
                imgStatus.setImageResource(config.iconId);
            }
            return;
        }
        if (hasTimeOffLeave) {
            imgStatus.setImageResource(R.drawable.ic_time_off_list);
        }
    }

    /**
     * Always returns a new list. Null entries and the entry with the given id are dropped. An
     * empty input or an empty id gives an empty list, not a copy.
     */
    public static List<People> removePeople(List<People> datas, String employeeId) {
        List<People> newDatas = new ArrayList<>();
        if (CollectionHelper.isEmpty(datas) || StringHelper.isEmpty(employeeId))
            return newDatas;

        for (People people : datas) {
            if (people != null && !StringHelper.equals(employeeId, people.getId())) {
                newDatas.add(people);
            }
        }
        return newDatas;
    }

    /**
     * Builds a subject line from short names. One person gives "X", two give "X and Y", and four
     * give "X and 3 others". Null or empty input returns defaultSubject.
     */
    public static String getPeopleSubject(List<People> people, String defaultSubject){
        int size = people != null ? people.size() : 0;
        if(size == 0)
            return defaultSubject;

        StringBuilder sb = new StringBuilder();
        sb.append(people.get(0).getShortName());
        if (size == 2) {
            sb.append(" and ").append(people.get(1).getShortName());
        } else if (size > 2) {
            sb.append(" and ").append(size - 1).append(" others");
        }
        return sb.toString();
    }

    /**
     * Overload for List<People>. A null or empty list gives an empty ArrayList. Null entries would
     * throw, unlike getIds further down.
     */
    public static ArrayList<String> getPeopleIds(List<People> people) {
        ArrayList<String> employeeIds = new ArrayList<>();
        if (CollectionHelper.isEmpty(people)) return employeeIds;
        for (People people1 : people) {
            employeeIds.add(people1.getId());
        }
        return employeeIds;
    }

    /**
     * Linear search that returns the first entry whose id matches, or null.
     */
    public static People getPeopleById(List<People> datas, String employeeId) {
        if (CollectionHelper.isEmpty(datas) || StringHelper.isEmpty(employeeId)) return null;

        for (People people : datas) {
            if (StringHelper.equals(people.getId(), employeeId))
                return people;
        }
        return null;
    }

    /**
     * Section codes are compared exactly, so they must arrive in this lower-case form.
     */
    public static boolean aboutMe(String sectionCode) {
        return StringHelper.equals("aboutme", sectionCode);
    }

    public static boolean funThings(String sectionCode) {
        return StringHelper.equals("funthingsaboutme", sectionCode);
    }

    public static boolean responseAtWork(String sectionCode) {
        return StringHelper.equals("responsibilitiesatwork", sectionCode);
    }

    /**
     * Each permission check returns true only when the list is non-null and contains the exact
     * lower-case field key. The rest of this group follows the same pattern with its own key.
     */
    public static boolean firstNamePermission(List<String> permissions) {
        return permissions != null && permissions.contains("firstname");
    }

    public static boolean lastNamePermission(List<String> permissions) {
        return permissions != null && permissions.contains("lastname");
    }

    public static boolean aboutMePermission(List<String> permissions) {
        return permissions != null && permissions.contains("aboutme");
    }

    public static boolean funThingsPermission(List<String> permissions) {
        return permissions != null && permissions.contains("funthingsaboutme");
    }

    public static boolean responseAtWorkPermission(List<String> permissions) {
        return permissions != null && permissions.contains("responsibilitiesatwork");
    }

    public static boolean emailPermission(List<String> permissions) {
        return permissions != null && permissions.contains("email");
    }

    public static boolean skypeNamePermission(List<String> permissions) {
        return permissions != null && permissions.contains("skypename");
    }

    public static boolean workPhonePermission(List<String> permissions) {
        return permissions != null && permissions.contains("workphone");
    }

    public static boolean cellPhonePermission(List<String> permissions) {
        return permissions != null && permissions.contains("cellphone");
    }

    public static boolean personalEmailPermission(List<String> permissions) {
        return permissions != null && permissions.contains("personalemail");
    }

    public static boolean hangOutPermission(List<String> permissions) {
        return permissions != null && permissions.contains("hangoutsusername");
    }

    public static boolean twitterPermission(List<String> permissions) {
        return permissions != null && permissions.contains("twitterhandle");
    }

    public static boolean birthDayPermission(List<String> permissions) {
        return permissions != null && permissions.contains("birthdate");
    }

    public static boolean startDatePermission(List<String> permissions) {
        return permissions != null && permissions.contains("startdate");
    }

    public static boolean positionPermission(List<String> permissions) {
        return permissions != null && permissions.contains("positionname");
    }

    public static boolean locationPermission(List<String> permissions) {
        return permissions != null && permissions.contains("locationname");
    }

    public static boolean departmentPermission(List<String> permissions) {
        return permissions != null && permissions.contains("departmentname");
    }

    /**
     * Looks up the profile URL, then fetches it. A failed result turns into an error. A successful
     * body is read as a JSON string holding the URL to redirect to, and that URL goes to
     * WebRequestHelper.obsCookieRequest. The whole chain is then handed to openWebRequestActivity.
     */
    public static void openProfileOnWeb(Context activity, String employeeId) {
        String urlProfile = WebApiUrl.getViewProfileUrl(employeeId);

        Observable<WebRequest> webRequest = NetworkHelper.rx_2.get(urlProfile)
            .flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>() {
                @Override
                public Observable<WebRequest> call(HttpResult<String> result) {
                    if (!result.isSuccess()) {
                        return Observable.error(new Throwable());
                    }
                    String urlToRedirect = JsonHelper.deSerialize(String.class, result.data, null);
                    return WebRequestHelper.obsCookieRequest(urlToRedirect);
                }
            });

        WebRequestHelper.openWebRequestActivity(activity, true, webRequest);
    }

    /**
     * canChangeManager is a nullable Boolean, and null counts as false.
     */
    public static boolean canChangeManager(People currentSelectedPeople) {
        return currentSelectedPeople != null &&
                currentSelectedPeople.canChangeManager != null &&
                currentSelectedPeople.canChangeManager;
    }

    /**
     * A null person or a null flag both give false.
     */
    public static boolean canChangePassword(People people) {
        return people != null && people.canChangePassword != null && people.canChangePassword;
    }

    /**
     * Same null handling as canChangePassword.
     */
    public static boolean neverBeenActivated(People people) {
        return people != null && people.neverBeenActivated != null && people.neverBeenActivated;
    }

    /**
     * Unlike getPeopleIds, this skips null entries and accepts a null list.
     */
    public static List<String> getIds(List<People> peoples) {
        List<String> ids = new ArrayList<>();
        if (peoples == null)
            return ids;
        for (People people : peoples) {
            if (people == null) continue;
            ids.add(people.getId());
        }
        return ids;
    }

    // Moves the current user to the third position, or to the second when the list has only two entries.
    public static void moveCurrentToLast(List<People> people, String currentUserId) {
        // Lists with fewer than two entries are left as they are.
        int size = people != null ? people.size() : 0;

        if (size < 2)
            return;

        // position ends at the index of the first entry with the current user's id. If there is no
        // match, currentUser stays null and the list is not touched. Entries must be non-null.
        int position = 0;
        People currentUser = null;
        for (People item : people) {
            if (StringHelper.equals(currentUserId, item.getId())) {
                currentUser = item;
                break;
            }
            position++;
        }

        if (currentUser != null) {
            // With size 5 and the user at index 0, [U,A,B,C,D] becomes [A,B,U,C,D]. With size 2,
            // [U,A] becomes [A,U]. A user already at the target index is left in place.
            if (size > 2 && position != 2) {
                people.remove(currentUser);
                people.add(2, currentUser);
            } else if (size == 2 && position != 1) {
                people.remove(currentUser);
                people.add(1, currentUser);
            }
        }
    }

    /**
     * Copies the fields shared with Employee into a new NewPeople and converts the three enums
     * with the mappers below. Only ids are set for position, location, division and department.
     * obsOrgPeople fills in their names later.
     */
    public static NewPeople createPeople(Employee source) {
        NewPeople target = new NewPeople();
        target.employeeId = source.getId();
        target.isActive = source.isActive();
        target.fullName = source.getFullName();
        target.lastName = source.getLastName();
        target.startDate = source.getStartDate();
        target.startDate = source.getStartDate();
        target.firstName = source.getFirstName();
        target.managerId = source.getManagerId();
        target.positionId = source.getPositionId();
        target.locationId = source.getLocationId();
        target.divisionId = source.getDivisionId();
        target.departmentId = source.getDepartmentId();
        target.mediumPictureId = source.getMediumPictureId();
        target.leaveStatus = getLeaveStatus(source.getLeaveStatus());
        target.securityRole = getSecurityRole(source.getSecurityRole());
        target.accountStatus = getAccountStatus(source.getAccountStatus());
        target.currentTimeOffLeaveRequest = source.getCurrentTimeOffLeaveRequest();

        return target;
    }

    /**
     * Starts from createPeople, which accepts an EmployeeDetail as an Employee, and adds the
     * detail-only fields.
     */
    public static NewPeople createFullPeople(EmployeeDetail source) {
        NewPeople target = createPeople(source);
        target.email = source.getEmail();
        target.aboutMe = source.getAboutMe();
        target.avatarId = source.getAvatarId();
        target.tenantId = source.getTenantId();
        target.birthDate = source.getBirthDate();
        target.updatedOn = source.getUpdatedOn();
        target.workPhone = source.getWorkPhone();
        target.cellPhone = source.getCellPhone();
        target.skypeName = source.getSkypeName();
        target.yammerUrl = source.getYammerUrl();
        target.linkedInUrl = source.getLinkedInUrl();
        target.googlePlusId = source.getGooglePlusId();
        target.personalEmail = source.getPersonalEmail();
        target.twitterHandle = source.getTwitterHandle();
        target.smallPictureId = source.getSmallPictureId();
        target.hangoutsUsername = source.getHangoutsUsername();
        target.funThingsAboutMe = source.getFunThingsAboutMe();
        target.responsibilitiesAtWork = source.getResponsibilitiesAtWork();
        target.currentTimeOffLeaveRequest = source.getCurrentTimeOffLeaveRequest();

        // Admin actions, permissions and spotlight are rebuilt as app model objects only when the
        // source has them. Otherwise the target keeps whatever NewPeople starts with.
        EmployeeAction adminActions = source.getAvailableAdminActions();
        if (adminActions != null) {
            target.availableAdminActions = new People.AdminActions();
            target.availableAdminActions.canResetPassword = adminActions.getCanResetPassword();
            target.availableAdminActions.canChangeAccountStatus = adminActions.getCanChangeAccountStatus();
            target.availableAdminActions.canChangeSecurityProfile = adminActions.getCanChangeSecurityProfile();
            target.availableAdminActions.canResendActivationEmail = adminActions.getCanResendActivationEmail();
        }

        EmployeePermission permission = source.getPermissions();
        if (permission != null) {
            target.permissions = new PeoplePermission();
            target.permissions.readableFields = permission.getReadableFields();
            target.permissions.editableFields = permission.getEditableFields();
        }

        EmployeeSpotlight spotlight = source.getSpotlight();
        if (spotlight != null) {
            target.spotlight = new People.Spotlight();

            target.spotlight.animal = spotlight.getAnimal();
            target.spotlight.doingNow = spotlight.getDoingNow();
            target.spotlight.wishToDo = spotlight.getWishToDo();
            target.spotlight.favorites = spotlight.getFavorites();
            target.spotlight.anotherJob = spotlight.getAnotherJob();
            target.spotlight.doingBefore = spotlight.getDoingBefore();
            target.spotlight.hiddenTalent = spotlight.getHiddenTalent();
        }

        target.canChangeManager = source.getCanChangeManager();
        target.canChangePassword = source.getCanChangePassword();
        target.neverBeenActivated = source.getNeverBeenActivated();

        // The skills model is always created. canUpdate is false when the source flag is null.
        target.skills = new SkillModel();
        Boolean canUpdateSkill = source.getCanUpdateSkill();
        target.skills.canUpdate = canUpdateSkill != null && canUpdateSkill;

        return target;
    }

    /**
     * Maps the kotlin enum to the app enum with the same name. Null maps to null, and any value
     * not listed also gives null.
     */
    public static LeaveStatusType getLeaveStatus(drataren.workmates.kotlin.employee.model.LeaveStatusType source) {
        if (source == null) return null;
        switch (source) {
            case Available: return LeaveStatusType.Available;
            case BusinessTrip: return LeaveStatusType.BusinessTrip;
            case OutOfOffice: return LeaveStatusType.OutOfOffice;
            case Parental: return LeaveStatusType.Parental;
            case Remote: return LeaveStatusType.Remote;
            case Sick: return LeaveStatusType.Sick;
            case Vacation: return LeaveStatusType.Vacation;
        }
        return null;
    }

    /**
     * Same name-for-name mapping for security roles. Null or unlisted values give null.
     */
    public static SecurityRoleType getSecurityRole(drataren.workmates.kotlin.employee.model.SecurityRoleType source) {
        if (source == null) return null;
        switch (source) {
            case Employee: return SecurityRoleType.Employee;
            case HrAdmin: return SecurityRoleType.HrAdmin;
            case HrUser: return SecurityRoleType.HrUser;
            case ItUser: return SecurityRoleType.ItUser;
            case Manager: return SecurityRoleType.Manager;
            case None: return SecurityRoleType.None;
        }
        return null;
    }

    /**
     * Inactive maps to the app's InActive constant. Null or unlisted values give null.
     */
    public static AccountStatusType getAccountStatus(drataren.workmates.kotlin.employee.model.AccountStatusType source) {
        if (source == null) return null;
        switch (source) {
            case Active: return AccountStatusType.Active;
            case Inactive: return AccountStatusType.InActive;
            case PendingActivation: return AccountStatusType.PendingActivation;
        }
        return null;
    }

    /**
     * Returns null when no TempPeopleStore is registered. Otherwise it emits whenever the people
     * map or the organization changes, after putting the organization titles onto each NewPeople
     * entry in place. The same map instance is emitted each time, and entries that are not
     * NewPeople are left untouched.
     */
    public static Observable<Map<String, People>> obsOrgPeople() {
        TempPeopleStore store = StoreFactory.get(TempPeopleStore.class);
        if (store == null) return null;
        return Observable.combineLatest(store.obsTempPeople, store.obsOrganization, (peopleMap, org) -> {
            if (org == null)
                return peopleMap;
            for (Map.Entry<String, People> entry : peopleMap.entrySet()) {
                People people = entry.getValue();
                NewPeople newPeople = people instanceof NewPeople ? (NewPeople) people : null;
                if (newPeople == null)
                    continue;

                // A category is updated only when its lookup map exists. If the map exists but has
                // no entry for the id, the name is set to null.
                if (org.positions != null) {
                    Organization item = org.positions.get(newPeople.positionId);
                    newPeople.positionName = item == null ? null : item.getTitle();
                }
                if (org.locations != null) {
                    Organization item = org.locations.get(newPeople.locationId);
                    newPeople.locationName = item == null ? null : item.getTitle();
                }
                if (org.divisions != null) {
                    Organization item = org.divisions.get(newPeople.divisionId);
                    newPeople.divisionName = item == null ? null : item.getTitle();
                }
                if (org.departments != null) {
                    Organization item = org.departments.get(newPeople.departmentId);
                    newPeople.departmentName = item == null ? null : item.getTitle();
                }
            }

            return peopleMap;
        });
    }

    /**
     * A null id gives null. A missing or inactive person is replaced by an inactive "Unknown User"
     * placeholder that keeps the requested id, so the caller always gets something it can display.
     * peopleMap must be non-null.
     */
    public static People getPeople(Map<String, People> peopleMap, String employeeId) {
        if (employeeId == null)
            return null;
        People result = peopleMap.get(employeeId);
        if (result == null || !result.isActive) {
            result = new People("Unknown User", "", "", "unknown@unknown.com");
            result.fullName = "Unknown User";
            result.isActive = false;
            result.employeeId = employeeId;
        }
        return result;
    }

    /**
     * When the id belongs to currentPeople, that object is returned with its position, location,
     * division and department names refreshed from the map entry, if there is one. Any other id
     * returns the map entry, which may be null.
     */
    public static People getCurrentPeople(Map<String, People> peopleMap, People currentPeople, String employeeId) {
        People item = peopleMap.get(employeeId);
        if (currentPeople != null && StringHelper.equals(currentPeople.employeeId, employeeId)) {
            if (item != null) {
                currentPeople.positionName = item.positionName;
                currentPeople.locationName = item.locationName;
                currentPeople.divisionName = item.divisionName;
                currentPeople.departmentName = item.departmentName;
            }
            return currentPeople;
        }

        return item;
    }

    public static boolean isActiveUser(boolean isActive, boolean isActiveUser) {
        return isActive;
    }

}
