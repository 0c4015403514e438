/*
 * Builds a full-screen filter dialog from a fixed layout with back, clear, apply and cancel header
 * buttons, a list and a header area, and routes each click to a hook for subclasses. Apply runs
 * onApply and dismisses only when isValid returns true; back runs onBack and then dismisses;
 * cancel dismisses first and then runs onCancel; clear only calls onClear and leaves the dialog
 * open. The apply button starts disabled.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drataren.android.common.ui.dialog.DialogBase;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public abstract class ListFilterDialog extends DialogBase {
    protected final TextView           txtBack;
    protected final TextView           txtClear;
    protected final TextView           txtTitle;
    protected final TextView           txtApply;
    protected final TextView           txtCancel;
    protected final RecyclerView       recyclerView;
    protected final ViewGroup          headerContentView;
    private final int                  _enableColor;
    private final int                  _disableColor;

    public ListFilterDialog(Context context) {
        super(context, R.layout.dialog_list_filter);
        txtBack = (TextView) findViewById(R.id.txtBack);
        txtClear = (TextView) findViewById(R.id.txtClear);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtApply = (TextView) findViewById(R.id.txtApply);
        txtCancel = (TextView) findViewById(R.id.txtCancel);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        headerContentView = (ViewGroup) findViewById(R.id.headerContentView);
        // Both colors are read once here and used only by enableClear.
        _enableColor = context.getResources().getColor(R.color.filter_application_text_color);
        _disableColor = context.getResources().getColor(R.color.filter_text_clear_button_disable);

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
                dismiss();
            }
        });

        txtClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClear();
            }
        });

        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isValid is false the click is ignored and the dialog stays open.
                if (!isValid())
                    return;
                onApply();
                dismiss();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses before onCancel runs, unlike apply and back, where the hook
                // runs first.
                dismiss();
                onCancel();
            }
        });
        // Apply starts disabled; it stays that way until a subclass enables it again.
        UIHelper.enableUIView(txtApply, false);
    }

    protected abstract boolean isValid();

    protected abstract void onApply();

    protected abstract void onCancel();

    /**
     * Empty by default; the back button dismisses whether or not this is overridden.
     */
    protected void onBack() {}

    protected void onClear() {}

    /**
     * Only changes the clear button's color; clicks still reach onClear either way.
     */
    protected void enableClear(boolean flag) {
        txtClear.setTextColor(flag ? _enableColor : _disableColor);
    }

    public void setTitleText(String text) {
        txtTitle.setText(text);
    }

    public void showBack(boolean visible) {
        UIHelper.setVisibility(txtBack, visible);
    }

    public void showClear(boolean visible) {
        UIHelper.setVisibility(txtClear, visible);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
