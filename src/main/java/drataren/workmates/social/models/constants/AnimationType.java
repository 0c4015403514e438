/*
 * Animation choices read from the API item by anniversary and birthday posts.
 */
package drataren.workmates.social.models.constants;

public enum AnimationType {
    RedPanda,
    Shark,
    Lion,
    Quokka
}
