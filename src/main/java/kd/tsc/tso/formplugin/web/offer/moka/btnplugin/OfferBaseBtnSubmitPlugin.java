/*
 * Validates an offer before the platform runs its submit operation, then finishes the submit after
 * that operation succeeds. beforeDoOperation checks in order: stored offer or candidate deletion,
 * integration fields, phone and email, dates, salary permission, the service's basic check, a
 * salary save, salary status and empty Offer Letter variables. The last check can ask for
 * confirmation and re-run submit with a page-cache flag set. After a successful submit, an
 * all-pass verify result goes to the base class handler. The override then submits directly when
 * no approval is needed, or opens a modal whose close callback builds, saves and submits an
 * approval bill before submitting the offer. Every path ends in handleExecuteResult, which
 * refreshes the page on success or rolls everything back on failure.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBaseSubmitHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Offer - BD场景， 提交
 */
public class OfferBaseBtnSubmitPlugin extends AbstractOfferButtonPlugin {
    /**
     * Action id of the submit-info modal's close callback; closedCallBack matches on it to start
     * the approval-bill flow.
     */
    private static final String CLOSE_CALL_BACK_SUBMIT = "closeCallBackBaseSubmit";
    private static final Log LOG = LogFactory.getLog(OfferBaseBtnSubmitPlugin.class);
    /**
     * Shared submit service, used for the basic check and for both the with-approval and
     * without-approval submit calls.
     */
    private final OfferBaseSubmitService service = OfferBaseSubmitService.getInstance();
    private OfferBaseSubmitHelper submitHelper = OfferBaseSubmitHelper.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Only a Donothing operation whose key is submit is checked here; every other operation
        // passes through unchanged.
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing donothing = (Donothing) source;
        if (!HRStringUtils.equals(donothing.getOperateKey(), "submit")) {
            return;
        }
        // A view opened through copy skips the stored-offer deletion check, as do new records and
        // records whose id is 0.
        boolean isCopyFlag = isViewFromCopy();
        /*
         * 校验当前Offer是否已被删除
         */
        if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && getModel().getDataEntity().getLong("id") != 0L && !isCopyFlag) {
            // Re-reads the offer by id so a deletion made elsewhere after this page loaded is
            // detected.
            DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(getModel().getDataEntity().getLong("id"));
            if (offerDy.getBoolean("isdelete")) {
                getView().showTipNotification(
                        ResManager.loadKDString("Offer不存在，请刷新数据。",
                                "OfferBaseBtnSubmitPlugin_1", "tsc-tso-formplugin", new Object[0]));
                // The submit is cancelled here and the shared checks below are skipped.
                args.setCancel(true);
                return;
            }
        } else if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            // A new offer is tied to a candidate through the appfile custom parameter; without it
            // the submit is cancelled with no message.
            Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
            if (appfileId == null) {
                args.setCancel(true);
                return;
            }
            // Candidate records are read from tsrsc_appfile_viewmabr; the id arrives as an Object
            // and is parsed through its string form.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
            /*
             * 校验当前候选人是否已被删除
             */
            DynamicObject appfileDy = serviceHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
            // A candidate id that finds no record cancels the submit with no message.
            if (HRObjectUtils.isEmpty(appfileDy)) {
                args.setCancel(true);
                return;
            }
            if (appfileDy.getBoolean("isdelete")) {
                getView().showTipNotification(
                        ResManager.loadKDString("候选人已被删除，请刷新数据。",
                                "OfferBaseBtnSubmitPlugin_4", "tsc-tso-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            /*
             * 校验当前候选人是否存在生效的Offer或入职协同单据
             */
            if (validateApplyEmp(appfileDy)) {
                // The submit is cancelled when the candidate already has a live offer or induction
                // record, as decided by validateApplyEmp.
                args.setCancel(true);
                getView().showTipNotification(
                        ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。",
                                "OfferBaseBtnSubmitPlugin_5", "tsc-tso-formplugin", new Object[0]));
                return;
            }
        }
        /*
         * 1、校验Offer信息
         *   1.1、校验集成相关字段是否赋值
         *   1.2、校验手机号、邮箱是否为空
         *   1.3、校验日期相关字段逻辑
         * 2、校验是否有薪酬方案
         * 3、校验是否是最新薪酬方案
         * 4、校验模板变量
         */

        /*
         * 1、获取前端最新的Offer信息
         */
        DynamicObject offerInfo = getModel().getDataEntity(true);
        /*
         * 1.1、校验集成相关字段是否赋值
         */
        if(!OfferIntegrateService.verifyIntegrate(offerInfo, getView())){
            // Each verifier returns false to stop, and the first failure cancels and returns, so
            // later checks and the salary save never run.
            args.setCancel(true);
            return;
        }
        /*
         * 1.2、校验手机号、邮箱是否为空
         */
        if(!OfferIntegrateService.verifyPhoneAndEmail(offerInfo, getView())){
            args.setCancel(true);
            return;
        }
        /*
         * 1.3、校验日期相关字段逻辑
         */
        if(!OfferIntegrateService.verifyDate(offerInfo, getView())){
            args.setCancel(true);
            return;
        }
        /*
         * 2、校验是否有薪酬方案
         */
        if(!OfferIntegrateService.verifyHasSalaryPerm(offerInfo, getView(), "tso_somk_waitofferbase")){
            args.setCancel(true);
            return;
        }
        /*
         * 基础校验
         */
        service.canExecute(offerInfo, needSave());
        /*
         * 保存薪酬信息
         */
        Map<String, Object> resultMap = new OfferSalaryService().saveSalary(getView(), "submit");
        // saveSalary reports through a map: success as a Boolean, and on failure either a message
        // string or an operation_result to display.
        if (!(Boolean) resultMap.get("success")) {
            if (null == resultMap.get("message")) {
                OperationResult opResult = (OperationResult) resultMap.get("operation_result");
                // With no message text, the full OperationResult is shown under the localized
                // Submit title.
                getView().showOperationResult(opResult, ResManager.loadKDString("提交", "OfferBaseBtnSubmitPlugin_6", "tsc-tso-formplugin", new Object[0]));
            } else {
                getView().showTipNotification(String.valueOf(resultMap.get("message")));
            }
            // A failed salary save cancels the submit, so the salary status and template checks
            // below are skipped.
            args.setCancel(true);
            return;
        }
        /*
         * 3、最新薪酬方案校验
         */
        if(!OfferIntegrateService.verifySalaryStatus(offerInfo, getView())){
            // The salary status check runs only after saveSalary has reported success.
            args.setCancel(true);
            return;
        }
        /*
         * 4、模板变量&Offer Letter
         */
        // 用户已确认时跳过模板变量校验
        if (!HRStringUtils.equals(getPageCache().get("confirmSkip"), "1") && !verifyOfferLetter(offerInfo)) {
            // confirmSkip equal to "1" means the user already accepted empty template variables,
            // so the check is skipped on the re-invoked submit.
            args.setCancel(true);
            return;
        }
        // The skip holds for the re-invoked submit alone; a later submit checks again.
        getPageCache().remove("confirmSkip");
        /*
         * 基础校验通过
         */
    }

    /**
     * 校验模板变量&Offer letter
     *
     * @param offerInfo Offer信息
     * @return true-校验通过；false-校验不通过
     */
    private boolean verifyOfferLetter(DynamicObject offerInfo) {
        // verifyTemplateAndOffer returns the names of variable fields referenced by the Offer
        // Letter that are empty; an empty list means the check passes.
        List<String> fields = submitHelper.verifyTemplateAndOffer(offerInfo);
        if (!fields.isEmpty()) {
            // Field names are joined with '、' and nulls skipped, so ["a", null, "b"] is shown as
            // "a、b".
            String message = ResManager.loadKDString("Offer Letter中引用的以下变量字段值为空，确认提交吗？\r\n%s",
                    "OfferBaseBtnSubmitPlugin_7", "tsc-tso-formplugin", new Object[]{Joiner.on('、').skipNulls().join(fields)});
            getView().showConfirm(message,
                    MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("verifyOfferLetter", this));
            // Returning false cancels this submit; the confirm dialog's callback decides whether
            // submit is invoked again.
            return false;
        }
        return true;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        // Only the Offer Letter confirmation is handled here; other callback ids are ignored.
        if (HRStringUtils.equals(callBackId, "verifyOfferLetter")) {
            MessageBoxResult result = event.getResult();
            if (result == MessageBoxResult.Yes) {
                // The flag is stored before submit is re-invoked so the new beforeDoOperation pass
                // skips verifyOfferLetter and does not show the dialog again.
                getPageCache().put("confirmSkip", "1");
                getView().invokeOperation("submit");
            } else {
                // Any answer other than Yes clears the flag, so the next submit runs the template
                // check again.
                getPageCache().remove("confirmSkip");
            }
        }
    }

    private boolean validateApplyEmp(DynamicObject appfileDy) {
        // A zero offer status id means the candidate has no offer; a non-zero id other than
        // terminated or abandoned counts as an existing offer. For example, status 0 with an empty
        // induction status returns false and the submit may go on.
        long offerStatusId = appfileDy.getLong("offer.status.id");
        if (offerStatusId != 0L
                && offerStatusId != OfferStatus.TERMINATED.getCode()
                && offerStatusId != OfferStatus.ABANDON.getCode()) {
            return true;
        }
        String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
        // Any non-empty induction status counts as an existing induction record.
        if (!HRStringUtils.isEmpty(inductionStatus)) {
            return true;
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Runs only after the submit operation itself succeeded; failed or other operations are
        // ignored.
        if (HRStringUtils.equals(args.getOperateKey(), "submit") && args.getOperationResult().isSuccess()) {
            // Only an all-pass result is built here, because every check already ran in
            // beforeDoOperation.
            OfferVerifyResult result = new OfferVerifyResult(OfferVerifyResultEnum.ALL_PASS.getCode());
            super.handleVerifyResult(result);
        }
    }

    private boolean isViewFromCopy() {
        return OfferCopyService.getInstance().isViewFromCopy(getView());
    }

    private boolean needSave() {
        // True for EDIT and ADDNEW, false for VIEW, so pages in view status are submitted without
        // a save.
        return getView().getFormShowParameter().getStatus() == OperationStatus.EDIT || getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW;
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        // The approval setting picks the path: a modal for submit information when approval is
        // needed, otherwise an immediate submit.
        boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
        if (needApprove) {
            showChooseSubmitInfoForm();
        } else {
            DynamicObject dataEntity = getModel().getDataEntity(true);
            // The pair's left side is success; its right side is the offer id on success and the
            // approval bill id, possibly 0, on failure.
            Pair<Boolean, Long> pair = service.mokaSubmitOfferWithoutApprove(dataEntity, needSave(), isViewFromCopy(), super.getOperateName(),getView());
            // handleCopy runs first and acts only on success; handleExecuteResult then finalizes
            // or rolls back.
            handleCopy(pair);
            handleExecuteResult(pair);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Null return data means the child form closed without a result, so nothing is submitted.
        if (Objects.isNull((closedCallBackEvent.getReturnData()))) {
            return;
        }
        DynamicObject dataEntity = getModel().getDataEntity(true);
        if (HRStringUtils.equals(actionId, CLOSE_CALL_BACK_SUBMIT)) {
            boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
            if(!needApprove) {
                // Both branches call handleSubmit; needing approval only adds the check that a
                // workflow is defined for the approval bill entity.
                handleSubmit(closedCallBackEvent, dataEntity);
            }else{
                Boolean isExistWorkflow = WorkflowServiceHelper.existProcDefByEntityNumber("tso_somk_offerapproveinfo");
                if (!isExistWorkflow) {
                    getView().showErrorNotification(ResManager.loadKDString("未匹配到工作流，请先完成相关流程配置。", "OfferBaseBtnSubmitPlugin_0", "tsc-tso-formplugin", new Object[0]));
                    return;
                }
                handleSubmit(closedCallBackEvent, dataEntity);
            }
        } else if (HRStringUtils.equals(actionId, "closeOfferBill")) {
            // Close of the approval bill shown by showOfferBill, used when the workflow needs
            // participants assigned.
            closeOfferBill(closedCallBackEvent, dataEntity);
        }
    }

    private IFormView showOfferBill(DynamicObject offerApprove, String applyContent,DynamicObject dataEntity) {
        // Opens the approval bill inside the offerbillflex container and copies the given bill's
        // field values into its model. Fields that reject a value are skipped. A KDBizException is
        // thrown when the child view or its model cannot be found.
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.setFormId("tso_somk_offerapproveinfo");
        billShowParameter.getOpenStyle().setTargetKey("offerbillflex");
        billShowParameter.setPkId(offerApprove.getPkValue());
        // The offer id, candidate name, approval id and apply content go to the child form as
        // custom parameters.
        billShowParameter.setCustomParam("offerid", dataEntity.getString("id"));
        billShowParameter.setCustomParam("candidatename", dataEntity.getString("candidatename"));
        billShowParameter.setCustomParam("approveid", offerApprove.getPkValue());
        billShowParameter.setCustomParam("applycontent", applyContent);
        billShowParameter.setCustomParam("hideOfferLetter", Boolean.TRUE);
        billShowParameter.setCustomParam("invokeSubmit", Boolean.TRUE);
        // The child's close returns to closedCallBack with action closeOfferBill, which handles
        // workflow participant assignment.
        billShowParameter.setCloseCallBack(new CloseCallBack(this, "closeOfferBill"));
        // The form is not sent to the client here; handleSubmit sends the view with sendFormAction
        // after invoking its operation.
        billShowParameter.setSendToClient(false);
        getView().showForm(billShowParameter);
        IFormView view = getView().getView(billShowParameter.getPageId());
        if (view != null && view.getModel() != null) {
            // A new data set is created, then the copying is bracketed by beginInit and endInit.
            view.getModel().createNewData();
            view.getModel().beginInit();
            // 将审批单数据逐字段写入页面模型，无法赋值的字段忽略
            for (IDataEntityProperty property : offerApprove.getDataEntityType().getProperties()) {
                try {
                    // Any exception on one field is swallowed, so a single unsettable property
                    // does not stop the others from being copied.
                    view.getModel().setValue(property.getName(), offerApprove.get(property.getName()));
                } catch (Exception e) {
                }
            }
            view.getModel().endInit();
            return view;
        }
        throw new KDBizException("page load fail, plea replaces operator");
    }

    private void closeOfferBill(ClosedCallBackEvent closedCallBackEvent, DynamicObject dataEntity) {
        @SuppressWarnings("unchecked")
        Map<String, Object> returnData =(Map<String, Object>) closedCallBackEvent.getReturnData();
        LOG.info("OfferBaseBtnSubmitPlugin.closedCallBack returnData {} ", returnData);
        boolean needWfAssignPersons = (boolean)returnData.get("needWfAssignPersons");
        // 无需指定流程参与人时不做处理
        if (!needWfAssignPersons) {
            // With no participant assignment pending there is nothing to do; the offer was already
            // submitted in handleSubmit.
            return;
        }
        LOG.info("OfferBaseBtnSubmitPlugin.closedCallBack need config wf person ： {}", returnData);
        // The approval bill is reloaded by approveId and passed to the submit call with the flag
        // true, unlike the false used in handleSubmit.
        DynamicObject offerApprove = OfferBillServiceHelper.getInstance().queryOne(returnData.get("approveId"));
        // 流程启动
        Pair<Boolean, Long> pair = service.mokaSubmitOfferWithApprove(dataEntity, offerApprove, needSave(), isViewFromCopy(), super.getOperateName(),true, getView());
        handleCopy(pair);
        handleExecuteResult(pair);
    }

    private void handleSubmit(ClosedCallBackEvent closedCallBackEvent, DynamicObject dataEntity) {
        // The submit-info modal returns the apply content as a plain string.
        String applyContent = (String) closedCallBackEvent.getReturnData();
        // The approval bill is built from the offer and apply content, marked enable "0" and given
        // a fresh id from ORM before it is saved.
        DynamicObject offerApproveDy = submitHelper.updateOfferApprove(dataEntity, applyContent);
        offerApproveDy.set("enable", "0");
        offerApproveDy.set("id", ORM.create().genLongId(offerApproveDy.getDynamicObjectType().getName()));
        OfferBillServiceHelper.getInstance().saveOfferBill(offerApproveDy);
        // The saved bill is shown in the container and approve_submit is invoked on it server-side
        // before the view is sent to the client.
        IFormView view = showOfferBill(offerApproveDy, applyContent, dataEntity);
        OperationResult operationResult = view.invokeOperation("approve_submit");
        getView().sendFormAction(view);
        LOG.info("OfferBaseBtnSubmitPlugin.closedCallBack {}", operationResult);
        // 审批单提交成功且无需指定流程参与人时，继续提交Offer
        if (null == operationResult || !operationResult.isSuccess() || operationResult.isNeedWfAssignPersons()) {
            return;
        }
        // The offer is submitted with the approval bill only after approve_submit succeeded
        // without needing participants.
        Pair<Boolean, Long> pair = service.mokaSubmitOfferWithApprove(dataEntity, offerApproveDy, needSave(), isViewFromCopy(), super.getOperateName(),false, getView());
        handleCopy(pair);
        handleExecuteResult(pair);
    }

    /**
     * 处理提交结果
     * <p>
     * 失败后，Offer已经保存，需要进行相关回滚操作
     *
     * @param pair 操作结果key:是否提交成功;value:成功时为offerId，失败时为审批单id（可能为0）
     */
    public void handleExecuteResult(Pair<Boolean, Long> pair) {
        Boolean executeFlag = pair.getLeft();
        if (executeFlag) {
            Long offerId = pair.getRight();
            getView().showSuccessNotification(OfferSubmitMultiLangConstants.submitSuccess());
            // Assumes this page was opened with a BillShowParameter so its status can be changed
            // below.
            BillShowParameter showParameter = ((BillShowParameter) getView().getFormShowParameter());

            //剔除复制按钮引入的新增界面
            if (!isViewFromCopy()) {
                /*
                 * Offer提交成功，更新候选人字段开关分录状态
                 */
                OfferFieldEditSwitchHelper.getInstance().updateFieldSwitch(getView(), offerId);
            }
            if (needSave()) {
                // For EDIT or ADDNEW pages the edit mutex on the offer is released and the status
                // is switched to VIEW before the refresh at the end.
                OfferEditMutexHelper.releaseMutex(offerId);
                showParameter.setStatus(OperationStatus.VIEW);
            }
            //保存附件
            OfferAttachmentService offerAttachmentService = OfferAttachmentService.getInstance();
            // Attachments are saved with id 0L, then the changePeadminOrg cache entry is dropped
            // and the page refreshed.
            offerAttachmentService.saveAttachment(getView(), getModel(), 0L);
            getView().getPageCache().remove("changePeadminOrg");
            getView().invokeOperation("refresh");
        } else {
            DynamicObject dataEntity = getModel().getDataEntity(true);
            String salaryType = dataEntity.getString("salarytype");

            // Salary type "2" sends a delete message for this offer's number and id to the hcdm
            // producer before the rollback.
            if ("2".equals(salaryType)) {
                Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(4);
                contentMap.put("offerCode", dataEntity.getString("number"));
                contentMap.put("offerId", dataEntity.getLong("id"));
                contentMap.put("offerStatus", "delete");
                ProducerExecution.handleExecution("hcdm", contentMap);
            }
            //执行失败，Offer保存结果需要回滚
            // 1. 回滚候选人Offer状态
            // 2. 删除该offer
            // 3. 删除该offer可能存在的审批单
            OfferBaseSubmitHelper.getInstance().rollbackWhenFail(dataEntity);
            OfferServiceHelper.getInstance().deleteByFilter(new QFilter("id", "=", dataEntity.getLong("id")).toArray());
            Long offerApproveId = pair.getRight();
            // An approval bill id of 0 means no bill was created, so there is nothing to delete.
            if (0L != offerApproveId) {
                // 删除审批单
                OfferBillServiceHelper.getInstance().deleteByFilter(new QFilter("id", "=", offerApproveId).toArray());
            }
            getView().showErrorNotification(OfferSubmitMultiLangConstants.submitFail());
        }
    }

    /**
     * 复制Offer提交，保存之后逻辑处理
     *
     * @param pair 操作结果key:是否提交成功;value:offerId
     */
    private void handleCopy(Pair<Boolean, Long> pair) {
        // 保存失败
        if (!pair.getLeft()) {
            // Copy follow-up runs only on success; the right side is then the offer id.
            return;
        }
        OfferBaseSaveService.getInstance().afterSaveSuccessForCopy(getView(), pair.getRight());
    }

    /**
     * 提交信息填写界面
     */
    private void showChooseSubmitInfoForm() {
        FormShowParameter chooseSubmitInfoParam = new FormShowParameter();
        // Modal for submit information; its close returns to closedCallBack under
        // CLOSE_CALL_BACK_SUBMIT with the apply content.
        chooseSubmitInfoParam.setFormId("tso_somk_offersubmitpage");
        chooseSubmitInfoParam.getOpenStyle().setShowType(ShowType.Modal);
        // The second validator is passed to the modal as a custom parameter holding its fully
        // qualified class name.
        chooseSubmitInfoParam.setCustomParam("secondValidatorClass", "kd.tsc.tso.business.domain.moka.offer.validator.OfferBaseSubmitSecondValidator");
        CloseCallBack closeCallBack = new CloseCallBack(this, CLOSE_CALL_BACK_SUBMIT);
        chooseSubmitInfoParam.setCloseCallBack(closeCallBack);
        getView().showForm(chooseSubmitInfoParam);
    }
}
