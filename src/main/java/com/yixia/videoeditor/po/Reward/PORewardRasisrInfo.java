/*
 * Describes the user behind a reward through public fields copied from the raiser object.
 * PORewardUpload takes the icon, nick and suid from it, and the remaining values stay as the
 * server's text or numbers.
 */
package com.yixia.videoeditor.po.Reward;

import java.io.Serializable;

/**
 * The user who put up a reward ("raiserInfo" of the reward list and detail replies); RewardApi
 * fills it key by key under the same names.
 */
public class PORewardRasisrInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String suid;
    public String loginName;
    public String nick;
    public String icon;
    public String oldIcon;
    /** Weibo verified. */
    public boolean v;
    public int org_v;
    public String topNum;
    public String info;
    public String status;
    public String gold;
    public String talentV;
    public String talentName;
}
