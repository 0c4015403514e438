/*
 * Post categories used for feed filtering; toString returns the stored string, which matches the
 * constant name for every value except Events, whose string is CompanyEvents.
 */
package drataren.workmates.social.models.constants;

public enum FilterPostType {
    Polls("Polls"),
    Kudos("Kudos"),
    Status("Status"),
    Photos("Photos"),
    Promotion("Promotion"),
    Birthdays("Birthdays"),
    Events("CompanyEvents"),
    Spotlights("Spotlights"),
    Advocacies("Advocacies"),
    RecentHires("RecentHires"),
    SimplePosts("SimplePosts"),
    Anniversaries("Anniversaries"),
    Announcements("Announcements");

    private final String name;

    FilterPostType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
