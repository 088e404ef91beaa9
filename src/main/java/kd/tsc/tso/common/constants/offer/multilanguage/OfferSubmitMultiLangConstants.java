package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Messages of submitting an offer or an offer approval bill.
 */
public class OfferSubmitMultiLangConstants {

    private static final String PROJECT = "tsc-tso-formplugin";

    public static String submitSuccess() {
        return ResManager.loadKDString("提交成功。", "OfferSubmitMultiLangConstants_0", PROJECT);
    }

    public static String submitFail() {
        return ResManager.loadKDString("提交失败。", "OfferSubmitMultiLangConstants_1", PROJECT);
    }

    /**
     * Asked before a submit that needs no approval: the offer takes effect at once.
     */
    public static String confirmCallBackTip() {
        return ResManager.loadKDString("当前无需审批，提交后Offer将直接审批通过，确认提交吗？", "OfferSubmitMultiLangConstants_2", PROJECT);
    }
}
