/*
 * One message entry: its content string and int type id, read-only outside this package.
 */
package ir.belsara.dr.assistant.Models;

public class ImagesProfileModel {
    String messageContent;
    int idMessageType;

    public String getMessageContent() {
        return messageContent;
    }

    public int getIdMessageType() {
        return idMessageType;
    }
}
