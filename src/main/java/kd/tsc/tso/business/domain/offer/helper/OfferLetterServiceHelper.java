/*
 * Gives data access to offer notice letters through a single shared HRBaseServiceHelper bound to
 * tso_offerletter, reached by getInstance.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer 通知函数据 (entity tso_offerletter).
 */
public class OfferLetterServiceHelper extends HRBaseServiceHelper {

    public static final String ENTITY = "tso_offerletter";

    private static final OfferLetterServiceHelper INSTANCE = new OfferLetterServiceHelper();

    private OfferLetterServiceHelper() {
        super(ENTITY);
    }

    public static OfferLetterServiceHelper getInstance() {
        return INSTANCE;
    }
}
