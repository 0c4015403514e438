/*
 * A kudos the employee received, with the id of the person who gave it.
 */
package drataren.workmates.kudos.models;

public class ReceivedKudos extends Kudos {
    public String givenByEmployeeId;
}
