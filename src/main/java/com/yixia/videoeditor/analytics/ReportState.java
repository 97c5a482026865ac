/*
 * Holds process-wide flags and turns the global request codes AppGlobals.requestCodeM and
 * requestCodeN into the string source and channel codes that analytics events carry.
 * channelCodeFor and sourceIdFor read requestCodeM for state 0 and requestCodeN for any other
 * state. sourceIdFor falls back on channelCodeFor for codes it does not list, and getPlaySourceId
 * uses its own table behind playFlag and playState. normalizeChannel and reportRetryResult choose
 * refresh constants and forward results to StatsTracker.
 */
package com.yixia.videoeditor.analytics;

import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.stats.constants.ActionType;

public class ReportState {

    private static ReportState instance;

    /**
     * True until the first reportRetryResult call. While it is true, a play result is tracked
     * under FIRST_PLAY instead of the given channel.
     */
    public boolean firstReport = true;
    /**
     * When 1, and playFlag is not 1, getPlaySourceId returns "9" regardless of the request code.
     */
    private int playState = 0;
    /**
     * When 1, getPlaySourceId returns "16" before checking anything else.
     */
    public int playFlag = 0;
    /**
     * Together with retryFlag, this overrides sourceIdFor only while requestCodeM is 7; fixedFlag
     * is checked first, so with both set the source is "10".
     */
    private int fixedFlag = 0;
    private int retryFlag = 0;
    public int secondaryFlag = 0;

    public static ReportState getInstance() {
        if (instance == null) {
            synchronized (StatsTracker.class) {
                if (instance == null) {
                    instance = new ReportState();
                }
            }
        }
        return instance;
    }

    public void setPlayState() {
        playState = 1;
    }

    public void clearPlayState() {
        playState = 0;
    }

    public void setPlayFlag() {
        playFlag = 1;
    }

    public void setFixedFlag() {
        fixedFlag = 1;
    }

    public void clearFixedFlag() {
        fixedFlag = 0;
    }

    public void setRetryFlag() {
        retryFlag = 1;
    }

    public void clearRetryFlag() {
        retryFlag = 0;
    }

    public void setSecondaryFlag() {
        secondaryFlag = 1;
    }

    public void clearSecondaryFlag() {
        secondaryFlag = 0;
    }


    /**
     * Always reads requestCodeM.
     */
    public String getChannelCode() {
        return channelCodeFor(0);
    }

    // Maps the request code (M when state is 0, otherwise N) to a channel code; "" if unknown.
    public String channelCodeFor(int state) {
        String channelCode = "";
        switch (state == 0 ? AppGlobals.requestCodeM : AppGlobals.requestCodeN) {
            case 105:
                channelCode = "160";
                break;
            case 104:
            case 217:
                channelCode = "156";
                break;
            case 106:
                channelCode = "106";
                break;
            case 107:
            case 218:
                channelCode = "140";
                break;
            case 125:
                channelCode = "203";
                break;
            case 108:
            case 219:
                channelCode = "144";
                break;
            case 110:
            case 213:
                channelCode = "148";
                break;
            case 102:
            case 224:
                channelCode = "132";
                break;
            case 100:
            case 216:
                channelCode = "124";
                break;
            case 111:
            case 221:
                channelCode = "114";
                break;
            case 101:
            case 214:
                channelCode = "136";
                break;
            case 119:
            case 215:
                channelCode = "128";
                break;
            case 112:
            case 222:
                channelCode = "28";
                break;
            case 113:
            case 223:
                channelCode = "168";
                break;
            case 109:
            case 220:
                channelCode = "172";
                break;
            case 103:
                channelCode = "112";
                break;
            case 117:
                channelCode = "110";
                break;
            case 121:
            case 229:
                channelCode = "164";
                break;
            case 122:
            case 230:
                channelCode = "196";
                break;
            case 124:
            case 231:
                channelCode = "199";
                break;
            case 123:
            case 232:
                channelCode = "201";
                break;
            case 126:
            case 233:
                channelCode = "205";
                break;
            case 127:
                channelCode = "210";
                break;
            case 120:
                channelCode = "193";
                break;
            case 118:
                channelCode = "80";
                break;
            case 210:
                channelCode = "81";
                break;
            case 211:
                channelCode = "82";
                break;
            case 212:
                channelCode = "83";
                break;
            case 197:
                channelCode = "197";
                break;
        }
        return channelCode;
    }


    public String getSourceId() {
        return sourceIdFor(0);
    }

