/*
 * Immutable description of one position in an ad request. AdsLoader.form turns each one into an
 * object of the "ads" array, sending a null adSize, vid, keywords or targeting as an empty string.
 */
package com.yixia.sdk.model;

/**
 * One ad position of a request for several positions (YXMultipleAd): the position id (cid), the
 * material size wanted, the request type, and the optional targeting values sent with it (the video
 * id, keywords and targeting text; null when not known).
 */
public class AdsModel {

    public final String cid;
    public final AdSize adSize;
    public final int type;
    public final String vid;
    public final String keywords;
    public final String targeting;

    public AdsModel(String cid, AdSize adSize, int type, String vid, String keywords, String targeting) {
        this.cid = cid;
        this.adSize = adSize;
        this.type = type;
        this.vid = vid;
        this.keywords = keywords;
        this.targeting = targeting;
    }
}
