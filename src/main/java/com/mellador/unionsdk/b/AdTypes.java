package com.mellador.unionsdk.b;

/**
 * The ad types and the ad networks, each with the int code the configs use.
 */
public class AdTypes {

    /**
     * AdManager indexes its callback names by the order of these constants.
     */
    public enum PosType {
        REWARD_VIDEO(1), INTERSTITIAL(2), BANNER(3), FEED(4), SPLASH(5);

        private final int type;

        PosType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * In Config's order; the prefix starts the network's names in AdEventNames.
     */
    public enum PlatformType {
        CSJ(1, "union_"), GDT(2, "tsa_"), BAIDU(3, "baidu_"), KS(4, "ks_"), KLEIN(5, "klein_"), MTG(6, "mtg_"),
        SIGMOB(7, "sigmob_"), INMOBI(8, "inmobi_");

        private final int type;
        private final String eventPrefix;

        PlatformType(int type, String eventPrefix) {
            this.type = type;
            this.eventPrefix = eventPrefix;
        }

        public int getType() {
            return type;
        }

        public String getEventPrefix() {
            return eventPrefix;
        }
    }
}
