package kd.tsc.tso.business.domain.offer.service.advice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * Offer 通知发送.
 */
public interface OfferSendService {

    /** Messages for the notice fields that stop a send; empty when the notice can be sent. */
    List<String> validateShowFormMessage(DynamicObject noticeDy);

    /** Adds the messages for the message pages of the notices that are switched on; returns the list. */
    List<String> validateShowFormMessage(List<String> msgList, List<IFormView> msgViews);
}
