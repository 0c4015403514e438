/*
 * Adds @-mentions to an editable text field. As the cursor moves, the text between the nearest
 * preceding '@' and the cursor filters a linked RecyclerView of people. Picking one replaces that
 * "@keyword" with the person's short name, covered by a MentionSpan. Selection changes snap the
 * cursor out of mention spans, and a deletion that shortens a span removes the whole span. Saved
 * text is turned back into spans by matching the mention pattern and looking ids up in a map, and
 * changes of interest are published on eventSource for subscribers of eventChangeSource.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kotlin.Triple;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class MentionEditText extends AppCompatEditText {
    /**
     * Stays null until addLinkedElements; the list is only filtered, shown or hidden after that.
     */
    protected RecyclerView mentionList;
    /**
     * Set only by addLinkedElements, so initMentionLst needs that call first.
     */
    private PeopleMentionListAdapter _adapter;
    private LinearLayoutManager _layoutManager;
    private Action1<People> _mentionAction;
    private Action1<String> _deleteMentionAction;
    private Func1<People, Boolean> _filterAction;
    private Integer _mentionColor;

    /**
     * Set while selectionChanged runs, because the setSelection calls inside it fire
     * onSelectionChanged again.
     */
    private boolean isCorrectingSelection = false;
    protected PublishSubject<EditTextEventArgument> eventSource = PublishSubject.create();

    protected int _maxLines;
    private boolean _autoShrink = false;
    /**
     * Makes the data-source listener skip the first emission after initMentionLst, so loading the
     * list does not hide it.
     */
    private boolean _isFirstInitData = true;

    public static final int MENTION_COLOR = R.color.colorPrimaryDark;

    protected static final char MENTION_TRIGGER_CHAR = '@';
    protected static final int DEFAULT_SHRINK_MAX_LINE = 4;

    /**
     * Watcher state: isEditing blocks re-entry from the watcher's own edits, and isInsert records
     * whether the last change inserted characters.
     */
    private boolean isEditing = false;
    private boolean isInsert = false;

    public MentionEditText(Context context) {
        super(context);
        _init(context);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }

    public void notifyMentionListChanged() {
        if (_adapter != null)
            _adapter.notifyDataSetChanged();
    }

    public void setFilterAction(Func1<People, Boolean> filterAction) {
        _filterAction = filterAction;
    }

    /**
     * Wires the suggestion list and returns this for chaining; it must run before initMentionLst.
     */
    public MentionEditText addLinkedElements(RecyclerView mentionLst, boolean isMentionStackFromEnd, boolean isShowSeparator) {
        mentionList = mentionLst;

        _adapter = new PeopleMentionListAdapter(new Action1<People>() {
            @Override
            public void call(People people) {
                //1. hide list
                _hideMentionList();
                //2. handle text input
                int endIndex = getSelectionEnd();
                // Walks back from the cursor to the nearest '@'. Example: "hi @jo" with the cursor
                // at 6 stops at index 3, and 3..6 is replaced by the short name.
                int beginIndex = endIndex - 1;
                while (beginIndex > -1 && beginIndex < getText().length() && getText().charAt(beginIndex) != MENTION_TRIGGER_CHAR)
                    beginIndex--;
                //3. Insert Mention
                if (beginIndex > -1) {
                    _insertMention(people, beginIndex, endIndex);

                    if (_mentionAction != null)
                        _mentionAction.call(people);
                }
            }
        }, isShowSeparator) {

            @Override
            protected boolean isMatchedFilter(PeopleUIModel model, final String keyword) {
                // People rejected by _filterAction never match; the rest go through the adapter's
                // usual filter.
                if (_filterAction == null || _filterAction.call(model.people))
                    return super.isMatchedFilter(model, keyword);
                else
                    return false;
            }
        };

        _adapter.onDataSourceChanged.subscribe(new Action1<Collection<PeopleUIModel>>() {
            @Override
            public void call(Collection<PeopleUIModel> peopleViewModels) {
                // The first emission after initMentionLst is skipped; a later empty result hides
                // the list.
                if (_isFirstInitData)
                    _isFirstInitData = false;
                else if (CollectionHelper.isEmpty(peopleViewModels))
                    _hideMentionList();
            }
        });

        _layoutManager.setAutoMeasureEnabled(true);
        _layoutManager.setStackFromEnd(isMentionStackFromEnd);
        mentionList.setLayoutManager(_layoutManager);
        mentionList.setItemViewCacheSize(0);
        mentionList.setAdapter(_adapter);
        return this;
    }

    public MentionEditText setMentionColor(int mentionColor) {
        _mentionColor = mentionColor;
        return this;
    }

    public String getContentTxt() {
        return getText().toString();
    }

    public void initMentionLst(Collection<PeopleUIModel> data) {
        // Removes the signed-in user from the caller's own collection, using PeopleUIModel
        // equality, so that user is not offered.
        data.remove(new PeopleUIModel(AuthenticationStore.getUser(), false, new Date(0)));
        _isFirstInitData = true;
        _adapter.dataSource(data);
    }

    public Observable<EditTextEventArgument> eventChangeSource() {
        return eventSource.asObservable();
    }

    public MentionEditText autoShrink(boolean autoShrink) {
        this._autoShrink = autoShrink;
        return this;
    }

    public void setInsertMentionAction(Action1<People> _mentionAction) {
        this._mentionAction = _mentionAction;
    }

    public void setDeleteMentionAction(Action1<String> _deleteMentionAction) {
        this._deleteMentionAction = _deleteMentionAction;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (isCorrectingSelection)
            return;
        else {
            isCorrectingSelection = true;
        }

        selectionChanged(selStart, selEnd);
        isCorrectingSelection = false;
    }

    /**
     * For a collapsed cursor with a span over 3..7, a cursor at 5 moves to 7, while 3 or 7 stays.
     * For a range, the start is pulled back to the start of a span it falls in and the end pushed
     * to the end of one. Both apply because selStart is updated before the second setSelection.
     */
    protected void selectionChanged(int selStart, int selEnd) {
        MentionSpan[] endSpans = getText().getSpans(selEnd, selEnd, MentionSpan.class);
        MentionSpan[] startSpans = getText().getSpans(selStart, selStart, MentionSpan.class);
        if (selEnd == selStart && startSpans.length > 0) {
            int startOfStartSpan = getText().getSpanStart(startSpans[0]);
            int endOfStartSpan = getText().getSpanEnd(startSpans[0]);
            if (selStart > startOfStartSpan && endOfStartSpan > selStart)
                setSelection(endOfStartSpan);

        } else {
            if (startSpans.length > 0) {
                selStart = getText().getSpanStart(startSpans[0]);
                setSelection(getText().getSpanStart(startSpans[0]), selEnd);
            }
            if (endSpans.length > 0) {
                setSelection(selStart, getText().getSpanEnd(endSpans[0]));
            }
        }
        if (mentionList != null)
            _filterMentionList();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean boolPaste = super.onTextContextMenuItem(id);
        // getContentTxt dispatches to any subclass override, so the event carries the content as
        // that class defines it.
        if (id == android.R.id.paste)
            eventSource.onNext(new EditTextEventArgument(EditTextEvent.PASTED_EVEN, this.getContentTxt(), mentionList));

        return boolPaste;
    }

    /**
     * Replaces all text, then turns each pattern match whose id is in the map into a mention;
     * unknown ids stay as raw text.
     */
    public void updateMentionsText(String editContent, Map<String, People> peopleMapForMention) {
        setText(editContent);

        if (StringHelper.isEmpty(editContent))
            return;

        int offset = 0;
        List<Triple<Integer, String, String>> matchedMentionList = new ArrayList<>();

        Matcher matcher = SocialItemHelper.MENTION_PATTERN.matcher(editContent);
        while (matcher.find()) {
            String mentionString = matcher.group();
            String employeeId = matcher.group(2);
            // Searching from the end of the previous match finds the right occurrence when the
            // same mention text appears twice.
            Integer mentionStartIndex = editContent.indexOf(mentionString, offset);

            matchedMentionList.add(new Triple(mentionStartIndex, mentionString, employeeId));
            offset = mentionStartIndex + mentionString.length();
        }
        if (matchedMentionList.isEmpty())
            return;

        // Works from the last match backwards because each insertion changes the text length.
        // Example: with matches at 0 and 25, replacing at 0 first with a shorter name would shift
        // the second, so 25 is done first.
        for (int index = matchedMentionList.size() - 1; index > -1; index--) {
            Triple<Integer, String, String> mentionItem = matchedMentionList.get(index);
            People mentionPeople = PeopleHelper.getPeople(peopleMapForMention, mentionItem.getThird());

            if (mentionPeople != null) {
                int mentionEndIndex = mentionItem.getFirst() + mentionItem.getSecond().length();
                _insertMention(mentionPeople, mentionItem.getFirst(), mentionEndIndex);
            }
        }
    }

    private void _init(Context context) {
        this.addTextChangedListener(watcher);
        // Keeps the line limit configured at construction.
        _maxLines = getMaxLines();
        _mentionColor = ContextCompat.getColor(context, MENTION_COLOR);
        _layoutManager = new LinearLayoutManager(getContext());
    }

    private void _filterMentionList() {
        StringBuilder tmp = new StringBuilder();
        Editable text = getText();
        // Collects characters backwards from the cursor up to the '@' and reverses them into the
        // keyword. Example: "hi @jo" with the cursor at 6 yields "jo" and stops at index 3.
        int endIndex = this.getSelectionEnd() - 1;
        while (text != null && text.length() > 0 && endIndex > -1 && text.charAt(endIndex) != MENTION_TRIGGER_CHAR) {
            tmp.append(text.charAt(endIndex));
            endIndex--;
        }
        tmp = tmp.reverse();
        // The list shows only when an '@' is found at the text start or after whitespace and the
        // keyword holds no line break. The adapter must also report this keyword as its filter and
        // have rows. "mail@x" hides the list because 'l' precedes the '@', and spaces may still
        // appear inside the keyword.
        if (endIndex > -1 && tmp.indexOf("\n") == -1 && _isValidMentionChar(endIndex)) {
            _adapter.filter(tmp.toString());
            if (StringHelper.equals(_adapter.getFilterValue(), tmp.toString()) && _adapter.getItemCount() > 0)
                _showMentionLst();
        } else
            _hideMentionList();
    }

    private void _hideMentionList() {
        if (mentionList.getVisibility() == View.VISIBLE) {
            // With autoShrink the list becomes INVISIBLE and keeps its space; otherwise it becomes
            // GONE.
            mentionList.setVisibility((_autoShrink) ? View.INVISIBLE : View.GONE);
        }

        // Published on every call, even when the list was already hidden.
        eventSource.onNext(new EditTextEventArgument(EditTextEvent.ON_HIDE_MENTION_LST, this.getContentTxt(), mentionList));
    }

    private void _showMentionLst() {
        if (mentionList.getVisibility() == View.GONE || mentionList.getVisibility() == View.INVISIBLE) {
            // Posting queues the scroll to the top for a later pass of the view's message queue,
            // after this visibility change.
            mentionList.post(new Runnable() {
                @Override
                public void run() {
                    mentionList.scrollToPosition(0);
                    mentionList.getLayoutManager().scrollToPosition(0);
                }
            });

            mentionList.setVisibility(View.VISIBLE);
            eventSource.onNext(new EditTextEventArgument(EditTextEvent.ON_SHOW_MENTION_LST, this.getContentTxt(), mentionList));
        }
    }

    /**
     * Replaces beginIndex..endIndex with the short name and spans exactly those characters. The
     * span length then equals the short-name length, which the watcher checks to spot a partial
     * deletion. Exclusive bounds keep text typed at either edge outside the span.
     */
    private void _insertMention(People people, int beginIndex, int endIndex) {
        MentionSpan mentionSpan = new MentionSpan(_mentionColor);
        mentionSpan.employeeId = people.getId();
        mentionSpan.peopleShortName = people.getShortName();
        mentionSpan.fullName = people.fullName;

        getText().replace(beginIndex, endIndex, people.getShortName());
        getText().setSpan(mentionSpan, beginIndex, beginIndex + people.getShortName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * True when the '@' is at index 0 or follows whitespace, line breaks included.
     */
    private boolean _isValidMentionChar(int beginIndex) {
        if (beginIndex == 0)
            return true;
        else if (beginIndex > 0 && (Character.isWhitespace(getText().charAt(beginIndex - 1)) || getText().charAt(beginIndex - 1) == '\n'))
            return true;
        else
            return false;
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isEditing) return;

            // count is the number of characters inserted, so 0 means a pure deletion.
            isInsert = (count > 0);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isEditing)
                return;

            isEditing = true;
            //Handle Delete Whole Mention
            if (!isInsert) {
                // Example: a "John" span at 3..7; a backspace at 7 leaves 3..6, length 3 not 4, so
                // 3..6 is deleted and the delete action gets the employee id. isEditing keeps this
                // deletion from re-entering the watcher.
                MentionSpan[] mentionSpan = getText().getSpans(getSelectionEnd(), getSelectionEnd(), MentionSpan.class);
                if (mentionSpan.length > 0) {
                    int beginIndex = getText().getSpanStart(mentionSpan[0]);
                    int endIndex = getText().getSpanEnd(mentionSpan[0]);
                    if ((endIndex - beginIndex) != mentionSpan[0].peopleShortName.length()) {
                        editable.delete(beginIndex, endIndex);
                        if (_deleteMentionAction != null)
                            _deleteMentionAction.call(mentionSpan[0].employeeId);
                    }
                }
            }

            // Checked after any change, deletions included: the event fires whenever the character
            // before the cursor is whitespace.
            int currentPos = getSelectionEnd() - 1;

            if (currentPos > -1 && Character.isWhitespace(editable.charAt(currentPos)))
                eventSource.onNext(new EditTextEventArgument(EditTextEvent.WHITE_SPACE_INSERTED, MentionEditText.this.getContentTxt(), mentionList));

            isEditing = false;
        }
    };

}
