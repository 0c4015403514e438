package drataren.workmates.shared.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Items added and updated on the server, and the ids of those deleted.
 */
public class ChangedResult<T> {
    public List<T> added = new ArrayList<>();
    public List<T> updated = new ArrayList<>();
    public List<String> deleted = new ArrayList<>();
}
