/*
 * Shows one colored Snackbar at a time for errors, notifications and warnings. The public
 * overloads find a parent view, either from an ActivityBase's popup view and bottom margin or from
 * the current activity held by ApplicationState, and pass it to _show. A single static field holds
 * the visible bar, so a new message dismisses the previous one. Each dismissal made here first
 * calls NetworkMessageHelper.reset.
 */
package drataren.workmates.shared.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class SnackBarMessage {
    public enum MessageType {
        Error,
        Notification,
        Warning,
        Unknown
    }

    /**
     * Holds only the most recently created bar; its own dismiss callback clears it.
     */
    private static Snackbar _snackBar;

    public static void showError(String message) {
        show(message, MessageType.Error);
    }

    public static void showGenericError() {
        show("An error occurred, please try again.", MessageType.Error);
    }

    public static void showNotification(String message) {
        show(message, MessageType.Notification);
    }

    public static void showWarning(String message) {
        show(message, MessageType.Warning);
    }

    public static void show(Activity activity, String message, MessageType messageType) {
        show(activity, message, messageType, null);
    }

    public static void show(String message, MessageType messageType) {
        show(message, messageType, null);
    }

    public static void show(String message, MessageType messageType, Delegate<Object> listener) {
        show(ApplicationState.getCurrentActivity(), message, messageType, listener);
    }

    /**
     * An activity that is not an ActivityBase, including null, shows nothing, because the popup
     * view and bottom margin come from that type.
     */
    public static void show(Activity activity, String message, MessageType messageType, Delegate<Object> listener) {
        ActivityBase actx = activity instanceof ActivityBase ? (ActivityBase) activity : null;
        if (actx != null) {
            _show(actx.getPopupView(), actx.getBottomMargin(), message, messageType, listener);
        }
    }

    public static void show(View parent, String message, MessageType messageType) {
        _show(parent, 0, message, messageType, null);
    }

    private static void _show(View parent, int bottomMargin, String message, MessageType messageType, Delegate<Object> listener) {
        if (parent == null)
            return;
        if (StringHelper.isEmpty(message))
            return;
        // When UIHelper reports a policy dialog view, the bar attaches there with no bottom margin
        // instead of to the requested parent.
        View view = UIHelper.getPolicyDialogView();
        if (view != null) {
            parent = view;
            bottomMargin = 0;
        }
        if (_snackBar != null && _snackBar.isShown()) {
            NetworkMessageHelper.reset();
            _snackBar.dismiss();
        }
        // 5000 is passed as a custom duration in milliseconds, so the bar hides itself after five
        // seconds unless dismissed earlier.
        _snackBar = Snackbar.make(parent, message, 5000);
        _snackBar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // Dismissing an old bar fires its callback after the field already points at the
                // new one; the identity check keeps that late callback from clearing the new bar.
                if (_snackBar == transientBottomBar)
                    _snackBar = null;
            }
        });
        _snackBar.setActionTextColor(Color.WHITE);
        // The DISMISS action takes the same reset-then-dismiss path used when a new message
        // replaces a bar.
        _snackBar.setAction("DISMISS", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_snackBar != null) {
                    NetworkMessageHelper.reset();
                    _snackBar.dismiss();
                }
            }
        });

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) _snackBar.getView();
        // update margin bottom
        layout.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // The bottom margin is applied only when the bar's layout params are
        // FrameLayout.LayoutParams; other param types keep their margins.
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).bottomMargin = bottomMargin;
        }

        // hook event click on message
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_snackBar != null) {
                    NetworkMessageHelper.reset();
                    _snackBar.dismiss();
                }
                // Tapping the message body dismisses the bar first, then calls the listener with
                // the tapped view and a null argument.
                if (listener != null)
                    listener.execute(v, null);
            }
        });
        TextView txtSnackbar = layout.findViewById(R.id.snackbar_text);
        txtSnackbar.setTextColor(Color.WHITE);
        txtSnackbar.setMaxLines(3);

        Resources res = parent.getResources();
        switch (messageType) {
            case Error:
                layout.setBackgroundColor(res.getColor(R.color.errorBackground));
                break;
            case Notification:
                layout.setBackgroundColor(res.getColor(R.color.notifyBackground));
                break;
            case Warning:
                layout.setBackgroundColor(res.getColor(R.color.warningBackground));
                break;
            // Unknown keeps the Snackbar's default background.
            default:
                break;

        }
        _snackBar.show();
    }
}
