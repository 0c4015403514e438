/*
 * Extends the mention field with a placeholder and a suffix, both kept inside the editable text
 * itself. While the field is empty, the hint is inserted as real text in the hint colour, and
 * _hasHintText records that it is showing. An optional suffix stays appended after the content.
 * The watcher swaps the placeholder out on the first typed characters and puts it back when the
 * content before the suffix empties. Selection is pinned to 0 while the placeholder shows and
 * otherwise kept before the suffix, and content reads strip both.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.util.Map;

import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;

public class EditTextWithSuffix extends MentionEditText {

    private CharSequence _suffix;
    private Spanned _hintText;
    private boolean _hasHintText;
    private boolean isEditing = false;

    public EditTextWithSuffix(Context context) {
        super(context);
        _init();
    }

    public EditTextWithSuffix(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public EditTextWithSuffix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    /**
     * Runs after the parent has snapped the selection to mention spans. Example: text "note kg"
     * with suffix " kg" gives length 4, so a cursor at 6 becomes 4 and a range 1..6 becomes 1..4.
     */
    protected void selectionChanged(int selStart, int selEnd) {
        super.selectionChanged(selStart, selEnd);

        if (_hasHintText) {
            setSelection(0);
            return;
        }

        int length = getText().length() - ((!StringHelper.isEmpty(_suffix))?_suffix.length():0);
        if (selEnd > length && selStart >= length)
            setSelection(length, length);
        else if (selEnd > length && selStart < length)
            setSelection(selStart, length);
    }

    /**
     * Null or empty suffixes are ignored, so clearing one needs removeSuffix. Raising isEditing
     * around the append stops the watcher from treating the suffix as typed text and dropping the
     * placeholder.
     */
    public void setSuffix(CharSequence suffix) {
        if (!StringHelper.isEmpty(suffix)) {
            removeSuffix();
            _suffix = suffix;
            isEditing = true;
            getText().append(_suffix);
            isEditing = false;
        }
    }

    public void removeSuffix() {
        if (StringHelper.isEmpty(_suffix))
            return;
        else {
            int textLength = getText().length();
            // The length is read before _suffix is cleared, because _getSuffixLength returns 0
            // afterwards.
            int suffixLength = _getSuffixLength();
            _suffix = "";

            isEditing = true;
            getText().replace(textLength - suffixLength, textLength, "");
            isEditing = false;
        }
    }

    public String getContentTxt() {
        if (_hasHintText)
            return "";
        else
            return (!_hasHintText) ? StringHelper.trimEnd(getText().toString().substring(0, getText().length() - _getSuffixLength())) : "";
    }

    /**
     * _suffix is emptied first so that the watcher pass from setText measures the new text without
     * a suffix and restores the placeholder if it is empty. It also stops the removeSuffix call
     * inside setSuffix from cutting the tail off the new text.
     */
    public void setContentTxt(CharSequence text) {
        CharSequence suffix = _suffix;
        _suffix = "";
        _hasHintText = false;
        setText(text);
        setSuffix(suffix);
    }

    public void setEditContentTxt(String content, Map<String, People> peopleMapForMention) {
        _hasHintText = false;

        updateMentionsText(content, peopleMapForMention);
        // The event carries this class's getContentTxt, so placeholder and suffix are excluded.
        eventSource.onNext(new EditTextEventArgument(EditTextEvent.PASTED_EVEN, EditTextWithSuffix.this.getContentTxt(), mentionList));
    }

    public Editable getContentTxtWithSpans() {
        Editable content= new Editable.Factory().newEditable("");
        if (!_hasHintText) {
            // Copying the Editable keeps the mention spans; then only the suffix range is removed.
            content = new Editable.Factory().newEditable(getText());
            content.delete(getText().length() - _getSuffixLength(), getText().length());
        }
        return content;
    }

    public void setHintTxt(String hint) {
        Spanned hintText = this._getSpanTextHint(hint);
        // Detaching the watcher keeps the replacement from counting as typing. When the
        // placeholder is not showing, only the stored hint changes, and it is used the next time
        // the content empties.
        this.removeTextChangedListener(watcher);
        if (_hasHintText)
            getText().replace(0, _hintText.length(), hintText);

        _hintText = hintText;
        this.addTextChangedListener(watcher);
    }

    private void _init() {
        // Runs after the parent constructor, so the parent's watcher is registered first. The XML
        // hint becomes coloured content, and the native hint is cleared so it is not drawn as
        // well.
        addTextChangedListener(watcher);

        _hintText = _getSpanTextHint(getHint());
        setHint("");
        append(_hintText);
        _hasHintText = true;
        setSelection(0);
    }

    private int _getSuffixLength() {
        return (StringHelper.isEmpty(_suffix)) ? 0 : _suffix.length();
    }

    private Spanned _getSpanTextHint(CharSequence hint) {
        if (hint == null)
            hint = "";
        SpannableStringBuilder textSpan = new SpannableStringBuilder(hint);
        if (hint.length() > 0)
            textSpan.setSpan(new ForegroundColorSpan(getHintTextColors().getDefaultColor()), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpan;
    }

    private void _processPlaceHolder(Editable s, int start, int count) {
        // The cursor is held at 0 while the placeholder shows, so the typed characters are the
        // first count characters. Example: placeholder "Say hi" with suffix " kg", typing "a"
        // gives "aSay hi kg". oldLen 7 is deleted, leaving " kg", and "a" is reinserted to give "a
        // kg".
        if (_hasHintText && count > 0) {
            _hasHintText = false;
            try {
                int oldLen = s.length() - _getSuffixLength();
                String oldValue = s.toString();
                s.delete(0, oldLen);
                s.insert(0, oldValue.substring(0, count));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (!_hasHintText && s.length() - _getSuffixLength() == 0) {
            _hasHintText = true;
            s.insert(0, _hintText);
        }
    }

    /**
     * onTextChanged stores the inserted count for afterTextChanged. isEditing stops the deletes
     * and inserts made by _processPlaceHolder from re-entering it.
     */
    private TextWatcher watcher = new TextWatcher() {
        private int start;
        private int count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (isEditing)
                return;

            isEditing = true;
            _processPlaceHolder(s, start, count);
            isEditing = false;

        }
    };
}
