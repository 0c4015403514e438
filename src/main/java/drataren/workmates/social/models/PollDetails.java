/*
 * Serializable holder of a poll's answers, starting as an empty list.
 */
package drataren.workmates.social.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PollDetails implements Serializable {
    public List<PollAnswerItem> answers = new ArrayList<>();
}
