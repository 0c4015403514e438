package drataren.workmates.people.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Vertical holder of the skill chip rows. obsWidth emits false until the view has been laid out,
 * then true each time its width changes, so the rows can be rebuilt for the new width.
 */
public class SkillContentView extends LinearLayout {
    private final BehaviorSubject<Boolean> _widthSource = BehaviorSubject.create(false);
    public final Observable<Boolean> obsWidth = _widthSource.asObservable();

    public SkillContentView(Context context) {
        this(context, null);
    }

    public SkillContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            _widthSource.onNext(w > 0);
        }
    }
}
