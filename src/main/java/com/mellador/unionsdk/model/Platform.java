/*
 * One ad source candidate for a placement, mixing settings (source type, pos id, prices, sort,
 * tier, limits) with runtime state such as failure count, last time, bid results and show counts.
 * The two copy constructors take settings from a template Platform and pos-specific values from
 * their arguments; the type-only constructors build a candidate flagged as defaultStrategy.
 * getPlatform maps the integer type to an AdTypes.PlatformType.
 */
package com.mellador.unionsdk.model;

import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mellador.unionsdk.b.AdTypes;
import com.mellador.unionsdk.b.BidResult;

public class Platform {

    public double originBiddingPrice;
    public int biddingPrice;
    public int basePrice;
    public boolean biddingSuccess;

    public String posName;
    public String posId;

    public long idx;
    public int type;
    public String name;
    public String sort;
    public int hierarchy;
    public int repellingTime;
    public int limit;
    public int impression_time_limit;

    public boolean lastShowFail = false;/*上一次展示失败*/
    /**
     * Set true only by the two type-based constructors; the copy constructors leave it false.
     */
    public boolean defaultStrategy = false;
    public int failCount = 0;//失败次数
    public long lastTime;//最后一次的时间
    public int sortInt;
    public int adPlatform;

    public BidResult bidResult;
    public BidResponsed bidResponsed;
    public String mtgBiddingToken;
    public int interstitialStyle;

    public int adShowCount;
    public int countAdShowTime = 0;

    /**
     * Copies eight settings from the template; sortInt, runtime fields and bid data stay at their
     * defaults, so each copy starts with zero failures and no bid result.
     */
    public Platform(Platform platform,String posId,String posName,int basePrice,int biddingPrice){
        this.posId = posId;
        this.posName = posName;
        this.basePrice = basePrice;
        this.biddingPrice = biddingPrice;

        this.hierarchy = platform.hierarchy;
        this.idx = platform.idx;
        this.type = platform.type;
        this.name = platform.name;
        this.sort = platform.sort;
        this.limit = platform.limit;
        this.repellingTime = platform.repellingTime;
        this.impression_time_limit = platform.impression_time_limit;
    }

    /**
     * Same copy as the constructor above, except that sortInt comes from the argument.
     */
    public Platform(Platform platform,String posId,String posName,int sortInt,int basePrice,int biddingPrice){
        this.posId = posId;
        this.posName = posName;
        this.sortInt = sortInt;
        this.basePrice = basePrice;
        this.biddingPrice = biddingPrice;

        this.hierarchy = platform.hierarchy;
        this.idx = platform.idx;
        this.type = platform.type;
        this.name = platform.name;
        this.sort = platform.sort;
        this.limit = platform.limit;
        this.repellingTime = platform.repellingTime;
        this.impression_time_limit = platform.impression_time_limit;
    }

    public Platform(int type, String posId, String posName){
        this.type = type;
        this.posId = posId;
        this.posName = posName;
        defaultStrategy = true;
    }

    public Platform(int type){
        this.type = type;
        defaultStrategy = true;
    }

    /**
     * Linear scan returning the first matching constant, or null for an unknown type.
     */
    public AdTypes.PlatformType getPlatform(){
        AdTypes.PlatformType[] types = AdTypes.PlatformType.values();
        for (AdTypes.PlatformType type : types) {
            if (type.getType() == this.type){
                return type;
            }
        }
        return null;
    }
}
