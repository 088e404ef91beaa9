package kd.tsc.tso.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

/**
 * Status lookups of an offer.
 */
public class OfferStatusUtil {

    /**
     * @param offer offer data; its "offerletter" references the letter
     * @return the status of the offer's letter; NULL when there is no letter or no status
     */
    public static OfferLetterStatus getLetterStatusByOffer(DynamicObject offer) {
        DynamicObject letter = offer.getDynamicObject("offerletter");
        if (HRObjectUtils.isEmpty(letter) || letter.getLong("id") == 0L) {
            return OfferLetterStatus.NULL;
        }
        DynamicObject letterInfo = OfferLetterServiceHelper.getInstance().queryOne(letter.getLong("id"));
        if (HRObjectUtils.isEmpty(letterInfo) || HRObjectUtils.isEmpty(letterInfo.getDynamicObject("letterstatus"))) {
            return OfferLetterStatus.NULL;
        }
        return OfferLetterStatus.getByCode(letterInfo.getLong("letterstatus.id"));
    }
}
