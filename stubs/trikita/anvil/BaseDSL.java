// Stand-in for trikita Anvil's BaseDSL: the text watcher helper the app's Anvil bindings use.
package trikita.anvil;

import android.text.Editable;
import android.text.TextWatcher;

public class BaseDSL {
    public abstract static class SimpleTextWatcher implements TextWatcher {
        public abstract void onTextChanged(CharSequence text);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
