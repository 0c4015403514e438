package drataren.workmates.account.model;

import java.io.Serializable;

import drataren.workmates.account.action.LoginAction;
import drataren.workmates.people.models.People;

/**
 * The signed-in session: who signed in, how, and the api token. A model without a user means
 * nobody is signed in.
 */
public class AuthenticationModel implements Serializable {
    public LoginAction.Type type = LoginAction.Type.NONE;
    public People user;
    public String apiToken;
    public boolean isFirstLogin;

    public AuthenticationModel() {
    }

    public AuthenticationModel(LoginAction.Type type, People user, String apiToken, boolean isFirstLogin) {
        this.type = type;
        this.user = user;
        this.apiToken = apiToken;
        this.isFirstLogin = isFirstLogin;
    }
}
