// Stand-in for trikita Anvil's DSL: the attribute setters the app's Anvil renderables call.
package trikita.anvil;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Only eight attribute setters plus the generic attr exist here, whereas Anvil's generated DSL
 * offers setters for most Android view properties; each setter here passes a singleton AttrFunc
 * and the value to Anvil.attr, and the click, check and text listeners call Anvil.render after the
 * app's listener runs.
 */
public class DSL extends BaseDSL {
    private static final Map<View, ForwardingWatcher> WATCHERS = new WeakHashMap<>();

    public static <T> void attr(Anvil.AttrFunc<T> func, T value) {
        Anvil.attr(func, value);
    }

    public static void visibility(boolean visible) {
        Anvil.attr(Visibility.FUNC, visible);
    }

    public static void text(CharSequence text) {
        Anvil.attr(Text.FUNC, text);
    }

    public static void textColor(int color) {
        Anvil.attr(TextColor.FUNC, color);
    }

    public static void enabled(boolean enabled) {
        Anvil.attr(Enabled.FUNC, enabled);
    }

    public static void alpha(float alpha) {
        Anvil.attr(Alpha.FUNC, alpha);
    }

    public static void checked(boolean checked) {
        Anvil.attr(Checked.FUNC, checked);
    }

    public static void onClick(View.OnClickListener listener) {
        Anvil.attr(OnClick.FUNC, listener);
    }

    public static void onCheckedChange(CompoundButton.OnCheckedChangeListener listener) {
        Anvil.attr(OnCheckedChange.FUNC, listener);
    }

    /** One watcher stays on the view and forwards to the latest listener, so renders never stack watchers. */
    public static void onTextChanged(TextWatcher watcher) {
        Anvil.attr(OnTextChanged.FUNC, watcher);
    }

    private enum Visibility implements Anvil.AttrFunc<Boolean> {
        FUNC;

        @Override
        public void apply(View v, Boolean value, Boolean old) {
            v.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    private enum Text implements Anvil.AttrFunc<CharSequence> {
        FUNC;

        @Override
        public void apply(View v, CharSequence value, CharSequence old) {
            ((TextView) v).setText(value);
        }
    }

    private enum TextColor implements Anvil.AttrFunc<Integer> {
        FUNC;

        @Override
        public void apply(View v, Integer value, Integer old) {
            ((TextView) v).setTextColor(value);
        }
    }

    private enum Enabled implements Anvil.AttrFunc<Boolean> {
        FUNC;

        @Override
        public void apply(View v, Boolean value, Boolean old) {
            v.setEnabled(value);
        }
    }

    private enum Alpha implements Anvil.AttrFunc<Float> {
        FUNC;

        @Override
        public void apply(View v, Float value, Float old) {
            v.setAlpha(value);
        }
    }

    private enum Checked implements Anvil.AttrFunc<Boolean> {
        FUNC;

        @Override
        public void apply(View v, Boolean value, Boolean old) {
            ((CompoundButton) v).setChecked(value);
        }
    }

    private enum OnClick implements Anvil.AttrFunc<View.OnClickListener> {
        FUNC;

        @Override
        public void apply(View v, View.OnClickListener value, View.OnClickListener old) {
            v.setOnClickListener(value == null ? null : view -> {
                value.onClick(view);
                Anvil.render();
            });
        }
    }

    private enum OnCheckedChange implements Anvil.AttrFunc<CompoundButton.OnCheckedChangeListener> {
        FUNC;

        @Override
        public void apply(View v, CompoundButton.OnCheckedChangeListener value, CompoundButton.OnCheckedChangeListener old) {
            ((CompoundButton) v).setOnCheckedChangeListener(value == null ? null : (button, checked) -> {
                value.onCheckedChanged(button, checked);
                Anvil.render();
            });
        }
    }

    private enum OnTextChanged implements Anvil.AttrFunc<TextWatcher> {
        FUNC;

        @Override
        public void apply(View v, TextWatcher value, TextWatcher old) {
            ForwardingWatcher forwarding = WATCHERS.get(v);
            if (forwarding == null) {
                forwarding = new ForwardingWatcher();
                WATCHERS.put(v, forwarding);
                ((TextView) v).addTextChangedListener(forwarding);
            }
            forwarding.target = value;
        }
    }

    private static final class ForwardingWatcher implements TextWatcher {
        TextWatcher target;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (target != null) target.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (target != null) target.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (target != null) target.afterTextChanged(s);
            Anvil.render();
        }
    }
}
