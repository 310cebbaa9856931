/*
 * Data holder with getters and setters for four string fields, returned in lists by the
 * SelectBakhshForBimar and listAllBakhshForBimarestan calls in IRetrofit. Nothing has a default,
 * so unset fields stay null, and enabled is kept as a string rather than a boolean.
 */
package ir.belsara.dr.assistant.Models;

public class BakhshKarmandModel {
    String id;
    String bakhshName;
    String codeMelli;
    String enabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBakhshName() {
        return bakhshName;
    }

    public void setBakhshName(String bakhshName) {
        this.bakhshName = bakhshName;
    }

    public String getCodeMelli() {
        return codeMelli;
    }

    public void setCodeMelli(String codeMelli) {
        this.codeMelli = codeMelli;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }
}
