package drataren.workmates.task.taskDetail.models;

/**
 * The cookie JSON the server gives for opening a task's web page, and that page's url.
 */
public class TaskCookieResult {
    public String url;
    public String jsonString;
}
