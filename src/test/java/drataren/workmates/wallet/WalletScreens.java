package drataren.workmates.wallet;

import android.app.Activity;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.wallet.ui.WalletActivity;

/** The steps the wallet's tests share: the way into the wallet, taps by text, the stand-in's balances. */
public final class WalletScreens {
    private WalletScreens() {
    }

    /** Signs in as Chloe (450 points in the stand-in; an earlier test's session of hers opens again) and opens More > Wallet. */
    public static Activity openWallet() {
        Activity home = drataren.workmates.task.Screens.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> a.findViewById(R.id.walletView) != null && a.findViewById(R.id.walletView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.walletView));
        return AppDriver.followTo(home, WalletActivity.class);
    }

    /** The shown view whose text (or its first line) is the given one. */
    public static android.view.View viewWithText(android.view.View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) root).getText()).trim().split("\n")[0]))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = viewWithText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    public static Activity tap(Activity activity, String text) {
        activity = AppDriver.followToText(activity, text);
        AppDriver.tap(viewWithText(activity.getWindow().getDecorView(), text));
        return activity;
    }

    public static int balance(String employeeId) {
        return walletData().getAsJsonObject("points").get(employeeId).getAsInt();
    }

    /** Taps the list row that shows the text (the row itself, as a finger on the text would). */
    public static Activity tapRow(Activity activity, String text) {
        activity = AppDriver.followUntil(activity, a -> viewWithText(a.getWindow().getDecorView(), text) != null, 0, 60000);
        android.view.View view = viewWithText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + AppDriver.visibleTexts(activity));
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            view = (android.view.View) view.getParent();
        AppDriver.tap(view);
        return activity;
    }

    public static com.google.gson.JsonObject walletData() {
        return BackendRule.server().getData().get("wallet").getAsJsonObject();
    }
}
