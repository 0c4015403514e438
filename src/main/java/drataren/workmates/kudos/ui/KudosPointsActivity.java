/*
 * Lets the user pick how many kudos points to give and returns the choice to the caller.
 * buildIntent packs the available and already-given counts as extras, and onCreateContentView
 * reads them back, shows the available total and links the text field to a CustomSeekBarViewHolder
 * that shares a KudosPointHolder with this activity. An Anvil render of the done button reads the
 * holder's point to enable or disable it, and a tap parses the field and returns the number under
 * the same "kudosPoints" key with RESULT_OK. Cancel finishes without setting a result.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kudos.models.KudosPointsModel;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.seekbar.CustomSeekBarViewHolder;
import drataren.workmates.shared.ui.seekbar.KudosPointHolder;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.AnvilHelper;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class KudosPointsActivity extends ProcessActivity
{

    private EditText _et_points;
    KudosPointHolder kudosPointHolder;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.activity_kudos_points);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.background_kudos_color));
        _et_points = findViewById(R.id.et_points);
        TextView tv_error = findViewById(R.id.tv_error);
        TextView tv_points = findViewById(R.id.tv_points);
        TextView btnDone = findViewById(R.id.btnDone);
        // Missing extras default to 0, which keeps the done button disabled because 0 is below the
        // minimum of 1.
        int pointsAvailable = getIntent().getIntExtra("kudosPoints", 0);
        int pointsGiven = getIntent().getIntExtra("pointsGiven", 0);

        tv_points.setText(String.valueOf(pointsAvailable));
        this.kudosPointHolder = new KudosPointsModel();
        // The helper object is not stored; the later code reads only the shared kudosPointHolder.
        new CustomSeekBarViewHolder(_et_points, tv_error, kudosPointHolder, pointsAvailable, 1);
        // A previous choice is restored into both the holder and the field; a zero leaves the
        // field empty so the hint or empty text shows.
        this.kudosPointHolder.setPoint(pointsGiven);
        if(pointsGiven != 0)
            _et_points.setText(String.valueOf(pointsGiven));

        AnvilHelper.mount(btnDone, new Anvil.Renderable()
        {
            @Override
            public void view()
            {
                DSL.attr(new Anvil.AttrFunc<Integer>()
                {
                    @Override
                    public void apply(View v, Integer current, Integer old)
                    {
                        // Example: with pointsAvailable 10, a point of null, 0 or 11 disables and
                        // dims the button, while 1 through 10 enable it at full alpha.
                        if (current == null || current < 1 || current > pointsAvailable) {
                            v.setEnabled(false);
                            v.setAlpha(0.5f);
                        } else {
                            v.setEnabled(true);
                            v.setAlpha(1.0f);
                        }
                    }
                }, KudosPointsActivity.this.kudosPointHolder.getPoint());

                DSL.onClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        // The returned value is parsed from the text field, not read from the
                        // holder, and uses the same "kudosPoints" key as the input extra.
                        intent.putExtra("kudosPoints", Integer.parseInt(_et_points.getText().toString()));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * The extra keys here must match the ones read in onCreateContentView.
     */
    public static Intent buildIntent(Context context, int kudosPoint, int pointsGiven) {
        Intent intent = new Intent(context, KudosPointsActivity.class);
        intent.putExtra("kudosPoints", kudosPoint);
        intent.putExtra("pointsGiven", pointsGiven);
        return intent;
    }
}
