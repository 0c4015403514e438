/*
 * Collects a signature, either drawn on a SignatureEditView or taken from the signed-in user's
 * short name, and submits it. There are two modes: startActivity passes a post id, which confirms
 * a social post, and startActivityResult passes a task id, which approves or denies a task.
 * onCreateContentView reads the extras and wires the listeners. _updateSign keeps the _hasSigned
 * and _signByUSer flags in step with the views, and the header action reads those flags to decide
 * how to build the signature string. The zoom buttons switch between portrait and landscape
 * layouts and request the matching orientation.
 */
package drataren.workmates.social.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.model.SignatureData;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.ui.view.SignatureEditView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.models.ApprovalData;

import rx.functions.Action0;

public class SignatureActivity extends ProcessActivity {
    /**
     * Target height for the drawn signature. The header action divides it by the edit view's
     * current height to get the scale, so a 600 px view gives 150 / 600 = 0.25.
     */
    private static final int REQUEST_SIGNATURE_HEIGHT = 150;


    /**
     * Gates the header action; changed only through _updateSign.
     */
    private boolean _hasSigned;
    /**
     * True while the switch selects the user's name. The submitted string is then the name text
     * instead of a drawing, and the zoom buttons do nothing.
     */
    private boolean _signByUSer;
    /**
     * Tracks which layout is shown; it starts from the requested orientation and is flipped by
     * each zoom click.
     */
    private boolean _isPortrait;
    private boolean _isSocialPost;

    private boolean _isApprove;

    private String _postId;
    private String _action;
    private String _taskId;
    private String _comment;

    private TextView _txtSignature;
    private TextView _txtUser;
    private TextView _txtTime;
    private TextView _txtWarning;
    private ImageView _imgProfile;
    private TransformImage _imgZoom;
    private TransformImage _imgErase;

    private TransformImage _imgZoomL;
    private TransformImage _imgEraseL;

    private HeaderActionView _actionView;
    private SignatureEditView _signEditView;

    private Switch _switchSign;

    private View _signUserView;
    private View _portraitView;
    private View _landscapeView;
    private View _signEmptyView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        //view
        setContentView(R.layout.signature_activity);

        //extras
        _postId = getIntent().getStringExtra("$postId");
        _taskId = getIntent().getStringExtra("$taskId");
        _action = getIntent().getStringExtra("$action");
        _comment = getIntent().getStringExtra("$comment");
        _isApprove = getIntent().getBooleanExtra("$isApprove", false);

        People user = AuthenticationStore.getUser();

        String shortName = null;
        if (user != null) {
            shortName = user.getShortName();
        }

        // This compares the orientation the activity requested, not the device's actual one, so
        // the flag is true only when portrait was requested explicitly.
        _isPortrait = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // A non-empty post id selects social-post mode; otherwise the screen acts on a task.
        _isSocialPost = !StringHelper.isEmpty(_postId);

        //header action view
        _actionView = (HeaderActionView) findViewById(R.id.headerActionView);
        _actionView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        if (_isSocialPost) {
            _actionView.setTitle("Confirm & Sign");
            _actionView.setActionText("Done");
        } else {
            _actionView.setTitle(_isApprove ? "Approve Request" : "Deny Request");
            _actionView.setActionText("Submit");
        }

        //signature view
        _switchSign = (Switch) findViewById(R.id.switchSign);
        _portraitView = findViewById(R.id.portraitView);
        _signUserView = findViewById(R.id.signUserView);
        _signEditView = (SignatureEditView) findViewById(R.id.signEditView);
        _signEmptyView = findViewById(R.id.signEmptyView);
        _landscapeView = findViewById(R.id.landscapeView);
        _txtUser = (TextView) findViewById(R.id.txtUser);
        _txtTime = (TextView) findViewById(R.id.txtTime);
        _txtWarning = (TextView) findViewById(R.id.txtWarning);
        _txtSignature = (TextView) findViewById(R.id.txtSignature);
        _imgZoom = (TransformImage) findViewById(R.id.imgZoom);
        _imgErase = (TransformImage) findViewById(R.id.imgErase);
        _imgZoomL = (TransformImage) findViewById(R.id.imgZoomL);
        _imgEraseL = (TransformImage) findViewById(R.id.imgEraseL);