    // Maps the request code to a source id; unmapped codes give "1" if they have a channel code, else "18".
    public String sourceIdFor(int state) {
        String source = "";
        // These two checks always look at requestCodeM, even when state selects requestCodeN.
        if (AppGlobals.requestCodeM == 7 && fixedFlag == 1) {
            source = "10";
        } else if (AppGlobals.requestCodeM == 7 && retryFlag == 1) {
            source = "9";
        } else {
            switch (state == 0 ? AppGlobals.requestCodeM : AppGlobals.requestCodeN) {
                case 2:
                case 3:
                    source = "5";
                    break;
                case 4:
                case 356:
                case 355:
                    source = "11";
                    break;
                case 25:
                    source = "12";
                    break;
                case 11:
                    source = "3";
                    break;
                case 13:
                    source = "6";
                    break;
                case 17:
                    source = "19";
                    break;
                case 322:
                    source = "17";
                    break;
                case 9:
                    source = "15";
                    break;
                case 10:
                    source = "14";
                    break;
                case 323:
                    source = "8";
                    break;
                case 8:
                    source = "16";
                    break;
                default:
                    // For example, a requestCodeM of 104 is not listed here but has channel code
                    // "156", so the source is "1", while an unlisted code with no channel code
                    // gives "18". A source of "1" is what makes DeliverStatistics attach a channel
                    // code.
                    source = "".equals(channelCodeFor(state)) ? "18" : "1";
                    break;
            }
        }
        return source;
    }


    /**
     * The order is playFlag, then playState, then a table keyed on requestCodeM. For example, a
     * requestCodeM of 7 gives "2" when neither flag is set.
     */
    public String getPlaySourceId() {
        String source = "";
        if (this.playFlag == 1) {
            source = "16";
        } else if (this.playState == 1) {
            source = "9";
        } else {
            switch (AppGlobals.requestCodeM) {
                case 7:
                    source = "2";
                    break;
                case 11:
                    source = "1";
                    break;
                case 13:
                    source = "5";
                    break;
                case 26:
                    source = "6";
                    break;
                case 19:
                    source = "8";
                    break;
                case 354:
                    source = "4";
                    break;
                case 358:
                    source = "15";
                    break;
                case 323:
                    source = "19";
                    break;
                case 320:
                    source = "3";
                    break;
                case 20:
                    source = "7";
                    break;
                case 359:
                    source = "12";
                    break;
                case 360:
                    source = "13";
                    break;
                case 361:
                    source = "14";
                    break;
                case 2:
                case 3:
                    source = "23";
                    break;
                case 4:
                case 355:
                case 356:
                    source = "17";
                    break;
                case 17:
                    source = "22";
                    break;
                case 25:
                    source = "21";
                    break;
                case 352:
                    source = "11";
                    break;
                case 351:
                    source = "10";
                    break;
                case 8:
                    source = "24";
                    break;
                case 322:
                    source = "20";
                    break;
                default:
                    // Unlisted codes with a channel code give "18"; the others give an empty
                    // source.
                    source = "".equals(getChannelCode()) ? "" : "18";
                    break;
            }
        }
        return source;
    }


    /**
     * KEEP_ALWAYS and FIRST_PLAY pass through unchanged. Otherwise, with forceHeid set, the three
     * PLAY_KEPT variants are kept and anything else becomes PLAY_DEFAULT; without forceHeid,
     * everything else becomes NON_PLAY_DEFAULT.
     */
    public String normalizeChannel(boolean forceHeid, String channel) {
        if (ActionType.RefreshTypes.KEEP_ALWAYS.equals(channel)){
        }else if (ActionType.RefreshTypes.FIRST_PLAY.equals(channel)){
        }else{
            if (forceHeid){
                if (ActionType.RefreshTypes.PLAY_KEPT.equals(channel)){

                }else if (ActionType.RefreshTypes.PLAY_KEPT_ALT.equals(channel)){

                }else if (ActionType.RefreshTypes.PLAY_KEPT_EXTRA.equals(channel)){

                }else{
                    channel = ActionType.RefreshTypes.PLAY_DEFAULT;
                }
            }else{
                channel = ActionType.RefreshTypes.NON_PLAY_DEFAULT;
            }
        }
        return channel;
    }

    /**
     * Always returns the RETRY_RESULT constant. A resultCode of 200 is tracked as
     * SUCCESS_NEW_SOURCE or SUCCESS depending on isNewSource, and any other code is tracked as
     * FAILURE.
     */
    public String reportRetryResult(int source,boolean isPlay,int resultCode,boolean isNewSource,String scid,String channel){
        String sourceType;
        if (isPlay){
            sourceType = ActionType.SourceConstants.PLAY;
        }else{
            sourceType = ActionType.SourceConstants.NON_PLAY;
        }
        String result = ActionType.RefreshTypes.RETRY_RESULT;
        if (isPlay && firstReport){
            channel = ActionType.RefreshTypes.FIRST_PLAY;
        }
        // Cleared on every call, including non-play ones. If a non-play result is reported first,
        // later play results never use FIRST_PLAY.
        firstReport = false;
        if (resultCode == 200){
            if (isNewSource){
                StatsTracker.getInstance().trackRefresh(sourceType, channel, ActionType.ResultConstants.SUCCESS_NEW_SOURCE, scid);
            }else{
                StatsTracker.getInstance().trackRefresh(sourceType, channel, ActionType.ResultConstants.SUCCESS, scid);
            }
        }else{
            StatsTracker.getInstance().trackRefresh(sourceType, channel, ActionType.ResultConstants.FAILURE, scid);

        }
        return result;
    }
}
