package drataren.workmates.account.model;

import java.io.Serializable;

/**
 * Error body the backend returns: an error code and an optional readable message.
 */
public class ErrorModel implements Serializable {
    public String error;
    public String errorMessage;
}
