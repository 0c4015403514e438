package drataren.workmates.social.ui.widget.customEditText;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An edit event of a mention text box with its text at that moment.
 */
public class EditTextEventArgument {
    public final EditTextEvent event;
    public final String content;
    public final RecyclerView mentionList;

    public EditTextEventArgument(EditTextEvent event, String content, RecyclerView mentionList) {
        this.event = event;
        this.content = content;
        this.mentionList = mentionList;
    }
}
