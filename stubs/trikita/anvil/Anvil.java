// Stand-in for trikita Anvil (reactive view binding): mount/unmount/render, re-applying changed attributes.
package trikita.anvil;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Each mounted view keeps its renderable. A render runs the renderable with the view as current
 * view; every attribute call is matched by position with the one of the previous render and its
 * function is applied only when the value (or the function's class) changed.
 */
public final class Anvil {
    public interface Renderable {
        void view();
    }

    public interface AttrFunc<T> {
        void apply(View v, T newValue, T oldValue);
    }

    private static final Map<View, Mount> MOUNTS = new WeakHashMap<>();
    private static Mount current;
    private static int rendering;
    private static boolean pending;

    private Anvil() {
    }

    public static <T extends View> T mount(T view, Renderable renderable) {
        Mount mount = new Mount(view, renderable);
        MOUNTS.put(view, mount);
        rendering++;
        try {
            mount.render();
        } finally {
            rendering--;
        }
        if (pending && rendering == 0) render();
        return view;
    }

    public static void unmount(View view) {
        MOUNTS.remove(view);
    }

    public static void render() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(Anvil::render);
            return;
        }
        if (rendering > 0) {
            pending = true;
            return;
        }
        rendering++;
        try {
            int passes = 0;
            do {
                pending = false;
                for (Mount mount : new ArrayList<>(MOUNTS.values())) {
                    mount.render();
                }
            } while (pending && ++passes < 10);
        } finally {
            rendering--;
            pending = false;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> void attr(AttrFunc<T> func, T value) {
        if (current == null) {
            throw new IllegalStateException("Anvil attribute set outside a mounted renderable");
        }
        current.attr((AttrFunc<Object>) func, value);
    }

    private static final class Mount {
        private final WeakReference<View> view;
        private final Renderable renderable;
        private final List<Object[]> attrs = new ArrayList<>();
        private int index;

        Mount(View view, Renderable renderable) {
            this.view = new WeakReference<>(view);
            this.renderable = renderable;
        }

        /**
         * Runs the renderable only to match attribute calls. Real Anvil also creates, reuses and
         * removes the child views a renderable declares, which this stub never does.
         */
        void render() {
            if (view.get() == null) return;
            Mount outer = current;
            current = this;
            index = 0;
            try {
                renderable.view();
            } finally {
                current = outer;
            }
        }

        void attr(AttrFunc<Object> func, Object value) {
            int i = index++;
            if (i < attrs.size()) {
                Object[] previous = attrs.get(i);
                if (previous[0] == func.getClass() && Objects.equals(previous[1], value)) {
                    return;
                }
                Object oldValue = previous[0] == func.getClass() ? previous[1] : null;
                attrs.set(i, new Object[]{func.getClass(), value});
                func.apply(view.get(), value, oldValue);
            } else {
                attrs.add(new Object[]{func.getClass(), value});
                func.apply(view.get(), value, null);
            }
        }
    }
}
