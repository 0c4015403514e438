/*
 * Displays a shared, capped log of DebugModel entries in a list; any code can append through
 * addDebug and open the screen through startActivity.
 */
package drataren.workmates.shared.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.model.DebugModel;
import drataren.workmates.shared.ui.DebugAdapter;

public class DebugActivity extends ProcessActivity {

    private static final Object lock = new Object();
    /**
     * Static, so entries outlive any one instance of the screen; appends are guarded by lock.
     */
    private static final List<DebugModel> list = new ArrayList<>();

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.debug_activity);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemViewCacheSize(0);

        DebugAdapter adapter = new DebugAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter is given the live static list itself.
        adapter.dataSource(list);

    }

    public static void addDebug(DebugModel item) {
        synchronized (lock) {
            // Trims before adding: at 51 entries the oldest is removed and the new one added, so
            // the list holds at most 51.
            if (list.size() > 50) {
                list.remove(0);
            }
            list.add(item);
        }
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DebugActivity.class);
        context.startActivity(intent);
    }
}
