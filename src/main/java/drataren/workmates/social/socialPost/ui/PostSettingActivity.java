/*
 * Screen where the author decides whether a post accepts comments and whether its audience is
 * notified. Callers start it through startActivityResult with the current values, and each row's
 * switch starts from its intent extra. Tapping a row flips its switch, and Done returns both
 * values under the same extra keys with RESULT_OK. Back finishes without setting a result, so the
 * caller receives RESULT_CANCELED and no values.
 */
package drataren.workmates.social.socialPost.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class PostSettingActivity extends ProcessActivity {
    private SettingHolder _commentHolder;
    private SettingHolder _notifyHolder;
    private TextView _txtDone;
    private ImageView _imgBack;


    /**
     * Request code passed to startActivityForResult. The caller matches it when the result
     * returns.
     */
    public static final int REQUEST_CODE = 901;
    /**
     * These keys name both the input extras and the returned result extras.
     */
    public static final String COMMENT_ENABLE = "$comment";
    public static final String NOTIFY_ENABLE = "$notify";


    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.post_setting_activity);

        _imgBack = (ImageView) findViewById(R.id.imgBack);
        _txtDone = (TextView) findViewById(R.id.txtDone);

        // A missing extra defaults to true, so each setting starts enabled unless the caller says
        // otherwise.
        _commentHolder = new SettingHolder(findViewById(R.id.commentSettingView), getIntent().getBooleanExtra(COMMENT_ENABLE, true));
        _commentHolder.setText(getResources().getString(R.string.comments), getResources().getString(R.string.people_comment_post));

        _notifyHolder = new SettingHolder(findViewById(R.id.notifySettingView), getIntent().getBooleanExtra(NOTIFY_ENABLE, true));
        _notifyHolder.setText(getResources().getString(R.string.notify_audience), getResources().getString(R.string.push_notification_sent));

        _imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        _txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(COMMENT_ENABLE, _commentHolder.isSelected());
                data.putExtra(NOTIFY_ENABLE, _notifyHolder.isSelected());
                // Both values are returned together, even when neither was changed.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    public static void startActivityResult(Activity activity, boolean enableComment, boolean enableNotify) {
        Intent intent = new Intent(activity, PostSettingActivity.class);
        intent.putExtra(COMMENT_ENABLE, enableComment);
        intent.putExtra(NOTIFY_ENABLE, enableNotify);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * One setting row holds a title, a description and a switch whose checked state is the
     * setting's value.
     */
    private static class SettingHolder {
        private TextView _txtText;
        private TextView _txtDesc;
        private Switch _swSelected;

        public SettingHolder(View viewSetting, boolean selected) {

            _txtText = (TextView) viewSetting.findViewById(R.id.txtText);
            _txtDesc = (TextView) viewSetting.findViewById(R.id.txtDesc);
            _swSelected = (Switch) viewSetting.findViewById(R.id.swSelected);
            _swSelected.setChecked(selected);

            // A tap anywhere on the row toggles the switch, not only a tap on the switch itself.
            viewSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _swSelected.setChecked(!_swSelected.isChecked());
                }
            });
        }

        public void setText(String title, String desc) {
            _txtText.setText(title);
            _txtDesc.setText(desc);
        }

        /**
         * Reads the switch's current state, so Done captures the latest toggle.
         */
        public boolean isSelected() {
            return _swSelected.isChecked();
        }
    }
}
