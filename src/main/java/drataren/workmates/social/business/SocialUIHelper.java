/*
 * Static helpers for social posts: they map reaction names to drawable ids and image views, test
 * restriction entity names against the fixed strings Location, Division, Department and Everyone,
 * and turn restriction lists into the organizations a post is limited to. obsOrganization picks
 * the location, division or department map from TempPeopleStore's stream and converts it with
 * getOldOrg. obsRestriction combines that stream with a restriction stream and keeps only
 * organizations listed by the first restriction matching the posting type. checkCreateComment and
 * getPostPrivacy read the same models for comment permission and per-type id lists.
 */
package drataren.workmates.social.business;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.Observable;
import rx.functions.Func2;

public class SocialUIHelper {
	//region Static methods
	public static int getReactImageResourceId(String reactType) {
		// Lower-casing makes "Like" and "LIKE" both look up reaction_like; reactType must not be
		// null.
		String imageName = String.format("reaction_%s", reactType.toLowerCase());
		return UIHelper.getResourceId(imageName, R.drawable.class);
	}

	public static ImageView getReactImageView(Context context, int resId, int size, int leftMargin, int rightMargin) {
		// Width and height are both size, so the icon is square; vertical margins stay zero, and
		// these LinearLayout params only take effect inside a LinearLayout parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(leftMargin, 0, rightMargin, 0);

		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);
		imageView.setImageResource(resId);

