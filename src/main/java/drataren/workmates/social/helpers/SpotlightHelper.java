/*
 * Builds the spotlight questions as a fixed list, pairing each one with the matching answer field
 * of an employee's People.Spotlight in the order they are added.
 */
package drataren.workmates.social.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.people.models.People;
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer;

/**
 * The spotlight questions, in display order, paired with an employee's answers.
 */
public class SpotlightHelper {
    public static List<SpotlightQuestionAndAnswer> getAllQuestions(Context context, People.Spotlight spotlight) {
        List<SpotlightQuestionAndAnswer> questions = new ArrayList<>();
        // A null spotlight gives an empty list that can still be changed, rather than seven
        // questions with null answers.
        if (spotlight == null) {
            return questions;
        }

        // Each answer is passed as it stands, so an unset field gives a pair with a null answer.
        questions.add(new SpotlightQuestionAndAnswer("What are you doing now?", spotlight.doingNow));
        questions.add(new SpotlightQuestionAndAnswer("What were you doing before?", spotlight.doingBefore));
        questions.add(new SpotlightQuestionAndAnswer("What is your hidden talent?", spotlight.hiddenTalent));
        questions.add(new SpotlightQuestionAndAnswer("If you had another job, what would it be?", spotlight.anotherJob));
        questions.add(new SpotlightQuestionAndAnswer("What are your favorites?", spotlight.favorites));
        questions.add(new SpotlightQuestionAndAnswer("What is your spirit animal?", spotlight.animal));
        questions.add(new SpotlightQuestionAndAnswer("What do you wish to do?", spotlight.wishToDo));
        return questions;
    }
}
