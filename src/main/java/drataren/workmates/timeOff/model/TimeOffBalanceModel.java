/*
 * Pairs an employee id with that employee's balance items; both are set once in the constructor.
 */
package drataren.workmates.timeOff.model;

import drataren.android.utils.structure.ImmutableSet;

/**
 * The balances of one employee.
 */
public class TimeOffBalanceModel {
    public final String employeeId;
    public final ImmutableSet<BalanceItem> items;

    public TimeOffBalanceModel(String employeeId, ImmutableSet<BalanceItem> items) {
        this.employeeId = employeeId;
        this.items = items;
    }
}
