/*
 * Plain holder of the three report urls, filled from JSON or from stored preferences. Every setter
 * turns null into an empty string, so the getters never return null and callers test for emptiness
 * with length() == 0.
 */
package com.q.bean;

import org.json.JSONObject;

/**
 * Where the session module sends its reports: the session report url ("milevio"), an optional
 * second report url ("milevio2") and an optional url for failure notices ("furl"). Empty when
 * nothing is set.
 */
public class FMC {

    private String milevio = "";
    private String milevio2 = "";
    private String furl = "";

    public FMC() {
    }

    public FMC(String milevio, String milevio2, String furl) {
        setMilevio(milevio);
        setMilevio2(milevio2);
        setFurl(furl);
    }

    /** The config in a JSON object with the keys "milevio", "milevio2" and "furl"; missing keys are empty. */
    public static FMC fromJson(JSONObject json) {
        // optString gives an empty string for a missing key; e.g. {"milevio":"u"} yields milevio
        // "u" and the other two empty.
        return new FMC(json.optString("milevio"), json.optString("milevio2"), json.optString("furl"));
    }

    public String getMilevio() {
        return milevio;
    }

    public void setMilevio(String milevio) {
        this.milevio = milevio == null ? "" : milevio;
    }

    public String getMilevio2() {
        return milevio2;
    }

    public void setMilevio2(String milevio2) {
        this.milevio2 = milevio2 == null ? "" : milevio2;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl == null ? "" : furl;
    }
}
