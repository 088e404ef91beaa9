/* Replaces the sibling module kd.tsc.tsrbd: the business part of filling an offer letter template. */
package kd.tsc.tsrbd.business.domain.offer.service.modal;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractOfferLetterTemplateBizService {

    /** Adds the letter variables the business module knows from the data objects to the value map. */
    public abstract void getOfferLetterTemplateParams(Map<String, String> valueMap, List<DynamicObject> dataList);
}
