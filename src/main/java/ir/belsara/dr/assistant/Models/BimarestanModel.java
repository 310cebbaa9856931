/*
 * A hospital's id and name as strings, read-only outside this package.
 */
package ir.belsara.dr.assistant.Models;

public class BimarestanModel {
    String id;
    String bimarestanName;

    public String getId() {
        return id;
    }

    public String getBimarestanName() {
        return bimarestanName;
    }
}