        _imgProfile = (ImageView) findViewById(R.id.imgProfile);

        Typeface typeface = UIHelper.getJournalTypeface();
        if (typeface != null) {
            _txtSignature.setTypeface(typeface);
        }

        // The first action submits. The second only finishes the activity.
        _actionView.setActionListener((new Action0() {
            @Override
            public void call() {
                // Nothing is sent until a signature exists, whether drawn or chosen by the switch.
                if (!_hasSigned) {
                    return;
                }

                // Float division, so a 300 px tall view gives 150 / 300 = 0.5 rather than an
                // integer 0.
                float scale = (float) REQUEST_SIGNATURE_HEIGHT / _signEditView.getHeight();
                String base64;
                // In name mode the variable holds the plain short-name text, not encoded image
                // data.
                if (_signByUSer) {
                    base64 = _txtSignature.getText().toString();
                }
                else {
                    base64 = SocialItemHelper.parseSignature(_signEditView.getData(), scale);
                }
                // The post id is checked first. If both ids are empty, nothing is sent and the
                // screen stays open.
                if (!StringHelper.isEmpty(_postId)) {
                    // The signature is wrapped in SignatureData and serialized to JSON. The
                    // activity closes only when the helper invokes the callback.
                    SocialItemHelper.confirmMandatory(SignatureActivity.this, _postId, JsonHelper.serialize(new SignatureData(base64)), new Action0() {
                        @Override
                        public void call() {
                            finish();
                        }
                    });
                }
                else if (!StringHelper.isEmpty(_taskId)) {
                    // RESULT_OK lets the caller of startActivityResult see, in onActivityResult,
                    // that the task action went through.
                    ApprovalData approvalData = new ApprovalData(_comment, base64, _action);
                    TaskHelper.executeTaskAction(SignatureActivity.this, _taskId, approvalData, new Action0() {
                        @Override
                        public void call() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        }), new Action0() {
            @Override
            public void call() {
                finish();
            }
        });

        // The first drawn stroke marks the screen as signed in drawing mode, which enables the
        // action.
        _signEditView.setOnSignAction(new Action0() {
            @Override
            public void call() {
                _updateSign(true, false, false);
            }
        });

        _imgZoom.setOnClickListener(_onZoomClick);
        _imgZoomL.setOnClickListener(_onZoomClick);
        _imgErase.setOnClickListener(_onEraseClick);
        _imgEraseL.setOnClickListener(_onEraseClick);
        _switchSign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the switch uses the name and clears any drawing. Unchecking clears both
                // flags and the drawing, so the user must sign again.
                _updateSign(isChecked, true, isChecked);
            }
        });

        // shortName is null when no user is stored, which leaves both texts empty.
        _txtUser.setText(shortName);
        _txtSignature.setText(shortName);
        // The warning shows only for social posts; the zoom handler applies the same rule again,
        // and only in portrait.
        UIHelper.setVisibility(_txtWarning, !StringHelper.isEmpty(_postId));
        UIHelper.setPeopleImageView(_imgProfile, PeopleHelper.getPeopleImageResourceUrl(user));

        // Today's date, shown with an abbreviated month, two-digit day and four-digit year.
        _txtTime.setText(DateTimeHelper.format(new Date(), "MMM dd, yyyy"));
    }

