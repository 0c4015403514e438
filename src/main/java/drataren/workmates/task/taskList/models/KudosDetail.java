package drataren.workmates.task.taskList.models;

import java.io.Serializable;

/**
 * The kudos a kudos-approval task asks about: who gives it to whom, the badge and the points.
 */
public class KudosDetail implements Serializable {
    public String giverId;
    public String receiverId;
    public String badgeId;
    public Double points;
    public Double currentCompanyBalance;
    public String postId;
    public String groupId;
}
