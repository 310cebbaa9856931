/*
 * One group member, with a getter and a setter for every field. naghshId is an int here, while
 * UserModel keeps it as a String, so the same JSON key maps to different types in the two models.
 */
package ir.belsara.dr.assistant.Models;

public class MembersModel {
    String codeMelli;
    String fname;
    String lname;
    int naghshId;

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

    public int getNaghshId() {
        return naghshId;
    }

    public void setNaghshId(int naghshId) {
        this.naghshId = naghshId;
    }
}
