package drataren.workmates.wallet.model;

import drataren.workmates.people.models.People;

/**
 * The amount being picked for a points gift; it can be at most the wallet's balance.
 */
public class SelectPointsUIModel {
    private People _selectedEmployee;
    private int _point;
    private int _maxPoints;
    private boolean _fromResult;

    public People getSelectedEmployee() {
        return _selectedEmployee;
    }

    public void setSelectedEmployee(People employee) {
        _selectedEmployee = employee;
    }

    public int getPoint() {
        return _point;
    }

    public void setPoint(int point) {
        _point = point;
    }

    public int getMaxPoints() {
        return _maxPoints;
    }

    public void setMaxPoints(int maxPoints) {
        _maxPoints = maxPoints;
    }

    /**
     * True when the amount goes back to the gift screen rather than on to it.
     */
    public boolean getFromResult() {
        return _fromResult;
    }

    public void setFromResult(boolean fromResult) {
        _fromResult = fromResult;
    }
}
