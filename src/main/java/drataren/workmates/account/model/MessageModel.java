/*
 * Wraps a single readable message string so it can be serialized.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

public class MessageModel implements Serializable {
    public String message;
}
