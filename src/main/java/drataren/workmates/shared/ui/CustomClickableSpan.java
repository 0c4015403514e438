/*
 * Draws a clickable stretch of text and, on a tap, runs either a Delegate or an Action0, whichever
 * of the two constructors was used.
 */
package drataren.workmates.shared.ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;

import rx.functions.Action0;

/**
 * A clickable run of text in a typeface and (when given) a color, without underline.
 */
public class CustomClickableSpan extends ClickableSpan {
    private final Delegate _delegate;
    private final Action0 _action;
    private final Typeface _typeface;
    private final Integer _color;

    /**
     * A click runs the delegate with the clicked view as sender.
     */
    public CustomClickableSpan(Delegate delegate, Typeface typeface, Integer color) {
        _delegate = delegate;
        _action = null;
        _typeface = typeface;
        _color = color;
    }

    public CustomClickableSpan(Action0 action, Typeface typeface, Integer color) {
        _delegate = null;
        _action = action;
        _typeface = typeface;
        _color = color;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View widget) {
        // Each constructor sets only one of the two, so at most one runs; the delegate gets the
        // tapped view and a null argument.
        if (_delegate != null) _delegate.execute(widget, null);
        if (_action != null) _action.call();
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The base span first applies the link color and underline; the lines after it drop the
        // underline and replace typeface and color only when given, so a null color keeps the link
        // color.
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
        if (_typeface != null) paint.setTypeface(_typeface);
        if (_color != null) paint.setColor(_color);
    }
}
