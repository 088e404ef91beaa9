/*
 * Sets up the induction bill's basic-info fields when the form loads and binds. After load, the
 * probation salary block and the period-term fields are shown only when the entity has a period
 * term. Before binding, the numeric candidate work age is turned into display text. After binding,
 * the plugin applies field edit switches and fills in a missing candidate age. It then sets the
 * enable state of fields that depend on other field values. The switch settings are kept as JSON
 * in the page cache under "fieldSwitchCacheKey", so a later call in the same page reuses them
 * instead of querying again.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.DecimalEdit;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.induction.helper.InductionFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.induction.service.InductionFormService;
import kd.tsc.tso.business.domain.offer.service.OfferFieldEnableService;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.util.InductionFieldEditSwitch;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.lang3.tuple.Pair;

public class InductionBasicInfoEdit extends HRCoreBaseBillEdit {

    /**
     * Obtained from the singleton holder; in this class it is used only to look up the candidate
     * age from the application file.
     */
    private InductionFormService inductionFormService = InductionFormService.Singleton.INSTANCE.getInstance();

    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        // The full data entity is passed, so hasPeriodTerm decides the visibility of all three
        // fields at once.
        getView().setVisible(OfferUtils.hasPeriodTerm(getModel().getDataEntity(true)), "prpesalaryinfo", "pperiodterm", "pperiodtermunit");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // show the candidate's work age as display text
        int workAge = getModel().getDataEntity(true).getInt("candidateworkage");
        if (!HRObjectUtils.isEmpty(workAge)) {
            // Only the text field "workage" is written; "candidateworkage" keeps its numeric
            // value.
            String workYear = ResumeAnalysisHelper.getWorkYearShow(workAge);
            getModel().setValue("workage", workYear);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        final Object havePeriodTerm = this.getModel().getValue("ishaveperiodterm");
        DecimalEdit pPeriodTermEdit =  this.getView().getControl("pperiodterm");
        // The switch is stored as a string; "1" makes pperiodterm required, and any other value
        // leaves its required flag as the form defines it.
        if ("1".equals(havePeriodTerm)) {
            pPeriodTermEdit.setMustInput(true);
        }

        // The cast requires the form to have been opened with a BillShowParameter.
        BillShowParameter showParameter = (BillShowParameter) getView().getFormShowParameter();
        // When opened from the application file page, offer id 0 is passed to request the default
        // switch set, and the return skips the pkId parsing and the age backfill below.
        if(HRStringUtils.equals((String) showParameter.getCustomParam("fromPage"), "appFilePage")) {
            initFieldEditSwitchInfo(0L);
            handleFieldEdit();
            return;
        }

        // The bill's pkId must be present and numeric; it is used as the offer id for loading the
        // switches.
        initFieldEditSwitchInfo(Long.parseLong(showParameter.getPkId().toString()));
        int age = getModel().getDataEntity(true).getInt("candidateage");
        // An age of 0 counts as missing. The age is then computed from the linked application file
        // (appfile.id), stored in the model and refreshed on the view.
        if (age==0) {
            int candidateAge = inductionFormService.getCandidateAge(getModel().getDataEntity(true).getLong("appfile.id"));
            getModel().setValue("candidateage", candidateAge);
            getView().updateView("candidateage");
        }

        // This runs after the switches are applied, so its enable choices override the switch
        // settings for the fields it touches.
        handleFieldEdit();
    }

    /**
     * Enables peposition only when peadminorg is set, and joblevel/jobgrade only when pejob is
     * set. emprelationtype is always enabled.
     */
    private void handleFieldEdit(){
        // the position can only be chosen once an admin org is set
        Object peAdminOrgValue = getModel().getValue("peadminorg");
        if(peAdminOrgValue == null) {
            getView().setEnable(Boolean.FALSE, "peposition");
        }else {
            getView().setEnable(Boolean.TRUE, "peposition");
        }

        // job level and grade depend on the selected job
        DynamicObject jobDy = (DynamicObject) getModel().getValue("pejob");
        if(HRObjectUtils.isEmpty(jobDy)) {
            getView().setEnable(Boolean.FALSE, "joblevel","jobgrade");
        }else {
            getView().setEnable(Boolean.TRUE, "joblevel","jobgrade");
        }
        getView().setEnable(Boolean.TRUE, "emprelationtype");
        // postassignmode must be non-null here. For example, mode "2" disables pejob even if the
        // switches enabled it.
        String postMode = getModel().getValue("postassignmode").toString();
        if ("2".equals(postMode) || "3".equals(postMode)) {
            getView().setEnable(Boolean.FALSE, "pejob");
        }

        String isHavePeriodTerm = (String) getModel().getValue("ishaveperiodterm");
        // Only the exact value "0" takes this branch; any other value enables the period-term
        // switch container.
        if(HRStringUtils.equals(isHavePeriodTerm, "0")) {
            // no period term: hide the term fields
            lockPeriodTerm();
            // In this branch the term fields are hidden whether or not lockPeriodTerm changed
            // anything.
            getView().setVisible(Boolean.FALSE, "pperiodtermunit", "pperiodterm");
        } else {
            getView().setEnable(Boolean.TRUE, "flex_haveperiodterm");
        }
    }

    /**
     * Forces "no period term" for the two labor relation type classes
     * TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION and LABORRELRELTYPECLS_REHIRE. It does nothing
     * when no class is chosen.
     */
    private void lockPeriodTerm() {
        DynamicObject laborRelTypeClsDy = (DynamicObject) this.getModel().getValue("laborreltypecls");
        if(HRObjectUtils.isEmpty(laborRelTypeClsDy)) {
            return ;
        }

        // The class is matched by id against the preset enum ids.
        long laborRelTypeClsDyId = laborRelTypeClsDy.getLong("id");

        // for these labor relation type classes the period term switch is locked to "no"
        if(laborRelTypeClsDyId == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()
            || laborRelTypeClsDyId == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId()){
            getView().setEnable(Boolean.FALSE, "flex_haveperiodterm");
            getModel().setValue("ishaveperiodterm","0");
            getView().setVisible(Boolean.FALSE, "pperiodtermunit", "pperiodterm");
        }
    }

    /**
     * Applies the field edit switches, taken from the page cache or loaded by offer id.
     * @param offerId id
     */
    protected void initFieldEditSwitchInfo(Long offerId) {
        // In view status no switch is applied, and fields keep their form-defined enable state.
        if(getView().getFormShowParameter().getStatus() == OperationStatus.VIEW){
            return;
        }
        String fieldEnableJson;
        JSONObject fieldEnableJsonObj;

        // On a cache hit the stored JSON is parsed; on a miss the settings are loaded and cached
        // first.
        fieldEnableJson =getPageCache().get("fieldSwitchCacheKey");
        if(HRStringUtils.isEmpty(fieldEnableJson)){
            // opened from the application file without an offer: cache the default settings
            if(HRStringUtils.equals((String)getView().getFormShowParameter().getCustomParam("fromPage"),"appFilePage") && offerId.longValue() == 0l){
                InductionFieldEditSwitch fieldEditSetting = InductionFieldEditSwitch.init();
                // The default settings are cached, then applied by the call below, which finds
                // them in the cache.
                getPageCache().put("fieldSwitchCacheKey", JSON.toJSON(fieldEditSetting.getFieldEditSetting()).toString());
                initFieldEditSwitchInfo(offerId);
                return;
            }

            fieldEnableJsonObj = InductionFieldEditSwitchHelper.getInstance().queryFieldEnableJsonByOfferId(offerId);
            // With no switch data for the offer, nothing is cached and no enable state changes, so
            // the next call queries again.
            if (Objects.isNull(fieldEnableJsonObj)) {
                return;
            }
            getPageCache().put("fieldSwitchCacheKey", fieldEnableJsonObj.toJSONString());
        } else {
            fieldEnableJsonObj = JSONObject.parseObject(fieldEnableJson);
        }

        // Splits the switch JSON into field keys to enable (left) and keys to disable (right).
        Pair<List<String>, List<String>> pair = OfferFieldEnableService.getInstance().partJsonByEnable(fieldEnableJsonObj);
        List<String> enableFieldList = pair.getLeft();
        List<String> unEnableFieldList = pair.getRight();
        // Disabling comes first, so a key that appears in both lists ends up enabled.
        getView().setEnable(Boolean.FALSE, unEnableFieldList.toArray(new String[]{}));
        getView().setEnable(Boolean.TRUE, enableFieldList.toArray(new String[]{}));
    }


}
