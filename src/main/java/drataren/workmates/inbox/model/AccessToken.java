package drataren.workmates.inbox.model;

import java.io.Serializable;

/**
 * The token the chat service accepts, as the backend issues it.
 */
public class AccessToken implements Serializable {
    public String accessToken;
}
