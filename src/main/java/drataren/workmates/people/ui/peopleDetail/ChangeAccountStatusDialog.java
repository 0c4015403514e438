/*
 * Two-step confirmation dialog on an untitled, transparent window. The first panel offers change
 * to pending or cancel; choosing pending slides it out to the left while the second panel slides
 * in from the right. On the second panel, send email and skip both close the dialog and then
 * report the choice through the listener given to setSendMailListener: true for send, false for
 * skip. Cancel closes the dialog without calling the listener.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.RoundButton;

import rx.functions.Action1;

public class ChangeAccountStatusDialog extends Dialog {

    public ChangeAccountStatusDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView below; the transparent background
        // leaves only the layout's own drawing visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        setContentView(R.layout.change_account_status_dialog);

        firstContainerView = (ViewGroup) findViewById(R.id.firstContainerView);
        secondContainerView = (ViewGroup) findViewById(R.id.secondContainerView);

        btnChangeToPending = (RoundButton) findViewById(R.id.btnChangeToPending);
        btnChangeToPending.setOnClickListener(_onPendingClickListener);
        btnChangeToPending.setText(context.getResources().getString(R.string.change_to_pending));

        txtCancel = (TextView) findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(_onCancelClickListener);

        btnSendEmail = (RoundButton) findViewById(R.id.btnSendMail);
        btnSendEmail.setOnClickListener(_onSendMailClickListener);
        btnSendEmail.setText("Send Email");

        txtSkip = (TextView) findViewById(R.id.txtSkip);
        txtSkip.setOnClickListener(_onSkipClickListener);

        txtFirstDes = (TextView) findViewById(R.id.txtFirstDes);
        txtSecondDes = (TextView) findViewById(R.id.txtSecondDes);
    }

    /**
     * Returns the dialog itself, so the call can be chained.
     */
    public ChangeAccountStatusDialog setSendMailListener(Action1<Boolean> sendMailListener) {
        this.sendMailListener = sendMailListener;
        return this;
    }

    private View.OnClickListener _onPendingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            // setFillAfter keeps both panels at their end positions once the slide finishes.
            Animation fromAni = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_to_left);
            fromAni.setFillAfter(true);

            Animation toAni = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_from_right);
            toAni.setFillAfter(true);
            toAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The second panel is made visible as its slide starts, so it can be seen
                    // moving in.
                    secondContainerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE, so the first panel keeps its layout space after
                    // sliding out.
                    firstContainerView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            firstContainerView.startAnimation(fromAni);
            secondContainerView.startAnimation(toAni);
        }
    };

    private View.OnClickListener _onSendMailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes before the callback runs; without a listener the choice is
            // dropped.
            ChangeAccountStatusDialog.this.dismiss();
            if (sendMailListener != null) {
                sendMailListener.call(true);
            }
        }
    };

    private View.OnClickListener _onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel reports nothing to the listener.
            ChangeAccountStatusDialog.this.dismiss();
        }
    };

    private View.OnClickListener _onSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangeAccountStatusDialog.this.dismiss();
            if (sendMailListener != null) {
                sendMailListener.call(false);
            }
        }
    };

    protected ViewGroup firstContainerView;
    protected ViewGroup secondContainerView;

    protected RoundButton btnChangeToPending;
    protected RoundButton btnSendEmail;

    protected TextView txtCancel;
    protected TextView txtSkip;

    protected TextView txtFirstDes;
    protected TextView txtSecondDes;

    /**
     * Null unless setSendMailListener was called; send and skip both check it before calling.
     */
    protected Action1<Boolean> sendMailListener;
}
