package drataren.workmates.social.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Search text, post types and scopes of a feed. Two filters with the same values have the same
 * hashCode, which SocialState.filterKey records for the search results it holds.
 */
public class FeedFilter {
    public String search;
    public List<String> types = new ArrayList<>();
    public List<String> scopes = new ArrayList<>();

    public boolean isFilter() {
        return (search != null && !search.isEmpty()) || (types != null && !types.isEmpty())
                || (scopes != null && !scopes.isEmpty());
    }

    /**
     * Copies the values of another filter into this one.
     */
    public void updateSync(FeedFilter filter) {
        search = filter.search;
        types = filter.types == null ? new ArrayList<String>() : new ArrayList<>(filter.types);
        scopes = filter.scopes == null ? new ArrayList<String>() : new ArrayList<>(filter.scopes);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FeedFilter)) return false;
        FeedFilter other = (FeedFilter) obj;
        return Objects.equals(search, other.search) && Objects.equals(types, other.types) && Objects.equals(scopes, other.scopes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(search, types, scopes);
    }
}
