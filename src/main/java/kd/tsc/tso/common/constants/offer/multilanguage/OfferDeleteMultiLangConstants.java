/*
 * Gives the localized message for offer data that has been deleted, loaded from the
 * tsc-tso-formplugin project.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Messages about deleted offer data.
 */
public class OfferDeleteMultiLangConstants {

    public static String dataHasDelete() {
        return ResManager.loadKDString("数据已被删除，请刷新数据。", "OfferDeleteMultiLangConstants_0", "tsc-tso-formplugin");
    }
}
