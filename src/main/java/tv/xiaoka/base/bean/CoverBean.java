/*
 * Serializable bean for the three cover picture URLs of a live; Gson fills all three from the JSON
 * object, and the list cards read only the medium one.
 */
package tv.xiaoka.base.bean;

import java.io.Serializable;

/**
 * Cover pictures of a live in three sizes, as in the JSON object {"s":"...","m":"...","b":"..."}
 * (small, medium, big). The list cards show the medium one.
 */
public class CoverBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored or passed serialized copies readable as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String s;
    private String m;
    private String b;

    public void setS(String s) {
        this.s = s;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getM() {
        return m;
    }
}
