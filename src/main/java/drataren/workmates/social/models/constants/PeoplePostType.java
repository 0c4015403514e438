package drataren.workmates.social.models.constants;

/**
 * Feed scopes; their names are the scope strings sent to the API.
 */
public enum PeoplePostType {
    MyPosts,
    MyDirectReports,
    MyLocation,
    MyDivision,
    MyDepartment
}
