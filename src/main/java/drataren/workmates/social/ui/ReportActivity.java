/*
 * Shows a form for reporting inappropriate content, where the report button stays disabled until a
 * radio option is chosen. Pressing it then sets showMessageReport and closes the screen; the
 * chosen option itself is not read here.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class ReportActivity extends ProcessActivity {
    private BackHeaderView _backHeaderView;
    private RoundButton _btnReport;
    private RadioGroup _rdoGroup;

    private boolean _isValid;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.activity_report);

        _rdoGroup = findViewById(R.id.rdoGroup);
        _btnReport = findViewById(R.id.btnReport);
        _backHeaderView = findViewById(R.id.backHeaderView);

        _backHeaderView.setTitle(getString(R.string.Report_inappropriate_content));
        _backHeaderView.setBackAction(() -> finish());
        _btnReport.setEnabled(false);
        _btnReport.setOnClickListener(v -> {
            // The guard repeats the disabled state, so a click before any choice does nothing.
            if (!_isValid) return;

            showMessageReport = true;
            finish();
        });
        _rdoGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any selection counts as valid, and nothing in this screen clears the flag again.
            _isValid = true;
            _btnReport.setEnabled(true);
        });

    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context, ReportActivity.class);
        context.startActivity(intent);
    }
}
