/*
 * Fills the induction form header (number, recruit type, applicant, apply time, status and
 * business unit) and handles clicks on the application-file element. When opened from the
 * application file page, the header comes from the show parameters and the status is fixed to
 * induction status "1". Otherwise the induction record is loaded by the page's pk id, and each
 * header value is derived from it. Both paths hand the values to
 * OfferHeadFormPluginService.initPageInfo, then set the status and business-unit labels. Click
 * handling is delegated to the same service.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import java.util.Date;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferStatusHelper;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadFormPluginService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;
import kd.tsc.tsrbd.common.utils.DateUtils;

public class InductionInfoHeadPlugin extends AbstractOfferDynamicFramePlugin implements OfferHeadInfoConstants {

    /**
     * Both services are shared singletons: headInfoService resolves the pk id, applicant and
     * status, and formPluginService renders the header and handles clicks.
     */
    private final OfferHeadInfoService headInfoService = OfferHeadInfoService.getInstance();
    private final OfferHeadFormPluginService formPluginService = OfferHeadFormPluginService.getInstance();
    private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registering "appfilevector" is what routes its clicks to beforeClick and click below.
        addClickListeners("appfilevector");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
        FormShowParameter formShowParameter = getView().getFormShowParameter();

        // opened from the application file page: fill the head from the show parameters
        if(HRStringUtils.equals((String) formShowParameter.getCustomParam("fromPage"), "appFilePage")){
            headInfoBO.setNumber((String) formShowParameter.getCustomParam("number"));

            // The recruit type parameter is optional; without the key, the header's recruit type
            // stays unset.
            if(formShowParameter.getCustomParams().containsKey("recrutyp")) {
                String recrutypStr = (String) formShowParameter.getCustomParam("recrutyp");
                headInfoBO.setRecruitType(recrutypStr);
            }

            // The applicant is the current user, and the apply time is "now", formatted with the
            // display format of the applytime field on tso_inductionform.
            headInfoBO.setApplicantName(RequestContext.get().getUserName());
            headInfoBO.setApplyTime(HRInteDateTimeUtil.formatDate("tso_inductionform", "applytime",new Date()));
            formPluginService.initPageInfo(getView(), headInfoBO);
            Label statusLbl = getView().getControl("status");
            statusLbl.setText(InductionStatus.getInductionStatus("1").getName());
            Label busunitname = getView().getControl("busunitname");
            busunitname.setText((String) formShowParameter.getCustomParam("busunit.name"));
            // The status label text and the status control's metadata both come from induction
            // status "1".
            getView().updateControlMetadata("status", OfferStatusHelper.getStatusMetaDataMap(InductionStatus.getInductionStatus("1")));
            return;
        }

        // The view-only header handling is applied before the record is loaded and the header is
        // filled.
        OfferOnlyViewHelper.onlyViewForHeadInfo(getView());
        // The record is used without a null check, so an induction with the page's pk id must
        // exist.
        DynamicObject inductionObj = InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(headInfoService.getPkId(getView()));
        // The loaded induction is stored in the model's "offer" field.
        this.getModel().setValue("offer", inductionObj);
        headInfoBO.setNumber(inductionObj.getString("number"));

        DynamicObject recruitType = inductionObj.getDynamicObject("recrutyp");
        // The recruit type name is copied only when the base-data reference is present; otherwise
        // the header keeps no value.
        if (!HRObjectUtils.isEmpty(recruitType)) {
            headInfoBO.setRecruitType(recruitType.getString("name"));
        }

        OperationStatus pageStatus = formShowParameter.getStatus();
        headInfoBO.setApplicantName(headInfoService.getApplicantName(pageStatus, inductionObj));
        // Unlike the application-file path, the apply time here depends on the page status; see
        // getApplyTime.
        headInfoBO.setApplyTime(getApplyTime(pageStatus, inductionObj));
        headInfoBO.setOfferStatus(headInfoService.getStatus(inductionObj));
        formPluginService.initPageInfo(getView(), headInfoBO);

        // The stored inductionstatus code drives both the status label text and its display
        // metadata.
        InductionStatus inductionStatus = InductionStatus.getInductionStatus(inductionObj.getString("inductionstatus"));
        Label statusLbl = getView().getControl("status");
        statusLbl.setText(inductionStatus.getName());
        Label busunitname = getView().getControl("busunitname");
        busunitname.setText(inductionObj.getString("busunit.name"));
        getView().updateControlMetadata("status", OfferStatusHelper.getStatusMetaDataMap(inductionStatus));
    }

    /**
     * Formatted apply time; the current time is used in edit status when none is set.
     * @param pageStatus page status
     * @param dynamicObject induction data
     * @return formatted apply time, or "-" when there is none
     */
    private String getApplyTime(OperationStatus pageStatus, DynamicObject dynamicObject) {
        // Returns "-" when the entity has no applytime property. When the property is empty, edit
        // status substitutes the current time and any other status returns "-". For example, an
        // empty applytime in view status yields "-", while in edit status it yields now,
        // formatted.
        if (!OfferUtils.checkHasProperty(dynamicObject, "applytime")) {
            return "-";
        }

        Date applyTime = null;

        if (dynamicObject.getDate("applytime") == null) {
            if (pageStatus == OperationStatus.EDIT) {
                applyTime = DateUtils.nowDateTime();
            }

        } else {
            applyTime = dynamicObject.getDate("applytime");
        }

        if (Objects.isNull(applyTime)) {
            return "-";
        }

        return HRInteDateTimeUtil.formatDate("tso_inductionform", "applytime",applyTime);
    }

    @Override
    public void beforeClick(BeforeClickEvent beforeClickEvent) {
        super.beforeClick(beforeClickEvent);
        // Candidate-name click handling lives in OfferHeadFormPluginService; this plugin only
        // forwards the events.
        formPluginService.handleCddNameBeforeClickEvt(beforeClickEvent, getView());
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        formPluginService.handleCddNameLblClickEvt(eventObject, getView());
    }

}
