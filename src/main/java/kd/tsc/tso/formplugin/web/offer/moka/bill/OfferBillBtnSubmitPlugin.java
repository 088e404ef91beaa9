/*
 * Drives submission of an offer application bill from its submit button. beforeDoOperation runs a
 * chain of checks covering deleted or abandoned data, integration, contact details, salary, dates,
 * permissions, letter template and workflow, then saves salary data. It cancels the operation at
 * the first failure or when letter variables are empty and the user has not confirmed skipping
 * them. A successful "submit" hands an ALL_PASS result to the inherited verify handling; the
 * handleVerifyResultAllSuccess override then either asks for confirmation, when no approval is
 * needed, or invokes "approve_submit". afterDoOperation and confirmCallBack complete the bill
 * submission. The page cache carries "offerid", "offerInfoPageId" and the "confirmSkip" flag
 * between these steps.
 */
package kd.tsc.tso.formplugin.web.offer.moka.bill;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBillSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBaseSubmitHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * offer申请单：提交
 */
public class OfferBillBtnSubmitPlugin extends AbstractOfferButtonPlugin {

    private static final Log LOG = LogFactory.getLog(OfferBillBtnSubmitPlugin.class);

    /**
     * offer申请单提交
     */
    private final OfferBillSubmitService submitService = OfferBillSubmitService.getInstance();

    /**
     * 审批服务
     */
    private final OfferApproveService approveService = OfferApproveService.Singleton.INSTANCE.getInstance();

    /*回调key*/
    private static final String KEY_CONFIRM_CALL_BACK = "billSubmitConfirmCallBack";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only a Donothing operation with key "submit" is checked here; every other operation
        // passes through untouched.
        if (!checkIsSubmitButton(args)) {
            return;
        }

        //首先判断数据是否被删除
        DynamicObject offerBillInfo = OfferBillServiceHelper.getInstance()
                .queryOne(getModel().getDataEntity(true).get("id"));

        if (offerBillInfo.getBoolean("deletestatus")) {
            getView().showTipNotification(OfferDeleteMultiLangConstants.dataHasDelete());
            args.setCancel(true);
            return;
        }
        if (OfferAuditStatus.getStatusByCode(offerBillInfo.getString("billstatus")) == OfferAuditStatus.ALR_ABANDON) {
            getView().showTipNotification(ResManager.loadKDString("Offer申请单已废弃，请刷新数据。", "OfferBillBtnAbandonPlugin_2", "tsc-tso-formplugin",
                    new Object[0]));
            args.setCancel(true);
            return;
        }

        //判断Offer是否存在
        if (getOffer(this.getPageCache().get("offerid")).getBoolean("isdelete")) {
            getView().showTipNotification(ResManager.loadKDString("Offer不存在，请刷新数据。", "OfferBillBtnSubmitPlugin_1", "tsc-tso-formplugin",
                    new Object[0]));
            args.setCancel(true);
            return;
        }

        //集成校验
        if (!OfferIntegrateService.verifyIntegrate(this.getOffer(null), getView())) {
            args.setCancel(true);
            return;
        }

        //校验手机号和邮箱
        if (!OfferIntegrateService.verifyPhoneAndEmail(this.getOffer(null), getView())) {
            args.setCancel(true);
            return;
        }

        //校验薪资状态
        if (!OfferIntegrateService.verifySalaryStatus(this.getOffer(null), getView())) {
            args.setCancel(true);
            return;
        }

        //校验日期
        if (!OfferIntegrateService.verifyDate(this.getOffer(null), getView())) {
            args.setCancel(true);
            return;
        }

        //校验薪资权限
        String offerId = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity")
                .get(0).getString("offer.id");
        if (!OfferIntegrateService.verifyHasSalaryPerm(this.getOffer(offerId), getView(), "tso_somk_offerapproveinfo")) {
            args.setCancel(true);
            return;
        }

        //校验是否选择了 Offer Letter 模板
        String flag = checkChooseOfferLetter();

        if ("0".equals(flag)) {
            args.setCancel(true);
            return;
        }

        if (checkWorkFlow()) {
            args.setCancel(true);
            return;
        }
        DynamicObject offer = this.getOffer(null);
        submitService.canExecute(getModel().getDataEntity(true), offer);
        //保存薪资组成
        Map<String, Object> resultMap = new OfferSalaryService().saveSalary(getView(), "submit");
        if (!(Boolean) resultMap.get("success")) {
            // Without a message, the service's OperationResult is shown under the "提交" title;
            // otherwise the message text is shown as a tip.
            if (null == resultMap.get("message")) {
                OperationResult opResult = (OperationResult) resultMap.get("operation_result");
                getView().showOperationResult(opResult,
                        ResManager.loadKDString("提交", "OfferBillBtnSubmitPlugin_3", "tsc-tso-formplugin", new Object[0]));
            } else {
                getView().showTipNotification(String.valueOf(resultMap.get("message")));
            }
            args.setCancel(true);
            return;
        }

