/*
 * Serializable details for a typed message, such as a GIF or file link with its size and mime
 * type; a null type marks the info as empty.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    public String data;
    public MessageType type;
    public String url;
    public String mime;
    public String name;
    public String resource;
    public Integer width;
    public Integer height;
    /**
     * Delegates with a null type, so a default instance reports isEmpty() as true.
     */
    public MessageInfo(){
        this(null);
    }
    public MessageInfo(MessageType type){
        this.type = type;
    }

    public boolean isEmpty(){
        return type == null;
    }
}
