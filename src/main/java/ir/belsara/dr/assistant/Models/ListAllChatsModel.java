/*
 * Data holder for one entry of the list returned by IRetrofit.selectAllChats, carrying a chat
 * name, message type and group id alongside two name pairs, the last message text and date, a
 * counter and a code.
 */
package ir.belsara.dr.assistant.Models;

public class ListAllChatsModel {
    /**
     * Unlike the other fields this one starts with a capital letter, while its accessors are
     * getChatName and setChatName, so field and property names differ in case.
     */
    String ChatName;
    /**
     * The int fields idMessageType, nakhande and idGroup hold 0 until set, while every String
     * field starts as null.
     */
    int idMessageType;
    String fname;
    String lname;
    String takht;
    /**
     * lastFname and lastLname are kept apart from fname and lname, each pair with its own getters
     * and setters.
     */
    String lastFname;
    String lastLname;
    String lastMessage;
    String lastDate;
    int nakhande;
    String codeMelliBimar;
    int idGroup;

    /**
     * idGroup is an int here, but the chat calls in IRetrofit take the group as a String, so
     * callers convert it first; String.valueOf(12) gives "12".
     */
    public int getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
    }

    public int getIdMessageType() {
        return idMessageType;
    }

    public void setIdMessageType(int idMessageType) {
        this.idMessageType = idMessageType;
    }

    public String getChatName() {
        return ChatName;
    }

    public void setChatName(String chatName) {
        ChatName = chatName;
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

    public String getTakht() {
        return takht;
    }

    public void setTakht(String takht) {
        this.takht = takht;
    }

    public String getLastFname() {
        return lastFname;
    }

    public void setLastFname(String lastFname) {
        this.lastFname = lastFname;
    }

    public String getLastLname() {
        return lastLname;
    }

    public void setLastLname(String lastLname) {
        this.lastLname = lastLname;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public int getNakhande() {
        return nakhande;
    }

    public void setNakhande(int nakhande) {
        this.nakhande = nakhande;
    }

    public String getCodeMelliBimar() {
        return codeMelliBimar;
    }

    public void setCodeMelliBimar(String codeMelliBimar) {
        this.codeMelliBimar = codeMelliBimar;
    }
}
