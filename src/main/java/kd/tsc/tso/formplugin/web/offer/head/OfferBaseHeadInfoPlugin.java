/*
 * Fills in the header of the offer application page for adding or editing an offer, and routes
 * clicks on the "appfilevector" control to the candidate-name handlers. After data binding it
 * first applies the view-only settings. If the page was opened from "appFilePage", it builds a new
 * header object with a generated number, today's apply date, pre-apply status, the current user,
 * recruit type and business unit. Otherwise it loads the existing offer and builds the header from
 * the view. Both paths finish by passing the header object to initPageInfo.
 */
package kd.tsc.tso.formplugin.web.offer.head;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadFormPluginService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * offer申请-新增/修改界面-表头-前端插件
 *
 */
public class OfferBaseHeadInfoPlugin extends AbstractOfferDynamicFramePlugin implements OfferHeadInfoConstants {

    /**
     * Service singletons are fetched once per plugin instance and shared by the data-binding and
     * click handlers below.
     */
    private final OfferHeadInfoService headInfoService = OfferHeadInfoService.getInstance();
    private final OfferHeadFormPluginService formPluginService = OfferHeadFormPluginService.getInstance();
    private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();


    @Override
    public void registerListener(EventObject eventObject) {


        super.registerListener(eventObject);

        // Registering this control is what makes beforeClick and click below fire for it.
        addClickListeners("appfilevector");

    }

    @Override
    public void afterBindData(final EventObject eventObject) {

        super.afterBindData(eventObject);

        /* 设置仅查看属性 */
        OfferOnlyViewHelper.onlyViewForHeadInfo(getView());

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String fromPage = (String) formShowParameter.getCustomParam("fromPage");
        // Only the exact value "appFilePage" means a new offer; any other value, including a
        // missing parameter, takes the edit branch.
        if(HRStringUtils.equals(fromPage,"appFilePage")){   //新增
            OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
            try{
                // 设置offer申请单号
                String number = CodeRuleServiceHelper.readNumber("tso_somk_offerbase",BusinessDataServiceHelper.newDynamicObject("tso_somk_offerbase"),null);
                headInfoBO.setNumber(number);
            }catch(Exception e){
                // If the code rule cannot supply a number, the error is shown and the method
                // returns, so the header is never initialised.
                getView().showErrorNotification(e.getMessage());
                return;
            }
            //申请日期
            headInfoBO.setApplyTime(HRInteDateTimeUtil.formatDate("tso_somk_offerbase","applytime",new Date()));

            //offer申请状态
            headInfoBO.setOfferStatus(OfferStatus.PRE_APPLY);
            //申请人
            headInfoBO.setApplicantName(TSCRequestContext.getUserName());
            //招聘类型
            if(formShowParameter.getCustomParams().containsKey("recrutyp")){
                // The recruit type is set only when the parameter is present; otherwise the header
                // object keeps its own default.
                String recrutypStr = (String) formShowParameter.getCustomParam("recrutyp");
                headInfoBO.setRecruitType(recrutypStr);
            }
            headInfoBO.setBusUnit((String) getView().getFormShowParameter().getCustomParam("busunit.name"));
            formPluginService.initPageInfo(getView(), headInfoBO);
        }else{ //修改
            // The loaded offer is put into the "offer" field before the header object is built
            // from the view.
            DynamicObject offer = offerServiceHelper.queryOne(headInfoService.getPkId(getView()));
            this.getModel().setValue("offer",offer);
            OfferHeadInfoBO offerHeadInfoBo = headInfoService.getOfferHeadInfoBoForBase(getView());
            formPluginService.initPageInfo(getView(),offerHeadInfoBo);
        }

    }

    @Override
    public void beforeClick(BeforeClickEvent beforeClickEvent) {
        super.beforeClick(beforeClickEvent);
        // The parent's handling runs first, then the candidate-name logic gets the event and the
        // view.
        formPluginService.handleCddNameBeforeClickEvt(beforeClickEvent, this.getView());
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        formPluginService.handleCddNameLblClickEvt(eventObject, getView());
    }

}
