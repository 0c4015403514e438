package drataren.workmates.social.models;

/**
 * Whether the list keyed by id is loading.
 */
public class LoadingModel {
    public final String id;
    public final boolean isLoading;

    public LoadingModel(String id, boolean isLoading) {
        this.id = id;
        this.isLoading = isLoading;
    }
}
