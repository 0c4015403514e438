/*
 * View holder that shows one DebugModel entry as three labelled text lines: response code, URL and
 * data.
 */
package drataren.workmates.shared.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.model.DebugModel;

public class DebugViewHolder extends RecyclerViewHolder<DebugModel> {

    private TextView _txtUrl;
    private TextView _txtCode;
    private TextView _txtData;

    public DebugViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks up the three text views, which must exist in the item layout under these ids.
     */
    @Override
    protected void onInitialize() {
        _txtUrl = (TextView) findViewById(R.id.txtUrl);
        _txtCode = (TextView) findViewById(R.id.txtCode);
        _txtData = (TextView) findViewById(R.id.txtData);
    }

    @Override
    public void onBindData(DebugModel data) {
        // String.valueOf turns the response code into text, and a null URL or data value is shown
        // as the word NULL instead.
        _txtCode.setText(String.format("Code: %s", String.valueOf(data.responseCode)));
        _txtUrl.setText(String.format("URL: %s", data.url == null ? "NULL" : data.url));
        _txtData.setText(String.format("Data: %s", data.data == null ? "NULL" : data.data));
    }
}
