package kd.tsc.tso.common.util;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * Show parameters of the offer sub-forms.
 */
public class OfferShowParamUtils {

    /**
     * The header form of an offer, shown in the "headinfopanel" container of the page.
     */
    public static FormShowParameter getOfferHeadInfoParam(Long offerId, OperationStatus status, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("headinfopanel");
        parameter.setCustomParam("offerid", offerId);
        parameter.setCustomParam("offerId", offerId);
        return parameter;
    }
}
