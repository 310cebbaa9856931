/*
 * Holds one patient record as the server returns it, with every field a String, ids included. The
 * fields are package-private and have getters only, so code outside this package can only read
 * them. A reflective mapper such as the Retrofit client's Gson converter fills them by field name,
 * so each field name must match its JSON key.
 */
package ir.belsara.dr.assistant.Models;

public class BimarModel {
    String id;
    String codeMelli;
    String fname;
    String lname;
    String phone;
    String address;
    String otaghId;
    String takht;
    String tozihat;
    String bimarestanId;
    String bakhshId;

    public String getId() {
        return id;
    }

    public String getCodeMelli() {
        return codeMelli;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getOtaghId() {
        return otaghId;
    }

    public String getTakht() {
        return takht;
    }

    public String getTozihat() {
        return tozihat;
    }

    public String getBimarestanId() {
        return bimarestanId;
    }

    public String getBakhshId() {
        return bakhshId;
    }
}