		return imageView;
	}

	public static boolean isLocation(String text) {
		return StringHelper.equals(text, "Location");
	}

	public static boolean isDivision(String text) {
		return StringHelper.equals(text, "Division");
	}

	public static boolean isDepartment(String text) {
		return StringHelper.equals(text, "Department");
	}

	public static boolean isPostToEveryone(String text) {
		return StringHelper.equals(text, "Everyone");
	}

	/**
	 * A null list gives false; otherwise true as soon as any restriction's entity name is
	 * Everyone.
	 */
	public static boolean hasEveryOne(List<RestrictModel> lstRestrict) {
		if(lstRestrict == null) return false;
		for(RestrictModel model : lstRestrict) {
			if(isPostToEveryone(model.entityName)) return true;
		}

		return false;
	}

	/**
	 * True only when the posting type and the entity name refer to the same level, e.g. DIVISION
	 * with "Division"; && binds tighter than ||, so each pair is tested on its own.
	 */
	public static boolean isPostToRestrict(PostingType postingType, RestrictModel model) {
		return postingType == PostingType.LOCATION && isLocation(model.entityName) ||
				postingType == PostingType.DIVISION && isDivision(model.entityName) ||
				postingType == PostingType.DEPARTMENT && isDepartment(model.entityName);
	}

	/**
	 * Copies id, title and active flag from each non-null map value into the older Organization
	 * model; keys are ignored and null values skipped, so three entries with one null give two
	 * organizations, and a null map gives an empty set.
	 */
	public static ImmutableSet<Organization> getOldOrg(Map<String, drataren.workmates.kotlin.organization.model.Organization> dictionary) {
        List<Organization> result = new ArrayList<>();

        if(dictionary == null) return new ImmutableSet<>(result);

        //Convert new model to old model.
        for (Map.Entry<String, drataren.workmates.kotlin.organization.model.Organization> item : dictionary.entrySet()) {
        	drataren.workmates.kotlin.organization.model.Organization value = item.getValue();
        	if(value == null) continue;

        	Organization org = new Organization();
        	org.id = value.getId();
        	org.title = value.getTitle();
        	org.isActive = value.isActive();

        	result.add(org);
        }

        return new ImmutableSet<>(result);
	}

	/**
	 * Each case maps the same store stream to a different map. A posting type outside these three
	 * leaves obs null, so the caller gets null rather than an observable; a null postingType
	 * throws from the switch.
	 */
	public static Observable<ImmutableSet<Organization>> obsOrganization(PostingType postingType) {
	    Observable<ImmutableSet<Organization>> obs = null;

	    //Convert new model to old model.
		switch(postingType) {
			case LOCATION:
				obs = StoreFactory
						.get(TempPeopleStore.class)
						.obsOrganization
						.map(locations -> getOldOrg(locations.locations));
				break;
			case DIVISION:
				obs = StoreFactory
						.get(TempPeopleStore.class)
						.obsOrganization
						.map(divisions -> getOldOrg(divisions.divisions));
				break;
			case DEPARTMENT:
				obs = StoreFactory
						.get(TempPeopleStore.class)
						.obsOrganization
						.map(departments -> getOldOrg(departments.departments));
				break;
		}

		return obs;
	}

	public static Observable<Collection<Organization>> obsRestriction(final PostingType postingType, Observable<List<RestrictModel>> lstRestrict, Observable<ImmutableSet<Organization>> orgObservable) {
		// combineLatest reruns the function whenever either stream emits, once both have emitted
		// at least once.
		return Observable
				.combineLatest(orgObservable, lstRestrict,
						new Func2<ImmutableSet<Organization>, List<RestrictModel>, Collection<Organization>>() {
					@Override
					public Collection<Organization> call(ImmutableSet<Organization> orgs, List<RestrictModel> restrictModels) {
						Collection<Organization> orgCol = new ArrayList<>();

						if(restrictModels == null) return orgCol;

						RestrictModel matchedRestrict = null;

						// Only the first restriction matching the posting type counts; later
						// matching entries are ignored.
						for(RestrictModel restrictModel : restrictModels) {
							if (isPostToRestrict(postingType, restrictModel)) {
								matchedRestrict = restrictModel;
								break;
							}
						}

						// No matching restriction, or one with no id list, selects no
						// organization, so the result is empty.
						if(matchedRestrict == null || matchedRestrict.entityIds == null) return orgCol;

						// Example: ids [a, c] checked against organizations a, b, c keeps a and c,
						// in the set's iteration order.
						for(Organization org : orgs) {
							if(matchedRestrict.entityIds.contains(org.id))
								orgCol.add(org);
						}

						return orgCol;
					}
				});
	}

	public static <T extends SocialItem> boolean checkCreateComment(SocialItemUIModel<T> socialItemUIModel) {
		// Every condition must hold; a null anywhere in the chain yields false instead of an
		// exception, and a pending item never allows commenting.
		return socialItemUIModel != null &&
			socialItemUIModel.allowAction &&
			socialItemUIModel.socialItem != null &&
			!socialItemUIModel.socialItem.isPending &&
			socialItemUIModel.socialItem.areCommentsEnabled &&
			socialItemUIModel.socialItem.commentPermissions != null &&
			socialItemUIModel.socialItem.commentPermissions.canCreate;
	}

	/**
	 * Each restriction adds a copy of its ids under the posting type its name matches; a name
	 * matching none, such as Everyone, adds nothing, a later restriction with the same name
	 * replaces the earlier entry, and null ids become an empty list.
	 */
	public static Map<PostingType, ArrayList<String>> getPostPrivacy(List<RestrictModel> lstRestrict) {
		Map<PostingType, ArrayList<String>> dic = new HashMap<>();

		if(lstRestrict == null) return dic;
		
		for(RestrictModel restrict : lstRestrict) {
			ArrayList<String> ids = new ArrayList<>();
			
			if(restrict.entityIds != null)
				ids.addAll(restrict.entityIds);
			
			if(SocialUIHelper.isLocation(restrict.entityName)) {
				dic.put(PostingType.LOCATION, ids);
			}
			
			if(SocialUIHelper.isDivision(restrict.entityName)) {
				dic.put(PostingType.DIVISION, ids);
			}
			
			if(SocialUIHelper.isDepartment(restrict.entityName)) {
				dic.put(PostingType.DEPARTMENT, ids);
			}
		}
		
		return dic;
	}
	//endregion
}
