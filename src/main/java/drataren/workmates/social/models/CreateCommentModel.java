/*
 * Holds comment text, a list of picture strings and optional article details as public fields that
 * callers can change after construction.
 */
package drataren.workmates.social.models;

import java.util.List;

/**
 * Body of a create or edit comment request.
 */
public class CreateCommentModel {
    public String content;
    public List<String> pictures;
    public ArticleDetails articleDetails;

    public CreateCommentModel(String content, List<String> pictures, ArticleDetails articleDetails) {
        this.content = content;
        this.pictures = pictures;
        this.articleDetails = articleDetails;
    }
}
