/*
 * Ad plan model for one app: identifiers, plan and version fields, per-source app ids and keys in
 * PlatformConfig, and a list of placements. Each PosInfo holds its pos ids with base and bidding
 * prices, plus hierarchies, where each inner list is one tier of Platform candidates. getPosType
 * turns the integer posType into an AdTypes.PosType by scanning the enum.
 */
package com.mellador.unionsdk.model;

import com.mellador.unionsdk.b.AdTypes;

import java.util.List;

public class Game {

    public String appId;
    public PlatformConfig platformConfig;

    public int planId;
    public String sdkVer;
    public String name;
    public String comment;

    public int platform;
    public int status;
    public int open;

    public long createTime;
    public long updateTime;
    public List<PosInfo> posInfo;
    public int multiPos;

    /**
     * Inner, non-static class, so each instance holds a reference to an enclosing Game.
     */
    public class PosInfo{
        public long id;
        public int planId;
        public String planStr;
        public int planType;
        public String posName;
        public int posType;
        public int totalCacheCount;
        public int nonPriceCacheCount;
        public String posTypeStr;
        public List<PosIdInfo> posIds;
        public List<List<Platform>> hierarchies;//分层

        public int failCount = 0;

        public class PosIdInfo {
            public long idx;
            public String posId;
            public String posName;
            public int basePrice;/*基础分*/
            public int biddingPrice;/* 竞价阙值*/
        }

        /**
         * Returns the first constant whose getType equals posType, or null when none matches, so
         * callers must handle null.
         */
        public AdTypes.PosType getPosType(){
            AdTypes.PosType[] types = AdTypes.PosType.values();
            for (AdTypes.PosType type : types) {
                if (type.getType() == posType){
                    return type;
                }
            }
            return null;
        }
    }

    public class PlatformConfig{
        public String csjAppId;
        public String gdtAppId;
        public String baiduAppId;
        public String ksAppId;
        public String kleinAppId;
        public String inMobiAppId;

        public String sigmobAppId;
        public String sigmobAppKey;

        public String csjAppName;
        public String ksAppName;

        public String mtgAppId;
        public String mtgAppKey;
    }

}
