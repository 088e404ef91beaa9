/*
 * Supports offer submission with three independent steps. verifyTemplateAndOffer lists the display
 * names of letter-template variables whose offer values are blank. updateOfferApprove builds an
 * unsaved approval bill in temporary storage, whose single entry refers to the offer.
 * rollbackWhenFail clears the candidate's application-file link to the offer.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tsrbd.business.domain.offer.service.helper.FieldPoolHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;

/**
 * Offer提交辅助：模板变量校验、审批单构建、失败回滚
 */
public class OfferBaseSubmitHelper {
    private static final OfferBaseSubmitHelper INSTANCE = new OfferBaseSubmitHelper();

    public static OfferBaseSubmitHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Offer Letter模板中引用且值为空的变量名称；未选模板时为空列表
     */
    public List<String> verifyTemplateAndOffer(DynamicObject offer) {
        long templateId = offer.getLong("template.id");
        List<String> names = new ArrayList<>();
        // No template chosen, or an id that loads no template, gives an empty list, meaning
        // nothing to report.
        if (templateId == 0L) {
            return names;
        }
        DynamicObject template = new OfferTemplateHelper().getOfferTemplate(templateId);
        if (template == null) {
            return names;
        }
        Map<String, String> poolMap = new HashMap<>(16);
        // The pool map turns template field keys into display names; a field missing from it is
        // skipped below.
        FieldPoolHelper.getFieldKeyMappingName(poolMap, "0");
        Map<String, String> values = OfferFieldsHelper.getOfferTemplateMap(Lists.newArrayList(offer));
        // Only for salary type "2" are salary values merged in, replacing same-named offer values.
        if ("2".equals(offer.getString("salarytype"))) {
            values.putAll(new OfferSalaryService().getSalaryMap(offer));
        }
        for (String field : OfferFieldsHelper.getTemplateFields(template.getString("content_tag"))) {
            String name = poolMap.get(field);
            // validtime is never reported. A name already listed is not added again, so a field
            // used twice in the template is reported once.
            if (HRStringUtils.isEmpty(name) || "validtime".equals(field) || names.contains(name)) {
                continue;
            }
            String value = values.get(field);
            // Blank values count as missing, as do "0" for pperiodterm and "￥0" for prpemonthly.
            // Because && binds before ||, each literal applies only to its own field.
            if (HRStringUtils.isEmpty(value) || "pperiodterm".equals(field) && "0".equals(value)
                    || "prpemonthly".equals(field) && "￥0".equals(value)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * 由Offer和提交信息（申请内容）构建审批单，分录记录该Offer
     */
    public DynamicObject updateOfferApprove(DynamicObject offer, String applyContent) {
        DynamicObject approve = BusinessDataServiceHelper.newDynamicObject("tso_somk_offerapproveinfo");
        approve.set("number", offer.getString("number"));
        // The bill starts in temporary storage and is not saved here; the approval submit later
        // sets it to in audit.
        approve.set("billstatus", OfferAuditStatus.TEMP_STORAGE.getCode());
        approve.set("deletestatus", Boolean.FALSE);
        approve.set("applycontent", applyContent);
        approve.set("candidatename", offer.getString("candidatename"));
        approve.set("appfile", offer.get("appfile"));
        approve.set("template", offer.get("template"));
        approve.set("salarytype", offer.get("salarytype"));
        approve.set("applicant", RequestContext.get().getCurrUserId());
        approve.set("applytime", new Date());
        DynamicObjectCollection entries = approve.getDynamicObjectCollection("entryentity");
        // The entry holds a new reference object with only the offer's pk and number, not the page
        // object.
        DynamicObject offerRef = new DynamicObject(offer.getDynamicObjectType());
        offerRef.set("id", offer.getPkValue());
        offerRef.set("number", offer.getString("number"));
        entries.addNew().set("offer", offerRef);
        return approve;
    }

    /**
     * 提交失败：候选人不再关联该Offer
     */
    public void rollbackWhenFail(DynamicObject offer) {
        long appfileId = offer.getLong("appfile.id");
        if (appfileId == 0L) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        DynamicObject appfile = helper.queryOne(appfileId);
        // The link is cleared only while the file still points at this offer, so a file linked to
        // another offer is left as it is.
        if (appfile != null && appfile.getLong("offer.id") == offer.getLong("id")) {
            appfile.set("offer", null);
            helper.updateOne(appfile);
        }
    }
}
