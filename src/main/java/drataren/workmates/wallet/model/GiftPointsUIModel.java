/*
 * Keeps the state of a points gift as it is written. Setting the recipient or the points on their
 * own re-renders the Anvil views, while setPointsModel sets both without a render, and the message
 * setter never renders.
 */
package drataren.workmates.wallet.model;

import drataren.workmates.people.models.People;

import trikita.anvil.Anvil;

/**
 * The points gift being written: to whom, how many points, and the message.
 */
public class GiftPointsUIModel {
    private People _selectedEmployee;
    private int _selectedPoints;
    private String _textContent;

    /**
     * Sets both fields in one call without calling Anvil.render.
     */
    public void setPointsModel(People employee, int points) {
        _selectedEmployee = employee;
        _selectedPoints = points;
    }

    public People getSelectedEmployee() {
        return _selectedEmployee;
    }

    public void setSelectedEmployee(People employee) {
        _selectedEmployee = employee;
        Anvil.render();
    }

    public int getSelectedPoints() {
        return _selectedPoints;
    }

    public void setSelectedPoints(int points) {
        _selectedPoints = points;
        Anvil.render();
    }

    public String getTextContent() {
        return _textContent;
    }

    public void setTextContent(String textContent) {
        // No render here, so this call does not refresh views that show the text.
        _textContent = textContent;
    }
}
