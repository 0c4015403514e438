package drataren.workmates.shared.business;

import drataren.workmates.account.model.ErrorModel;

/**
 * A request the server refused, with the error it sent.
 */
public class ApiErrorException extends Exception {
    public final ErrorModel model;

    public ApiErrorException(ErrorModel model) {
        super(model != null ? model.errorMessage : null);
        this.model = model;
    }
}