        //选择了 OfferLetter 时为“1”，校验模板变量
        if ("1".equals(flag)) {
            List<String> fields;

            // When the offer view is the approval info form, its template verification runs on
            // this bill's own data entity rather than the offer.
            if ("tso_somk_offerapproveinfo".equals(offer.getDynamicObjectType().getName())) {
                fields = OfferBaseSubmitHelper.getInstance().verifyTemplateAndOffer(getModel().getDataEntity(true));
            } else {
                fields = OfferBaseSubmitHelper.getInstance().verifyTemplateAndOffer(offer);
            }
            // confirmSkip is "1" only after the user accepted the empty-variable prompt and
            // "submit" was re-invoked from confirmCallBack, so the prompt is not shown a second
            // time.
            if (!(HRStringUtils.equals(this.getPageCache().get("confirmSkip"), "1")) && !verifyOfferLetter(fields)) {
                args.setCancel(true);
                return;
            }
            // The skip holds for the re-invoked submit alone; a later submit checks again.
            this.getPageCache().remove("confirmSkip");
        }

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("approve_submit".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            // Defaults to "false" when the operation option carries no wfassignpersons variable.
            String wfassignpersons = "false";
            if (((Donothing) args.getSource()).getOption().containsVariable("wfassignpersons")) {
                wfassignpersons = ((Donothing) args.getSource()).getOption().getVariableValue("wfassignpersons");
            }
            //如果来源申请单ID为空,则为提单,反之,为重新提交
            Object approveId = this.getView().getFormShowParameter().getCustomParams().get("approveid");
            // With no approveid the bill is submitted here only when workflow assignees are
            // required. Otherwise submission is completed by the code that invoked
            // "approve_submit" after checking isNeedWfAssignPersons.
            if (null == approveId) {
                if (Boolean.parseBoolean(wfassignpersons)) {
                    Pair<DynamicObject, DynamicObject> dynamicObjectPair = approveService
                            .copyDynamicObject(this, getModel().getDataEntity(true), getOffer());

                    boolean executeFlag = submitService.mokaSubmitOfferBill(dynamicObjectPair.getLeft(),
                            dynamicObjectPair.getRight(), super.getOperateName(), true);
                    handleExecuteResult(executeFlag);
                }
            } else {
                // Resubmission: if no approval bill exists for approveid, one is built from the
                // parent view's data and applycontent, marked enable "0", forced to approveid as
                // its id and saved. The parent view's offer is updated first.
                DynamicObject offerApprove = OfferBillServiceHelper.getInstance().
                        queryOne(new QFilter("id", "=", Long.valueOf(approveId.toString())).toArray());
                if (HRObjectUtils.isEmpty(offerApprove)) {
                    String applyContent = this.getView().getFormShowParameter().getCustomParams().get("applycontent").toString();
                    DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity(true);
                    OfferServiceHelper.getInstance().updateOne(dataEntity);
                    offerApprove = OfferBaseSubmitHelper.getInstance().updateOfferApprove(dataEntity, applyContent);
                    offerApprove.set("enable", "0");
                    offerApprove.set("id", approveId);
                    OfferBillServiceHelper.getInstance().saveOfferBill(offerApprove);
                }
                // The parent view receives the approval id and whether assignees are needed, and
                // this view then closes.
                Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(2);
                returnMap.put("needWfAssignPersons", "true".equals(wfassignpersons));
                returnMap.put("approveId", approveId);
                this.getView().returnDataToParent(returnMap);
                getView().close();
            }
        }

