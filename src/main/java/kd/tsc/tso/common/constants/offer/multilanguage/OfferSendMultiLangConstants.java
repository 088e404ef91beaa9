/*
 * Gives the localized success message of sending an offer, loaded from the tsc-tso-formplugin
 * project.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Messages of sending the offer notice.
 */
public class OfferSendMultiLangConstants {

    public static String sendOfferSuccess() {
        return ResManager.loadKDString("Offer发送成功。", "OfferSendMultiLangConstants_0", "tsc-tso-formplugin");
    }
}
