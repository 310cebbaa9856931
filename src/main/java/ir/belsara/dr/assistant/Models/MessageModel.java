/*
 * Holds one chat message as returned in lists by IRetrofit.SelectMessages: the sender's code and
 * names, the content, an integer message type and the id of the message it answers. Every field is
 * set at once through the seven-argument constructor and can be changed afterwards through
 * setters.
 */
package ir.belsara.dr.assistant.Models;

public class MessageModel {
    String id;
    String codeMelli;
    String fname;
    String lname;
    String messageContent;
    int idMessageType;
    /**
     * Stored as a String, unlike idMessageType; InsertChat sends a value of the same kind as its
     * idMessageReply query parameter.
     */
    String idMessageReply;
    /**
     * There is no no-argument constructor, so each MessageModel must be built with all seven
     * values in this exact order.
     */
    public MessageModel(String id, String codeMelli, String fname, String lname, String messageContent, int idMessageType, String idMessageReply) {
        this.id = id;
        this.codeMelli = codeMelli;
        this.fname = fname;
        this.lname = lname;
        this.messageContent = messageContent;
        this.idMessageType = idMessageType;
        this.idMessageReply = idMessageReply;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCodeMelli() {
        return codeMelli;
    }

    public void setCodeMelli(String codeMelli) {
        this.codeMelli = codeMelli;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public int getIdMessageType() {
        return idMessageType;
    }

    public void setIdMessageType(int idMessageType) {
        this.idMessageType = idMessageType;
    }

    public String getIdMessageReply() {
        return idMessageReply;
    }

    public void setIdMessageReply(String idMessageReply) {
        this.idMessageReply = idMessageReply;
    }
}