        if ("submit".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            // A successful submit is reported as ALL_PASS so the inherited handling can reach the
            // handleVerifyResultAllSuccess override.
            OfferVerifyResult result = new OfferVerifyResult(OfferVerifyResultEnum.ALL_PASS.getCode());
            super.handleVerifyResult(result);
        }

    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (callBackId.equals(KEY_CONFIRM_CALL_BACK)) {
            //点击确定
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                // The offer's deleted state is checked again after the dialog, since the user may
                // confirm long after the earlier checks ran.
                if (getOffer(this.getPageCache().get("offerid")).getBoolean("isdelete")) {
                    getView().showTipNotification(ResManager.loadKDString("Offer不存在，请刷新数据。", "OfferBillBtnSubmitPlugin_1", "tsc-tso-formplugin",
                            new Object[0]));
                    return;
                }
                /*调用审批提交操作*/
                OperationResult operationResult = this.getView().invokeOperation("approve_submit");
                // A null result or one needing workflow assignees stops here; the assignee case is
                // finished in afterDoOperation.
                if (operationResult != null && !operationResult.isNeedWfAssignPersons()) {
                    // 确定走不走审批，只有不走审批才会走这个逻辑，不然都在 afterDoOperation 中
                    Pair<DynamicObject, DynamicObject> dynamicObjectPair = approveService.copyDynamicObject(this, getModel().getDataEntity(true), getOffer());
                    boolean executeFlag = submitService.mokaSubmitOfferBill(dynamicObjectPair.getLeft(),
                            dynamicObjectPair.getRight(), super.getOperateName(), operationResult.isNeedWfAssignPersons());
                    handleExecuteResult(executeFlag);
                }
            }
        }
        // Yes sets confirmSkip and re-invokes "submit", which runs all checks again but skips the
        // variable prompt. No clears the flag so the next submit asks again.
        if (HRStringUtils.equals(callBackId, "verifyOfferLetter")) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                this.getPageCache().put("confirmSkip", "1");
                this.getView().invokeOperation("submit");
            } else {
                this.getPageCache().remove("confirmSkip");
            }
        }

    }

    /**
     * verifyOfferLetter
     *
     * @description 点击提交按钮，提交之前需要验证 OfferLetter 信息是否填写
     * 展示提示信息，用于确认是否需要跳过
     * @param fields 参与校验的变量字段
     * @return boolean
     */
    private boolean verifyOfferLetter(List<String> fields) {
        // An empty list passes. Otherwise names are joined with '、' and null entries skipped, for
        // example ["a", null, "b"] gives "a、b". The method returns false so the caller cancels
        // while the dialog decides.
        if (!fields.isEmpty()) {
            String message = ResManager.loadKDString(
                    "Offer Letter中引用的以下变量字段值为空，确认提交吗？\r\n%s",
                    "OfferBaseBtnSubmitPlugin_7",
                    "tsc-tso-formplugin",
                    Joiner.on('、').skipNulls().join(fields));
            getView().showConfirm(message, MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("verifyOfferLetter", this));
            return false;
        }
        return true;
    }


    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);

        getView().getModel().setDataChanged(false);

        // Without approval the user must confirm first; processing continues in confirmCallBack
        // under KEY_CONFIRM_CALL_BACK.
        boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
        if (!needApprove) {
            getView().showConfirm(OfferSubmitMultiLangConstants.confirmCallBackTip(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(KEY_CONFIRM_CALL_BACK, this));
            return;
        }
        OperationResult operationResult = this.getView().invokeOperation("approve_submit");
        // Same completion as in confirmCallBack: the bill and offer are copied and submitted here
        // only when no workflow assignees are needed.
        if (operationResult != null && !operationResult.isNeedWfAssignPersons()) {
            // 确定走不走审批，只有不走审批才会走这个逻辑，不然都在 afterDoOperation 中
            Pair<DynamicObject, DynamicObject> dynamicObjectPair = approveService.copyDynamicObject(this, getModel().getDataEntity(true), getOffer());
            boolean executeFlag = submitService.mokaSubmitOfferBill(dynamicObjectPair.getLeft(),
                    dynamicObjectPair.getRight(), super.getOperateName(), operationResult.isNeedWfAssignPersons());
            handleExecuteResult(executeFlag);
        }

    }

    /**
     * 获取视图上的offer数据包
     */
    private DynamicObject getOffer() {
        DynamicObject offer;
        // When the embedded offer panel is visible, its live data entity is used; otherwise the
        // offer is reloaded from storage by the cached id.
        if (!this.getControl("embedofferflex").isInvisible()) {
            offer = this.getOffer(null);
        } else {
            offer = this.getOffer(this.getPageCache().get("offerid"));
        }
        return offer;
    }

    /**
     * 处理最终结果
     *
     * @param executeFlag 保存标志
     */
    private void handleExecuteResult(boolean executeFlag) {
        // On success the edit permissions for the offer are updated. In edit status the offer's
        // mutex is released and the form switches to view status. Then the changePeadminOrg cache
        // entry is dropped, attachments are saved and the view is refreshed.
        if (!executeFlag) {
            getView().showErrorNotification(OfferSubmitMultiLangConstants.submitFail());
        } else {
            // 更新权限
            OfferFieldEditSwitchHelper.getInstance().updateFieldSwitch(this.getView(), this.getOffer().getLong("id"));
            // 删除互斥
            if (getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
                FormShowParameter showParameter = getView().getFormShowParameter();
                OfferEditMutexHelper.releaseMutex(this.getOffer(null).getLong("id"));
                showParameter.setStatus(OperationStatus.VIEW);
            }
            getView().getPageCache().remove("changePeadminOrg");
            // 保存附件
            saveAttachment();
            getView().showSuccessNotification(OfferSubmitMultiLangConstants.submitSuccess());
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 保存附件
     */
    private void saveAttachment() {
        IFormView offerView = this.getOfferInfoView();

        // For the approval info form the attachment owner is the first entry row's offer;
        // otherwise it is the offer view's own id. Either way attachments are stored under
        // tso_social_offerbase.
        Long pkId;
        if ("tso_somk_offerapproveinfo".equals(offerView.getFormShowParameter().getFormId())) {
            pkId = offerView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity")
                    .get(0).getLong("offer.id");
        } else {
            pkId = offerView.getModel().getDataEntity(true).getLong("id");
        }
        // The attachment panel lives in a separate page whose id is cached on the offer view's
        // page cache.
        String attachmentPageId = offerView.getPageCache().get("offerAttachPageId");
        IFormView attachmentView = this.getView().getView(attachmentPageId);
        AttachmentPanel panel = attachmentView.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        Map<String, Object> attachmentDataMap = new HashMap<>(16);
        attachmentDataMap.put("attachmentpanelap", attachmentData);
        AttachmentServiceHelper.saveTempAttachments("tso_social_offerbase", pkId,
                this.getView().getFormShowParameter().getAppId(), attachmentDataMap);
    }


    /**
     * 服务端获取offer视图
     */
    private IFormView getOfferInfoView() {
        String offerViewPageId = this.getPageCache().get("offerInfoPageId");
        return this.getView().getView(offerViewPageId);
    }


    /**
     * 检测是否提交按钮
     *
     * @param args 前端操作事件
     * @return true, 提交按钮
     */
    private boolean checkIsSubmitButton(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }

        Donothing donothing = (Donothing) source;

        return HRStringUtils.equals(donothing.getOperateKey(), "submit");
    }

    private DynamicObject getOffer(String offerId) {
        // A non-empty id must be numeric, since Long.valueOf throws on anything else; an empty or
        // null id falls back to the offer view's data entity.
        if (StringUtils.isNotEmpty(offerId)) {
            return OfferServiceHelper.getInstance().loadDynamicObject(new QFilter("id", "=", Long.valueOf(offerId)).toArray());
        }
        IFormView offerView = getOfferInfoView();
        return offerView.getModel().getDataEntity(true);
    }


    /**
     * checkWorkFlow
     *
     * @return boolean 返回 true 代表验证不通过
     * @description 工作流验证
     * 用于校验offerapprove有无关联工作流。
     */
    private boolean checkWorkFlow() {
        // Because && binds tighter than ||, the check passes when this bill's first workflow
        // status is "1" or when any process definition exists for tso_somk_offerapproveinfo.
        String id = this.getModel().getDataEntity().getPkValue().toString();
        Map<String, List<BizProcessStatus>> bizProcessStatusMap = WorkflowServiceHelper
                .getBizProcessStatus(new String[]{id});

        if (bizProcessStatusMap != null && !bizProcessStatusMap.isEmpty()
                && HRStringUtils.equals(bizProcessStatusMap.get(id).get(0).getProcessStatus(), "1")
                || WorkflowServiceHelper.existProcDefByEntityNumber("tso_somk_offerapproveinfo")) {
            return false;
        }
        this.getView().showErrorNotification(ResManager.loadKDString("未匹配到工作流，请先完成相关流程配置。", "OfferBillBtnSubmitPlugin_0",
                "tsc-tso-formplugin", new Object[0]));
        return true;

    }

    /**
     * checkChooseOfferLetter
     *
     * @return java.lang.String "0" 选择了 offerletter 但未选模板，"1" 需校验模板变量，"2" 无需校验
     * @description 增加提交单据 offerletter and template的校验
     */
    private String checkChooseOfferLetter() {
        OfferApproveService offerApproveService = OfferApproveService.Singleton.INSTANCE.getInstance();
        boolean needApprove = offerApproveService.isNeedApprove();
        // When no approval is needed the letter check is skipped entirely.
        if (!needApprove) {
            return "2";
        }
        // applycontent is JSON whose offer_letter value is read as an int; for example
        // offer_letter 1 with no template on the offer yields "0", and offer_letter 0 yields "2".
        String applyContent = (String) getModel().getValue("applycontent");
        JSONObject applyContentJson = JSONObject.parseObject(applyContent);
        int flag = (int) applyContentJson.get("offer_letter");
        DynamicObject offerDy = getOffer(null);
        DynamicObject templateDy = offerDy.getDynamicObject("template");
        if (flag == 1) {
            if (HRObjectUtils.isEmpty(templateDy)) {
                return "0";
            }
            return "1";
        }
        return "2";
    }

}
