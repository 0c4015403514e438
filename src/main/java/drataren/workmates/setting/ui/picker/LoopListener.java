/*
 * Callback through which LoopView reports the selected index each time a drag or release moves the
 * selection by at least one row.
 */
package drataren.workmates.setting.ui.picker;

public interface LoopListener {
    void onItemSelect(int item);
}
