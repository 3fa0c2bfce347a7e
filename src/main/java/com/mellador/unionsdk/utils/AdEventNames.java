/*
 * Analytics event names, each value being its constant name in lower case. Most groups belong to
 * one ad source, with one name per stage: request, fill, impression, click, reward done, error and
 * show, plus request-frequently and cache-expired for union, tsa, ks and mtg. The names after the
 * inmobi group carry no source prefix and cover cache checks, failures, bidding, banner show and
 * close, counts, timings and prices.
 */
package com.mellador.unionsdk.utils;

public class AdEventNames {

    /**
     * Klein and union names alternate in pairs here; klein lacks the request-frequently and
     * cache-expired stages that union has.
     */
    public static final String KLEIN_AD_REQUEST = "klein_ad_request";
    public static final String UNION_AD_REQUEST = "union_ad_request";
    public static final String KLEIN_AD_FILL = "klein_ad_fill";
    public static final String UNION_AD_FILL = "union_ad_fill";
    public static final String KLEIN_AD_IMPRESSION = "klein_ad_impression";
    public static final String UNION_AD_IMPRESSION = "union_ad_impression";
    public static final String KLEIN_AD_CLICK = "klein_ad_click";
    public static final String UNION_AD_CLICK = "union_ad_click";
    public static final String KLEIN_AD_REWARD_DONE = "klein_ad_reward_done";
    public static final String UNION_AD_REQUEST_FREQUENTLY = "union_ad_request_frequently";
    public static final String KLEIN_AD_ERROR = "klein_ad_error";
    public static final String UNION_AD_CACHE_EXPIRED = "union_ad_cache_expired";
    public static final String KLEIN_AD_SHOW = "klein_ad_show";
    public static final String UNION_AD_REWARD_DONE = "union_ad_reward_done";

    /**
     * Union's show and error names sit apart from the pairs above and complete its nine-stage set.
     */
    public static final String UNION_AD_SHOW = "union_ad_show";
    public static final String UNION_AD_ERROR = "union_ad_error";

    public static final String BAIDU_AD_REQUEST = "baidu_ad_request";
    public static final String BAIDU_AD_FILL = "baidu_ad_fill";
    public static final String BAIDU_AD_IMPRESSION = "baidu_ad_impression";
    public static final String BAIDU_AD_CLICK = "baidu_ad_click";
    public static final String BAIDU_AD_REWARD_DONE = "baidu_ad_reward_done";
    public static final String BAIDU_AD_ERROR = "baidu_ad_error";
    public static final String BAIDU_AD_SHOW = "baidu_ad_show";
    /**
     * 无baidu_ad_request_frequently
     * 无baidu_ad_cache_expired
     */

    public static final String TSA_AD_REQUEST = "tsa_ad_request";
    /**
     * The tsa group has all nine stages, and TSA_AD_EXPOSE further down is a tenth tsa name kept
     * outside this block.
     */
    public static final String TSA_AD_FILL = "tsa_ad_fill";
    public static final String TSA_AD_IMPRESSION = "tsa_ad_impression";
    public static final String TSA_AD_CLICK = "tsa_ad_click";
    public static final String TSA_AD_REQUEST_FREQUENTLY = "tsa_ad_request_frequently";
    public static final String TSA_AD_CACHE_EXPIRED = "tsa_ad_cache_expired";
    public static final String TSA_AD_REWARD_DONE = "tsa_ad_reward_done";
    public static final String TSA_AD_ERROR = "tsa_ad_error";
    public static final String TSA_AD_SHOW = "tsa_ad_show";

    /**
     * Ks mirrors tsa with all nine stages.
     */
    public static final String KS_AD_REQUEST = "ks_ad_request";
    public static final String KS_AD_FILL = "ks_ad_fill";
    public static final String KS_AD_IMPRESSION = "ks_ad_impression";
    public static final String KS_AD_CLICK = "ks_ad_click";
    public static final String KS_AD_REQUEST_FREQUENTLY = "ks_ad_request_frequently";
    public static final String KS_AD_CACHE_EXPIRED = "ks_ad_cache_expired";
    public static final String KS_AD_REWARD_DONE = "ks_ad_reward_done";
    public static final String KS_AD_ERROR = "ks_ad_error";
    public static final String KS_AD_SHOW = "ks_ad_show";

    /**
     * Sigmob, like baidu and inmobi, has seven stages and no request-frequently or cache-expired
     * name.
     */
    public static final String SIGMOB_AD_REQUEST = "sigmob_ad_request";
    public static final String SIGMOB_AD_FILL = "sigmob_ad_fill";
    public static final String SIGMOB_AD_IMPRESSION = "sigmob_ad_impression";
    public static final String SIGMOB_AD_CLICK = "sigmob_ad_click";
    public static final String SIGMOB_AD_REWARD_DONE = "sigmob_ad_reward_done";
    public static final String SIGMOB_AD_ERROR = "sigmob_ad_error";
    public static final String SIGMOB_AD_SHOW = "sigmob_ad_show";

    /**
     * Mtg has the full nine stages, matching tsa and ks.
     */
    public static final String MTG_AD_REQUEST = "mtg_ad_request";
    public static final String MTG_AD_FILL = "mtg_ad_fill";
    public static final String MTG_AD_IMPRESSION = "mtg_ad_impression";
    public static final String MTG_AD_CLICK = "mtg_ad_click";
    public static final String MTG_AD_REQUEST_FREQUENTLY = "mtg_ad_request_frequently";
    public static final String MTG_AD_CACHE_EXPIRED = "mtg_ad_cache_expired";
    public static final String MTG_AD_REWARD_DONE = "mtg_ad_reward_done";
    public static final String MTG_AD_ERROR = "mtg_ad_error";
    public static final String MTG_AD_SHOW = "mtg_ad_show";

    public static final String INMOBI_AD_REQUEST = "inmobi_ad_request";
    public static final String INMOBI_AD_FILL = "inmobi_ad_fill";
    public static final String INMOBI_AD_IMPRESSION = "inmobi_ad_impression";
    public static final String INMOBI_AD_CLICK = "inmobi_ad_click";
    public static final String INMOBI_AD_REWARD_DONE = "inmobi_ad_reward_done";
    public static final String INMOBI_AD_ERROR = "inmobi_ad_error";
    public static final String INMOBI_AD_SHOW = "inmobi_ad_show";


    /**
     * From here on no name says by itself which source an event came from.
     */
    public static final String AD_REQUEST_ALL = "ad_request_all";

    public static final String AD_CACHE_CHECK = "ad_cache_check";


    public static final String AD_FAIL = "ad_fail";

    public static final String AD_IMPRESSION_FAIL = "ad_impression_fail";


    public static final String TSA_AD_EXPOSE = "tsa_ad_expose";
    public static final String AD_BIDDING_REQUEST = "ad_bidding_request";


    /**
     * Metric names for cache count, show time, timing, click-to-request time, banner show and
     * close, bidding time and price, and impression price.
     */
    public static final String AD_CACHE_NUMBER = "ad_cache_number";
    public static final String AD_SHOW_TIME = "ad_show_time";
    public static final String AD_TIME = "ad_time";
    public static final String AD_CLICK_REQUEST_TIME = "ad_click_request_time";

    public static final String AD_BANNER_SHOW = "ad_banner_show";
    public static final String AD_BANNER_CLOSE = "ad_banner_close";
    public static final String AD_BIDDING_TIME = "ad_bidding_time";
    public static final String AD_BIDDING_PRICE = "ad_bidding_price";
    public static final String AD_IMPRESSION_PRICE = "ad_impression_price";

}
