package drataren.workmates.shared.ui.seekbar;

/**
 * Holds the points being chosen.
 */
public interface KudosPointHolder {
    int getPoint();

    void setPoint(int point);
}
