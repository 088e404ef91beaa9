/*
 * Checks which variables referenced by an offer letter template have no usable value for a given
 * offer. verifyOfferLetter loads the template named by the approval snapshot and overlays the
 * snapshot onto the stored offer. It then builds one key-to-value map from both objects, adding
 * salary components and letter parameters, and compares it with the template's variable list. Only
 * variables that have a display name in the field pool are reported, keyed by variable with that
 * name as value. Callers share one lazily created instance through getInstance.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.offerLetter.DefaultOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.helper.FieldPoolHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;

public class OfferAdviceInfoPluginService {

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile OfferAdviceInfoPluginService offerAdviceInfoPluginService;

    private OfferAdviceInfoPluginService() {
    }

    public static OfferAdviceInfoPluginService getInstance() {
        // The unsynchronised first check skips locking once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (offerAdviceInfoPluginService == null) {
            synchronized (OfferAdviceInfoPluginService.class) {
                if (offerAdviceInfoPluginService == null) {
                    offerAdviceInfoPluginService = new OfferAdviceInfoPluginService();
                }
            }
        }
        return offerAdviceInfoPluginService;
    }

    /** verifyOfferLetter
     * @description 校验 Offer Letter 模板中引用的变量，返回值为空的变量字段
     * @param noticeDy OfferApprove表快照
     * @param offerId OfferBase上的主键
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public Map<String, String> verifyOfferLetter(DynamicObject noticeDy, Long offerId) {

        // The template id is read through the snapshot's "template" reference; a missing template
        // makes the lookup return null, which is turned into a KDBizException rather than reaching
        // the content read below.
        long templateId = noticeDy.getLong("template.id");
        DynamicObject offerTemplate = new OfferTemplateHelper().getOfferTemplate(templateId);
        if (offerTemplate == null) {
            throw new KDBizException("offerTemplate is null ");
        }
        String content = offerTemplate.getString("content_tag");

        // The offer is reloaded from storage by offerId, then given the template content and the
        // snapshot's values, so the value map reflects the snapshot rather than only the stored
        // offer.
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
        offer.set("templatecontent_tag", content);
        HRDynamicObjectUtils.copy(noticeDy, offer);

        //get field key mapping name
        Map<String, String> poolMap = Maps.newHashMapWithExpectedSize(16);
        // Fills poolMap with variable key to display name; a template variable missing from this
        // map is never checked or reported.
        FieldPoolHelper.getFieldKeyMappingName(poolMap, "0");
        Map<String, String> offerTemplateMap = OfferFieldsHelper
                .getOfferTemplateMap(Lists.newArrayList(offer, noticeDy));

        // 处理薪资组成
        if ("2".equals(offer.getString("salarytype"))) {
            Map<String, String> salaryMap = new OfferSalaryService().getSalaryMap(offer);
            // 薪资组成
            offerTemplateMap.putAll(salaryMap);
        }
        AbstractOfferLetterTemplateBizService offerLetterTemplateBizService =
                new DefaultOfferLetterTemplateBizService();
        offerLetterTemplateBizService.getOfferLetterTemplateParams(offerTemplateMap,
                Lists.newArrayList(offer, noticeDy));

        //filter field
        List<String> paramList = OfferFieldsHelper.getTemplateFields(content);
        Map<String, String> emptyValueFieldMap = new HashMap<>(paramList.size());
        // Example: with variables [pperiodterm, prpemonthly, x] and values "0", "￥100" and "" (x
        // having a pool name), the result holds pperiodterm and x, because "￥0" is the only amount
        // treated as empty.
        for (String tmpField : paramList) {
            String fieldName = poolMap.getOrDefault(tmpField, null);
            if (HRStringUtils.isNotEmpty(fieldName)) {
                String value = offerTemplateMap.getOrDefault(tmpField, null);
                // pperiodterm 为 0、prpemonthly 为 ￥0 时也视为空值
                if (HRStringUtils.isEmpty(value)
                        || (("pperiodterm".equals(tmpField)) && "0".equals(value))) {
                    emptyValueFieldMap.put(tmpField, fieldName);
                } else if ("prpemonthly".equals(tmpField)
                        && "￥0".equals(value)) {
                    emptyValueFieldMap.put(tmpField, fieldName);
                }
            }
        }
        // Removed after the loop, so validtime is never reported even when its value is empty.
        emptyValueFieldMap.remove("validtime");//validtime 不参与校验
        return emptyValueFieldMap;
    }
}
