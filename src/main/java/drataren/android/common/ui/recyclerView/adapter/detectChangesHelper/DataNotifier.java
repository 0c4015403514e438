/*
 * One call: reports that itemCount rows were inserted starting at positionStart.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

public interface DataNotifier {
    void notifyItemRangeInserted(int positionStart, int itemCount);
}
