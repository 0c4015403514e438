/*
 * An editable list of poll answers. Each row is an inflated EditText with a delete icon. The
 * holders list, the answers list and the child views share indexes: each add or delete changes all
 * three at the same position, and a text edit replaces the answer pair at its holder's index. Each
 * answer pairs an id, which is null for new rows, with its text. After structural changes,
 * _updateHoldersUI shows delete icons only above MIN rows, and _notifyAction tells the listener
 * whether another answer may still be added.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.social.models.PollAnswerItem;

import rx.functions.Action1;
import rx.functions.Action3;

public class SocialPollView extends LinearLayout {
    /**
     * Receives true while there are fewer than MAX rows, which lets the caller enable or disable
     * its own add control.
     */
    protected Action1<Boolean> _pollAction;

    protected final int MIN = 2;
    protected final int MAX = 5;

    protected final List<AnswerViewHolder> holders = new ArrayList<>();
    /**
     * Each pair holds the id first and the text second, at the same index as its holder.
     */
    protected final List<Pair<String, String>> answers = new ArrayList<>();

    public SocialPollView(Context context) {
        this(context, null);
    }

    public SocialPollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialPollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Starts with MIN empty rows, without taking focus.
        int count = 0;
        while (count < MIN) {
            _addHolder(new Pair<>((String) null, ""), false);

            count++;
        }
    }

    public void addAnswer() {
        // Does nothing once MAX rows exist.
        if (holders.size() < MAX) {
            _addHolder(new Pair<>((String) null, ""), true);
            _updateHoldersUI();
            _notifyAction();
        }
    }

    public void updateAnswers(List<PollAnswerItem> answers) {
        // An empty or null list keeps the current rows. Otherwise every row is replaced, with no
        // MAX cap: seven items give seven rows.
        if (CollectionHelper.isEmpty(answers)) {
            return;
        }

        this.answers.clear();
        holders.clear();
        removeAllViews();

        for (PollAnswerItem item : answers) {
            _addHolder(new Pair<>(item.id, item.content), false);
        }

        _updateHoldersUI();
        _notifyAction();
    }

    /**
     * Returns the internal list itself, so callers see later edits.
     */
    public List<Pair<String, String>> getAnswers() {
        return answers;
    }

    public void setPollAction(Action1<Boolean> pollAction) {
        _pollAction = pollAction;
    }

    private void _notifyAction() {
        if (_pollAction != null) {
            _pollAction.call(holders.size() < MAX);
        }
    }

    private void _updateHoldersUI() {
        // Despite its name, this is true when there are more than MIN rows: with three rows the
        // delete icons show, and with two they hide.
        boolean empty = holders.size() > MIN;
        for (AnswerViewHolder holder : holders) {
            holder.showDelete(empty);
        }
    }

    private void _addHolder(Pair<String, String> answer, boolean setFocus) {
        answers.add(answer);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.selection_edit_view, this, false);
        AnswerViewHolder holder = new AnswerViewHolder(view, _onEnterAction, _onDeleteAction, _onTextChangedAction);
        // setText fires the text watcher before the holder is in holders, so indexOf returns -1
        // and the change callback ignores it. The pair was already added above.
        holder.setText(answer.first, answer.second);
        holders.add(holder);
        addView(view);

        if (setFocus) {
            holder.requestFocus();
        }
    }

    private Action1<AnswerViewHolder> _onDeleteAction = new Action1<AnswerViewHolder>() {
        @Override
        public void call(AnswerViewHolder holder) {
            // Removes the view, the answer and the holder at the same index to keep the three
            // aligned.
            int position = holders.indexOf(holder);
            if (position < 0) {
                return;
            }

            removeViewAt(position);
            answers.remove(position);
            holders.remove(position);
            // Focus moves to the last remaining row.
            holders.get(holders.size() - 1).requestFocus();

            _updateHoldersUI();
            _notifyAction();
        }
    };

    private Action1<AnswerViewHolder> _onEnterAction = new Action1<AnswerViewHolder>() {
        @Override
        public void call(AnswerViewHolder holder) {
            // Enter is ignored once MAX rows exist.
            if (holders.size() >= MAX) {
                return;
            }

            int lastPos = holders.size() - 1;
            int position = holders.indexOf(holder);
            // Enter on the last row appends a new focused row; on an earlier row it moves focus
            // down. With three rows, Enter on index 2 creates index 3, while Enter on index 0
            // focuses index 1.
            if (position >= 0 && position >= lastPos) {
                _addHolder(new Pair<>((String) null, ""), true);
                _updateHoldersUI();
                _notifyAction();
            } else {
                holders.get(position + 1).requestFocus();
            }
        }
    };

    private Action3<String, String, AnswerViewHolder> _onTextChangedAction = new Action3<String, String, AnswerViewHolder>() {
        @Override
        public void call(String id, String content, AnswerViewHolder holder) {
            int position = holders.indexOf(holder);
            if (position < 0) {
                return;
            }

            // Replaces the pair at the holder's index, keeping the id the holder was given.
            answers.set(position, new Pair<>(id, content));
            _notifyAction();
        }
    };

    /**
     * Wraps one answer row and reports Enter, delete and text changes back to the poll view
     * through the actions passed in.
     */
    public static class AnswerViewHolder {
        private Action1<AnswerViewHolder> _deleteAction;
        private Action1<AnswerViewHolder> _enterAction;
        private Action3<String, String, AnswerViewHolder> _textChangedAction;

        private EditText _edtAnswer;
        private ImageView _imgDelete;

        /**
         * Id carried back with every text change so edited answers keep their identity.
         */
        private String _id;

        public AnswerViewHolder(View view,
                                Action1<AnswerViewHolder> enterAction,
                                Action1<AnswerViewHolder> deleteAction,
                                Action3<String, String, AnswerViewHolder> textChangedAction) {
            _enterAction = enterAction;
            _deleteAction = deleteAction;
            _textChangedAction = textChangedAction;

            _edtAnswer = (EditText) view.findViewById(R.id.edtAnswer);
            _imgDelete = (ImageView) view.findViewById(R.id.imgDelete);

            _imgDelete.setOnClickListener(_onDeleteClick);
            _edtAnswer.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Enter is consumed on both key down and key up, so no newline is typed, but
                    // the callback fires only on key up: once per press.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event != null && event.getAction() == KeyEvent.ACTION_UP && _enterAction != null) {
                            _enterAction.call(AnswerViewHolder.this);
                        }
                        return true;
                    }
                    return false;
                }
            });

            _edtAnswer.addTextChangedListener(_onTextChanged);
        }

        public void setText(String id, String text) {
            _id = id;
            _edtAnswer.setText(text);
        }

        public void requestFocus() {
            _edtAnswer.requestFocus();
        }

        public void showDelete(boolean show){
            _imgDelete.setVisibility(show ? VISIBLE : GONE);
        }

        private View.OnClickListener _onDeleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_deleteAction != null) {
                    _deleteAction.call(AnswerViewHolder.this);
                }
            }
        };

        private TextWatcher _onTextChanged = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reports the id, the full current text and this holder after each edit.
                if (editable != null && _onTextChanged != null) {
                    _textChangedAction.call(_id, editable.toString(), AnswerViewHolder.this);
                }
            }
        };
    }
}
