/* Replaces the sibling module kd.tsc.tsrbd: filling the {variables} of an offer letter template. */
package kd.tsc.tsrbd.business.domain.offer.service.modal;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface OfferLetterTemplateService {

    String previewOfferLetterTemplate(String content, Boolean isSend, List<DynamicObject> dataList);

    String previewOfferLetterTemplate(String content, Boolean isSend, Map<String, String> salaryMap,
            List<DynamicObject> dataList);
}
