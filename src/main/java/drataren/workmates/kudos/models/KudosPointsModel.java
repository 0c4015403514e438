package drataren.workmates.kudos.models;

import drataren.workmates.shared.ui.seekbar.KudosPointHolder;

/**
 * The points the user picked to give with a kudos.
 */
public class KudosPointsModel implements KudosPointHolder {
    private int _point;

    @Override
    public int getPoint() {
        return _point;
    }

    @Override
    public void setPoint(int point) {
        _point = point;
    }
}
