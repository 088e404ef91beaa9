package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * General offer messages.
 */
public class OfferMultilingualConstants {

    private static final String PROJECT = "tsc-tso-formplugin";

    /**
     * Suffix of an offer's name after the candidate name, e.g. "张三的Offer".
     */
    public static String getOfferNameSuffix() {
        return ResManager.loadKDString("的Offer", "OfferMultilingualConstants_0", PROJECT);
    }

    public static String offerIsDelete() {
        return ResManager.loadKDString("数据已被删除，请刷新数据。", "OfferMultilingualConstants_1", PROJECT);
    }
}
