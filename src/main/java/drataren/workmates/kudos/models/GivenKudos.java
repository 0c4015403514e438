/*
 * A Kudos carrying the ids of its receivers; the list starts empty, not null.
 */
package drataren.workmates.kudos.models;

import java.util.ArrayList;
import java.util.List;

public class GivenKudos extends Kudos {
    public List<String> receivedEmployeeIds = new ArrayList<>();
}
