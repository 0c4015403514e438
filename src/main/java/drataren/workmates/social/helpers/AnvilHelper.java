package drataren.workmates.social.helpers;

import android.view.View;

import rx.functions.Action1;
import trikita.anvil.Anvil;
import trikita.anvil.DSL;

/**
 * Null-safe Anvil mounting for views that may be missing from a layout.
 */
public class AnvilHelper {
    public static <T extends View> T mount(T view, Anvil.Renderable renderable) {
        return view == null ? null : Anvil.mount(view, renderable);
    }

    /**
     * Mounts a click listener that hands the clicked view to action.
     */
    public static <T extends View> T bindClickEvent(T view, final Action1<View> action) {
        return mount(view, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.call(v);
                    }
                });
            }
        });
    }
}
