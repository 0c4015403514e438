/*
 * A result dialog that reports true when the main button is pressed and false when the secondary
 * button is pressed, through dismissForResult from DialogForResult. It shows one icon in two view
 * sizes, a content text, an optional sub-message and two buttons. The builder-style methods return
 * this so settings can be chained after construction. Two constructors use the built-in layout and
 * two take a layout id, and the shorter form of each passes "Cancel" as the secondary label.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogForResult;
import drataren.workmates.R;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.utilities.StringHelper;

public class ConfirmDialog extends DialogForResult<Boolean> {
    private final ImageView _imgIcon;
    private final ImageView _imgIconSmall;
    private TextView _txtContent;
    private TextView _txtSubContent;
    private RoundButton _btnMain;
    private TextView _subBtn;

    /**
     * Delegates with "Cancel" as the secondary label; the next constructor does the same for a
     * custom layout.
     */
    public ConfirmDialog(Context context, int icon, CharSequence content, String mainBtn) {
        this(context, icon, content, mainBtn, "Cancel");
    }

    public ConfirmDialog(Context context, int layoutId, int icon, CharSequence content, String mainBtn) {
        this(context, layoutId, icon, content, mainBtn, "Cancel");
    }

    public ConfirmDialog(Context context, int icon, CharSequence content, String mainBtn, String subBtn) {
        super(context, R.layout.confimmation_dialog);
        _imgIcon = (ImageView)findViewById(R.id.imgIcon);
        // Both icon views receive the same drawable, so smallIcon can later swap which one shows
        // without reloading it.
        _imgIcon.setImageDrawable(context.getResources().getDrawable(icon));

        _imgIconSmall = (ImageView)findViewById(R.id.imgIconSmall);
        _imgIconSmall.setImageDrawable(context.getResources().getDrawable(icon));

        _txtContent = (TextView)findViewById(R.id.txtContent);
        _txtContent.setText(content);

        _txtSubContent = (TextView)findViewById(R.id.txtSubContent);

        _btnMain = (RoundButton)findViewById(R.id.btnMain);
        _btnMain.setText(mainBtn);

        _btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissForResult(true);
            }
        });

        _subBtn = (TextView)findViewById(R.id.txtSub);
        _subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissForResult(false);
            }
        });

        // When StringHelper.isEmpty reports subBtn empty, the label falls back to "Cancel", so
        // passing "" gives the same label as the short constructors.
        _subBtn.setText(StringHelper.isEmpty(subBtn) ? "Cancel" : subBtn);
    }

    /**
     * Same setup as the constructor above but with the caller's layout. It must hold views with
     * ids imgIcon, imgIconSmall, txtContent, txtSubContent and txtSub, and a RoundButton with id
     * btnMain. If an id is missing, findViewById returns null and the constructor fails on the
     * first call made on it.
     */
    public ConfirmDialog(Context context, int layoutId, int icon,
                         CharSequence content, String mainBtn, String subBtn) {
        super(context, layoutId);

        _imgIcon = (ImageView)findViewById(R.id.imgIcon);
        _imgIcon.setImageDrawable(context.getResources().getDrawable(icon));

        _imgIconSmall = (ImageView)findViewById(R.id.imgIconSmall);
        _imgIconSmall.setImageDrawable(context.getResources().getDrawable(icon));

        _txtContent = (TextView)findViewById(R.id.txtContent);
        _txtContent.setText(content);

        _txtSubContent = (TextView)findViewById(R.id.txtSubContent);

        _btnMain = (RoundButton)findViewById(R.id.btnMain);
        _btnMain.setText(mainBtn);

        _btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissForResult(true);
            }
        });

        _subBtn = (TextView)findViewById(R.id.txtSub);
        _subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissForResult(false);
            }
        });

        _subBtn.setText(StringHelper.isEmpty(subBtn) ? "Cancel" : subBtn);
    }

    /**
     * Replaces the content text passed to the constructor.
     */
    public ConfirmDialog msg(CharSequence message) {
        _txtContent.setText(message);
        return this;
    }

    public ConfirmDialog subMsg(CharSequence submessage) {
        // An empty message leaves the sub-message view untouched, keeping its earlier text and
        // visibility.
        if(!StringHelper.isEmpty(submessage)) {
            _txtSubContent.setText(submessage);
            _txtSubContent.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ConfirmDialog hideSubMsg() {
        _txtSubContent.setVisibility(View.GONE);
        return this;
    }

    /**
     * The swap goes one way; no method here shows the large icon again.
     */
    public ConfirmDialog smallIcon() {
        _imgIconSmall.setVisibility(View.VISIBLE);
        _imgIcon.setVisibility(View.GONE);

        return this;
    }

    public ConfirmDialog subBtnLabel(String text) {
        // Unlike the constructor, no fallback applies here, so an empty string leaves the button
        // blank.
        _subBtn.setText(text);
        return this;
    }

    public ConfirmDialog mainBtnLabel(String text) {
        _btnMain.setText(text);
        return this;
    }

    public ConfirmDialog hideSubBtn() {
        _subBtn.setVisibility(View.GONE);
        return this;
    }

    /**
     * Returns void, so it has to come last in a chain.
     */
    public void boldContent() {
        _txtContent.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Registers no subscriptions for this dialog.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[0];
    }

    public void setFullScreen(Boolean isFull) {
        // intentionally does nothing
    }
}
