/*
 * Shows a form for reporting a user, with reasons as radio options and optional photo attachments.
 * The user is named in the prompt from the "#name" intent extra. The report button is enabled once
 * any reason is chosen, and pressing it sets showMessageUserReport and closes the screen. Tapping
 * the attach area asks CameraHelper for photos and rebuilds a row of removable 90dp thumbnails
 * from each result.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.utilities.CameraHelper;

public class ReportUserActivity extends ProcessActivity {
    private TextView _txtReport;
    private BackHeaderView _backHeaderView;
    private RoundButton _btnReport;
    private RadioGroup _rdoGroup;
    private String _name;
    private View _attachView;
    private LinearLayout _imageCollectionView;

    private boolean _isValid;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.activity_report_user);

        _name = getIntent().getStringExtra("#name");
        _rdoGroup = findViewById(R.id.rdoGroup);
        _txtReport = findViewById(R.id.txtReport);
        _btnReport = findViewById(R.id.btnReport);
        _attachView = findViewById(R.id.attachView);
        _backHeaderView = findViewById(R.id.backHeaderView);
        _imageCollectionView = findViewById(R.id.imageCollectionView);

        // A missing name is formatted as an empty string so the prompt never shows "null".
        _txtReport.setText(String.format(getString(R.string.Is_name_misbehaving_Please_let_us_know_more_about_what_did_this_person_do), _name != null ? _name : ""));
        _backHeaderView.setTitle(getString(R.string.Report_abusive_user));
        _backHeaderView.setBackAction(() -> finish());
        _btnReport.setEnabled(false);
        _btnReport.setOnClickListener(v -> {
            if (!_isValid) return;

            showMessageUserReport = true;
            finish();
        });
        _attachView.setOnClickListener(v -> {
            // Each emitted list replaces all thumbnails, so a second pick shows only the new
            // images instead of adding to the earlier ones.
            CameraHelper.addPhotos(this, 10, false).subscribe(images -> {
                // Converted once per result so every thumbnail gets the same square size in
                // pixels.
                int dp90 = (int) UIHelper.dp2Px(90);
                _imageCollectionView.removeAllViews();
                for (ImageFileInfo item : images) {
                    ImageWrapper imageView = new ImageWrapper(this);
                    // An image with no file still gets a wrapper, which then shows only its
                    // placeholder.
                    if (item.file != null)
                        imageView.fromFile(item.file.getPath());

                    imageView.id(item.id)
                            .isRemovable(true)
                            .onRemoved(new Delegate<String>() {
                                @Override
                                public void execute(Object sender, String key) {
                                    ((ImageWrapper) sender).dispose();
                                    _imageCollectionView.removeView((View) sender);
                                }
                            })
                            .layoutWidth(dp90)
                            .layoutHeight(dp90)
                            .showPlaceHolder(true)
                            .showLoadingIndicator(true)
                            .build();
                    _imageCollectionView.addView(imageView);
                }
            });
        });
        _rdoGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any reason counts, and once valid nothing here clears the flag.
            _isValid = true;
            _btnReport.setEnabled(true);
        });
    }

    /**
     * The name is only displayed; it is stored under the key read back in onCreateContentView.
     */
    public static void startActivity(Context context, String name) {
        Intent intent = new Intent(context, ReportUserActivity.class);
        intent.putExtra("#name", name);
        context.startActivity(intent);
    }
}
