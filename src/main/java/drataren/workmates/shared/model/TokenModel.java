/*
 * Extends ErrorModel with a token string, so one response object carries either a token or error
 * details.
 */
package drataren.workmates.shared.model;

import drataren.workmates.account.model.ErrorModel;

public class TokenModel extends ErrorModel {
    public String token;
}