    /**
     * update UI when sign
     *
     * @param isSign true if have sign or switch with user
     * @param isErase true if erase button clicked
     * @param isUser true if use user signature
     */
    private void _updateSign(boolean isSign,boolean isErase, boolean isUser) {
        // Callers pass (true, false, false) when a stroke is drawn, (checked, true, checked) from
        // the switch and (false, true, false) from erase.
        _hasSigned = isSign;
        _signByUSer = isUser;
        // Drawing is locked while the name signature is in use.
        _signEditView.enableSign(!isUser);
        _actionView.enableAction(_hasSigned || _signByUSer);
        _signEmptyView.setVisibility(isSign ? View.GONE : View.VISIBLE);
        _txtSignature.setVisibility(!isUser ? View.GONE : View.VISIBLE);

        // Erase icons are coloured only when there is something to erase, and grey otherwise.
        _imgErase.setTransformColor(getResources().getColor(isSign ? R.color.colorPrimary : R.color.gray300));
        _imgEraseL.setTransformColor(getResources().getColor(isSign ? R.color.colorPrimary : R.color.gray300));

        // Zoom icons turn grey in name mode because the zoom handler returns early then.
        _imgZoom.setTransformColor(getResources().getColor(!isUser ? R.color.colorPrimary : R.color.gray300));
        _imgZoomL.setTransformColor(getResources().getColor(isUser ? R.color.gray300 : R.color.colorPrimary));

        // The drawing is cleared after the flags are set, so the cleared view matches the new
        // state.
        if (isErase) {
            _signEditView.clearSignature();
        }
    }


    private View.OnClickListener _onZoomClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Zoom is ignored while the name signature is selected.
            if (_signByUSer) {
                return;
            }
            _isPortrait = !_isPortrait;
            // Uses the width from before the layout changes.
            _signEditView.scaleSignature(_signEditView.getWidth());

            _signUserView.setVisibility(_isPortrait ? View.VISIBLE : View.GONE);
            _portraitView.setVisibility(_isPortrait ? View.VISIBLE : View.GONE);
            _landscapeView.setVisibility(_isPortrait ? View.GONE : View.VISIBLE);

            _txtWarning.setVisibility(_isPortrait && _isSocialPost ? View.VISIBLE : View.GONE);
            // Only the portrait zoom icon is swapped; the landscape one keeps its image.
            _imgZoom.setImageResource(_isPortrait ? R.drawable.icn_zoom_in : R.drawable.icn_zoom_out);

            // No side margins in portrait and 96 dp on each side in landscape, converted to pixels
            // for the current display density.
            int margin = UIHelper.convertDpToPx(getResources(), _isPortrait ? 0 : 96);

            ViewGroup.LayoutParams layoutParams = _signEditView.getLayoutParams();
            // The margins are set only when the parent uses margin-aware layout params; otherwise
            // the view keeps its size.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
            }

            setRequestedOrientation(_isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };

    private View.OnClickListener _onEraseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets both flags and clears the drawing. If the switch was on, unchecking it fires
            // its listener, which repeats the same reset.
            _updateSign(false, true, false);
            _switchSign.setChecked(false);
        }
    };

    /**
     * Builds the launch intent. Each public starter passes null for the other mode's id, so
     * normally only one of post id and task id is set.
     */
    private static Intent getIntent(Context context, String postId, String taskId, boolean approve, String action, String comment) {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra("$isApprove", approve);
        intent.putExtra("$comment", comment);
        intent.putExtra("$postId", postId);
        intent.putExtra("$taskId", taskId);
        intent.putExtra("$action", action);
        return intent;
    }

    /**
     * Social-post mode with no result; the screen just closes after confirmation.
     */
    public static void startActivity(Context context, String postId) {
        context.startActivity(getIntent(context, postId, null, false, null, null));
    }

    /**
     * Task mode; the result carries RESULT_OK once the task action succeeds.
     */
    public static void startActivityResult(Activity activity, String taskId, boolean isApprove, String action, String comment, int reqCode) {
        activity.startActivityForResult(getIntent(activity, null, taskId, isApprove, action, comment), reqCode);
    }
}
