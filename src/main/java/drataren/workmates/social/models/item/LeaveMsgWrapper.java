/*
 * Pairs a leave message with an isShown flag, which starts false.
 */
package drataren.workmates.social.models.item;

public class LeaveMsgWrapper {
    public String msg;
    public boolean isShown;

    public LeaveMsgWrapper(String msg) {
        this.msg = msg;
    }
}
