/* Replaces the sibling module kd.tsc.tsrbd: fills an offer letter template from the offer's values. */
package kd.tsc.tsrbd.business.domain.offer.service.modal.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.OfferLetterTemplateService;

public class IOfferLetterTemplateService implements OfferLetterTemplateService {

    private final AbstractOfferLetterTemplateBizService bizService;

    public IOfferLetterTemplateService(AbstractOfferLetterTemplateBizService bizService) {
        this.bizService = bizService;
    }

    @Override
    public String previewOfferLetterTemplate(String content, Boolean isSend, List<DynamicObject> dataList) {
        return previewOfferLetterTemplate(content, isSend, null, dataList);
    }

    /**
     * Each {key} of the text becomes its value: offer fields, then the salary lines, then the business
     * variables. A key without a value stays as written in a preview and becomes empty in a sent letter.
     */
    @Override
    public String previewOfferLetterTemplate(String content, Boolean isSend, Map<String, String> salaryMap,
            List<DynamicObject> dataList) {
        if (content == null) {
            return "";
        }
        Map<String, String> values = OfferFieldsHelper.getOfferTemplateMap(dataList);
        if (salaryMap != null) {
            values.putAll(salaryMap);
        }
        bizService.getOfferLetterTemplateParams(values, dataList);
        for (String key : OfferFieldsHelper.getTemplateFields(content)) {
            String value = values.get(key);
            if (value != null || Boolean.TRUE.equals(isSend)) {
                content = content.replace("{" + key + "}", value == null ? "" : escape(value));
            }
        }
        return content;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
