/*
 * Holds one spotlight question and the employee's answer to it. It is Serializable and has a
 * no-argument constructor.
 */
package drataren.workmates.social.models.item;

import java.io.Serializable;

public class SpotlightQuestionAndAnswer implements Serializable {
    public String question;
    public String answer;

    public SpotlightQuestionAndAnswer() {
    }

    public SpotlightQuestionAndAnswer(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }
}
