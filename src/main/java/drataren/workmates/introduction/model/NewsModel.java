package drataren.workmates.introduction.model;

import java.util.Date;

/**
 * A company news article shown before sign-in.
 */
public class NewsModel {
    public String id;
    public String link;
    public Date date;
    public String content;
}
