package drataren.workmates.setting.business;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * Reads the error codes the backend answers with (status 406) when a new policy must be accepted.
 */
public class PolicyHelper {
    public static final String NEW_PUBLISHED_PRIVACY_POLICY = "NewPublishedPrivacyPolicy";
    public static final String NEW_PUBLISHED_TERM_CONDITION = "NewPublishedTermsAndConditions";

    public static boolean isNewPublishedPolicyPrivacy(String error) {
        return StringHelper.equals(error, NEW_PUBLISHED_PRIVACY_POLICY);
    }

    public static boolean isNewPublishedTermCondition(String error) {
        return StringHelper.equals(error, NEW_PUBLISHED_TERM_CONDITION);
    }
}
