/*
 * The logged-in user as the login call returns it. ActivityLogin stores the whole object as JSON
 * with Gson, and ActivityListChats parses that JSON back to read getCodeMelli. Gson keys the
 * stored text by these field names, so renaming a field leaves older stored JSON unread for it. id
 * and naghshId have no setters.
 */
package ir.belsara.dr.assistant.Models;

public class UserModel {
    String id;
    String codeMelli;
    String fname;
    String lname;
    String email;
    String password;
    String naghshId;

    public String getId() {
        return id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNaghshId() {
        return naghshId;
    }
}
