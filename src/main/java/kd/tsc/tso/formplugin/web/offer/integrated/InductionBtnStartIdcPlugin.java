/*
 * Handles the start-induction button for induction collaboration records, on single bill forms and
 * on list views. beforeDoOperation cancels the operation when the record or candidate is deleted,
 * when the candidate may not start induction, or when the inherited checks fail. After a
 * successful operation, afterDoOperation validates the selected offers through the shared service
 * and hands the result to the overridden handlers. On success, those handlers push missing
 * candidate archives to the hcf service, synchronize the candidates, and then launch onboarding. A
 * new bill is saved and launched inside one transaction, while existing records are launched
 * through the service.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.induction.service.startIdc.InductionStartService;
import kd.tsc.tso.business.domain.induction.service.startIdc.helper.InductionStartHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.helper.BusinessEventHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.InductionFieldEditSwitch;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.hcf.SyncHcfHelper;
import kd.tsc.tspr.business.domain.offer.HomOnBrdService;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionCommModel;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

/**
 * 我方入职
 */
public class InductionBtnStartIdcPlugin extends AbstractOfferButtonPlugin {

    /**
     * Shared service instance; canExecute validates the selection, and its other methods
     * synchronize candidates and launch induction by id list.
     */
    private static final InductionStartService service = InductionStartService.getInstance();

    /**
     * Records exceptions from candidate creation and from the launch transaction; users only see a
     * generic notification.
     */
    private static final Log LOGGER = LogFactory.getLog(InductionBtnStartIdcPlugin.class);

    /**
     * Gates only the startinduction key, and the checks run in order. Each failing check cancels
     * the operation and returns, so later checks and afterDoOperation never run.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate operate = (AbstractOperate) args.getSource();
        if ("startinduction".equals(operate.getOperateKey())) {
            //初始化试用期时间
            if (isBillShowParameterAndEdit() && getModel().getDataEntity(true).get("pperiodterm") == null) {
                // Defaults a missing trial-period term to 0 on an editable bill, so the checks and
                // the later save see a number instead of null.
                getModel().getDataEntity(true).set("pperiodterm", 0);
            }
            //单据界面点击操作拦截控制
            if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW &&
                    getView().getFormShowParameter() instanceof BillShowParameter) {
                // An existing bill is reloaded from storage by id, so a deletion made after the
                // form was opened is caught here.
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tso_inductioninfo");
                DynamicObject dynamicObject = serviceHelper.queryOne(getModel().getDataEntity().getLong("id"));
                if (dynamicObject.getBoolean("isdelete")) {
                    getView().showTipNotification(ResManager.loadKDString("入职协同已被删除，请刷新数据。", "InductionBtnStartIdcPlugin_0", "tsc-tso-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            } else if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW &&
                    getView().getFormShowParameter() instanceof BillShowParameter) {

                // A new bill must be opened with the appfile custom parameter. Without it, or when
                // no appfile record is found, the operation is cancelled with no message.
                Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
                if (appfileId == null) {
                    args.setCancel(true);
                    return;
                }

                // String.valueOf lets a numeric or a string parameter parse the same way; a
                // non-numeric value throws NumberFormatException.
                DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
                if (HRObjectUtils.isEmpty(appfileDy)) {
                    args.setCancel(true);
                    return;
                }

                //若当前选中的数据被删除，给出提示并禁用操作
                if (appfileDy.getBoolean("isdelete")) {
                    getView().showTipNotification(ResManager.loadKDString("候选人已被删除，请刷新数据。", "InductionBtnStartIdcPlugin_3", "tsc-tso-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                //判断当前候选人的offer状态以及是否已经存在有效入职协同申请
                if (validateApplyEmp()) {
                    args.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("候选人Offer环节未完成，或已存在有效的入职协同单据。", "InductionBtnStartIdcPlugin_4", "tsc-tso-formplugin", new Object[0]));
                    return;
                }
            }

            //先进行一次合法性校验
            if (!checkStartIdcVerify()) {
                args.setCancel(true);
                return;
            }

            //检查是否超过操作主数据最大数量
            if (checkExceedBatchMax(args)) {
                args.setCancel(true);
            }
        }
    }

    /**
     * Returns true when the candidate must not start induction, reading statuses from the
     * tsrsc_appfile_viewmabr view. A zero appfile id or a missing view row returns false, so these
     * cases are left to the other checks. Only two cases are allowed. Example: offer status 0 with
     * an empty induction status gives false. Letter status SENT and reply status 1040030 also
     * give false, but only if the induction status is empty. Any other combination gives true.
     */
    private boolean validateApplyEmp() {
        long appfileId = getModel().getDataEntity().getLong("appfile.id");
        if (appfileId == 0) {
            return false;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        DynamicObject appfileDy = serviceHelper.queryOne(appfileId);
        if (HRObjectUtils.isEmpty(appfileDy)) {
            return false;
        }
        long offerStatusId = appfileDy.getLong("offer.status.id");
        long offerLetterStatusId = appfileDy.getLong("offerletter.datastatus.id");
        long offerReplyStatusId = appfileDy.getLong("offerletter.replystatus.id");
        String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");

        //1.当前操作环节Offer环节未完成  2.已经存在有效的入职协同单据，该候选人无法发起入职协同。Offer模块未操作 且 入职协同环节无数据
        if ((offerStatusId == 0 && HRStringUtils.isEmpty(inductionStatus))
                //资格环节作废且入职协同环节无数据
                || (offerLetterStatusId == OfferLetterStatus.SENT.getCode()
                //offer发放终止且入职协同环节无数据，才允许发起入职协同
                && offerReplyStatusId == 1040030
                && HRStringUtils.isEmpty(inductionStatus))
        ) {
            return false;
        }
        return true;
    }

    /**
     * Continues only when the operation result exists and succeeded, and the source is a Donothing
     * with the startinduction key. Other operations on the same form are left to the parent.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }

        if (!checkIsBtnStartIdc(afterDoOperationEventArgs)) {
            return;
        }

        OfferVerifyResult offerVerifyResult;
        if (isBillShowParameterAndEdit()) {
            // An editable bill passes its current, unsaved data entity so validation sees the
            // edited values. The entity is then saved whatever the validation result.
            offerVerifyResult = service.canExecute(getSelectedOfferIdList(), getModel().getDataEntity());
            //暂存
            InductionFormHelper.Singleton.INSTANCE.getInstance().saveOne(this.getModel().getDataEntity(true));
        } else {
            // List views and read-only bills pass null, so validation relies on the selected offer
            // ids alone.
            offerVerifyResult = service.canExecute(getSelectedOfferIdList(), null);
        }
        //这里根据校验结果执行自己的一些逻辑实现
        super.afterHandleVerifyResult(offerVerifyResult, afterDoOperationEventArgs);
    }

    private boolean checkIsBtnStartIdc(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        Object source = afterDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) source;
        return HRStringUtils.equals(donothing.getOperateKey(), "startinduction");
    }

    /**
     * Groups failures by reason code. More than one distinct reason opens the result form listing
     * every failure. A single reason shows only the first entry's message. Example: three failures
     * sharing one reason give one notification carrying the first message. It is an error
     * notification for INDUCTION_START_ERR_005 and a tip for any other code.
     */
    @Override
    protected void handleVerifyResultAllFail(OfferVerifyResult offerVerifyResult) {
        List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
        Map<String, List<VerifyOfferFailedInfo>> groupByInfo = verifyOfferFailedInfos.stream().collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
        if (groupByInfo.size() > 1) {
            showBosOperateResultForm(verifyOfferFailedInfos);
        } else {
            VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
            if (OfferErrorEnum.INDUCTION_START_ERR_005.getCode().equals(verifyOfferFailedInfo.getFailedReason())) {
                getView().showErrorNotification(verifyOfferFailedInfo.getFailedMsg());
            } else {
                getView().showTipNotification(verifyOfferFailedInfo.getFailedMsg());
            }
        }
    }

    /**
     * Partial success runs the parent's handling first, then the same candidate-and-launch flow as
     * full success.
     */
    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        insertCandidateAndStartIdcOp(offerVerifyResult);
    }

    /**
     * Full success runs the parent's handling first, then the candidate-and-launch flow used for
     * partial success.
     */
    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        insertCandidateAndStartIdcOp(offerVerifyResult);
    }

    /**
     * 生成候选人档案
     *
     * @param offerVerifyResult
     */
    private void insertCandidateAndStartIdcOp(OfferVerifyResult offerVerifyResult) {
        // Gathers the appfile of each passed record. A bill form uses its own appfile; a list view
        // loads the induction records whose ids are in the pass list. Each candidate without an
        // hcf archive gets one saved along with its attachments. All passed ids are then
        // synchronized. Any exception logs, notifies and skips the launch, so startIdcOp runs only
        // when every step here succeeds.
        try {
            List<DynamicObject> appFileDys = new ArrayList<>(offerVerifyResult.getPassIds().size());

            if (getView().getFormShowParameter() instanceof BillShowParameter) {
                appFileDys.add(this.getModel().getDataEntity().getDynamicObject("appfile"));
            } else if (getView().getFormShowParameter() instanceof ListShowParameter) {
                QFilter qFilter = new QFilter("id", "in", offerVerifyResult.getPassIds());
                DynamicObject[] inductionInfoDys = InductionFormHelper.Singleton.INSTANCE.getInstance().loadDynamicObjectArray(new QFilter[]{qFilter});
                Arrays.stream(inductionInfoDys).forEach(inductionInfoDy -> appFileDys.add(inductionInfoDy.getDynamicObject("appfile")));
            }

            // With no appfile gathered, nothing is synchronized or launched and no message is
            // shown.
            if (appFileDys.size() < 1) {
                return;
            }

            appFileDys.forEach(appFileDy -> {
                //判断该候选人是否已经推送候选人档案，没有推送的再发起推送
                boolean isExistCandidate = (boolean) HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "isExistCandidateByAppFileId", new Object[]{appFileDy.getLong("id")});
                if (!isExistCandidate) {
                    long arfId = appFileDy.getLong("arfrsm.id");
                    // 候选人主表数据
                    Map<String, Object> candidateSyncMap = SyncHcfHelper.generateCandidateSyncVO(appFileDy, arfId);
                    if (null == candidateSyncMap) {
                        // This return leaves only the current lambda call. The loop moves on to
                        // the next candidate, and that candidate gets no archive or attachment
                        // sync.
                        return;
                    }
                    //保存候选人档案
                    HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "saveOrUpdateCandidate", new Object[]{candidateSyncMap});
                    //同步附件
                    SyncHcfHelper.updateArfAttachmentToHcf(appFileDy.getLong("id"), true, arfId);
                }
            });

            //同步候选人数据
            boolean isSynchronized = InductionStartService.getInstance().synchronizeCandidate(offerVerifyResult.getPassIds());

            // A failed synchronization stops here with an error, before any induction is launched.
            if (!isSynchronized) {
                getView().showErrorNotification(InductionOpMultiLangConstants.synchronizedFail());
                return;
            }

        } catch (Exception exception) {
            LOGGER.error("InductionBtnStartIdcPlugin insertCandidate error", exception);
            getView().showErrorNotification(ResManager.loadKDString("候选人生成失败。", "InductionBtnStartIdcPlugin_1", "tsc-tso-formplugin", new Object[0]));
            return;
        }

        // Reached only when no exception was thrown and synchronization succeeded.
        startIdcOp(offerVerifyResult);
    }

    /**
     * A new bill is filled, numbered, saved and launched in one transaction, and the appfile is
     * linked back to it. Existing bills and list selections are synchronized again and launched
     * through the service by id. Either path ends with a refresh. A failure inside the transaction
     * rolls back every save made in it and leaves the view in add mode.
     */
    private void startIdcOp(OfferVerifyResult offerVerifyResult) {

        //若当前界面状态为新增态，执行保存、校验和提交操作
        if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW &&
                getView().getFormShowParameter() instanceof BillShowParameter) {

            // Every save below shares the transaction opened here; markRollback in the catch
            // undoes all of them together.
            try (TXHandle tx = TX.required()) {
                try {
                    DynamicObject inductionInfoObj = this.getModel().getDataEntity();
                    inductionInfoObj.set("inductionstatus", InductionStatus.INDUCTION_PROCESS.getCode());
                    inductionInfoObj.set("launchinderrdesc", "");
                    inductionInfoObj.set("launchindtime", DateUtils.nowDateTime());
                    inductionInfoObj.set("modifytime", DateUtils.nowDateTime());
                    // 生成编码
                    CodeRuleUtils.generateOneCodeRule("number", "tso_inductioninfo", inductionInfoObj);
                    inductionInfoObj.set("applicant", TSCRequestContext.getUserId());
                    this.getModel().getDataEntity(true).set("applytime", DateUtils.nowDateTime());
                    // Repeats the trial-period default just before saving, in case it was cleared
                    // after beforeDoOperation.
                    if (this.getModel().getDataEntity(true).get("pperiodterm") == null) {
                        this.getModel().getDataEntity(true).set("pperiodterm", 0);
                    }
                    //组装入职申请参数
                    InductionCommModel inductionCommModel = this.getInductionCommModel();
                    InductionFieldEditSwitch fieldEditSetting = InductionFieldEditSwitch.init();
                    // A recruitment scene that is already filled becomes non-editable in the
                    // stored field-edit settings.
                    if (this.getModel().getDataEntity().get("recruscene") != null) {
                        fieldEditSetting.addFieldEditSetting("recruscene", OfferFieldEnableEnum.NOT_ENABLE);
                    }

                    DynamicObject fieldEditObj = BusinessDataServiceHelper.newDynamicObject("tso_offerfieswit");
                    fieldEditObj.set("pagekey", "tso_inductioninfo");
                    fieldEditObj.set("displaycontrol", JSON.toJSON(fieldEditSetting.getFieldEditSetting()));

                    //入职申请的业务事件
                    boolean hasBusinessEventObj = BusinessEventHelper.getInstance().isExists(this.getModel().getDataEntity().getLong("appfile.id"));
                    if (!hasBusinessEventObj) {
                        DynamicObject businessEventObj = this.setBusinessEventObj();
                        BusinessEventHelper.getInstance().saveOne(businessEventObj);
                    }

                    InductionFormHelper.Singleton.INSTANCE.getInstance().saveOne(this.getModel().getDataEntity(true));
                    fieldEditObj.set("offer", this.getModel().getDataEntity().get("id"));
                    OfferFieldEditSwitchHelper.HELPER.saveOne(fieldEditObj);
                    HomOnBrdService homOnBrdService = new HomOnBrdService();
                    //发起入职
                    homOnBrdService.createOnBrd(inductionCommModel.getLaunchInductionInfo());
                    HRBaseServiceHelper appfileServiceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
                    QFilter appFileFilter = new QFilter("id", "=", this.getModel().getDataEntity().getLong("appfile.id"));
                    DynamicObject appfileDy = appfileServiceHelper.queryOne("id,inductioninfo,filestatus", new QFilter[]{appFileFilter});
                    // Links the appfile only when it has no induction record yet (id 0). An
                    // existing link is kept, and the file status is left unchanged.
                    if (!HRObjectUtils.isEmpty(appfileDy) && appfileDy.getLong("inductioninfo_id") == 0) {
                        appfileDy.set("inductioninfo_id", this.getModel().getDataEntity().getLong("id"));
                        appfileDy.set("filestatus", AppFileStatusEnum.TBEMP.getValue());
                        appfileServiceHelper.updateOne(appfileDy);
                    }
                } catch (Exception exception) {
                    LOGGER.error("InductionBtnStartIdcPlugin startIdcOp error", exception);
                    getView().showErrorNotification(ResManager.loadKDString("发起入职失败。", "InductionBtnStartIdcPlugin_2", "tsc-tso-formplugin", new Object[0]));
                    tx.markRollback();
                    return;
                }
            }
            // Attachments are saved after the transaction closes, so a later attachment failure
            // does not undo the launch.
            this.updateAttachments();
            getView().showSuccessNotification(InductionOpMultiLangConstants.successIdcStart());
            // Switches to view mode and refreshes, so the saved record is shown read-only.
            getView().setStatus(OperationStatus.VIEW);
            getView().invokeOperation("refresh");
        } else {
            // Attachments are saved only for an editable bill. Candidates are synchronized again,
            // although insertCandidateAndStartIdcOp already synchronized the same ids.
            this.updateAttachments();
            boolean isSynchronized = InductionStartService.getInstance().synchronizeCandidate(offerVerifyResult.getPassIds());
            if (!isSynchronized) {
                getView().showErrorNotification(InductionOpMultiLangConstants.synchronizedFail());
                return;
            }
            boolean isSuccess = InductionStartService.getInstance().launchInduction(offerVerifyResult.getPassIds());
            if (!isSuccess) {
                getView().showErrorNotification(InductionOpMultiLangConstants.errorIdcStart());
                return;
            }

            // On partial success the result form lists the failed ids; otherwise a success message
            // is shown, and a bill switches to view mode.
            if (super.checkIsPartSuccess(offerVerifyResult)) {
                super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
            } else {
                getView().showSuccessNotification(InductionOpMultiLangConstants.successIdcStart());
                if (getView().getFormShowParameter() instanceof BillShowParameter) {
                    getView().setStatus(OperationStatus.VIEW);
                }
            }
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 保存附件
     */
    private void updateAttachments() {
        // Works only on an editable bill. It stores the panel's attachments as temporary
        // attachments against the induction id, so the record must already have an id. For that
        // reason it runs after the save in add mode. Afterwards it updates the record and drops
        // the page-cache entry keyed by the page id.
        if (isBillShowParameterAndEdit()) {
            AttachmentPanel panel = this.getView().getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentData = panel.getAttachmentData();
            // 16 is only the initial capacity; the map holds a single entry keyed by the panel
            // name.
            Map<String, Object> attachmentDataMap = new HashMap<>(16);
            attachmentDataMap.put("attachmentpanelap", attachmentData);
            AttachmentServiceHelper.saveTempAttachments("tso_inductioninfo", this.getModel().getDataEntity(true).getLong("id"), this.getView().getFormShowParameter().getAppId(), attachmentDataMap);
            InductionStartHelper.getInstance().updateOne(this.getModel().getDataEntity());

            // The cache entry is removed only when it is present and not empty.
            String cacheJsonString = this.getPageCache().get("TampAttCache" + this.getView().getPageId());
            if (!StringUtils.isEmpty(cacheJsonString)) {
                this.getPageCache().remove("TampAttCache" + this.getView().getPageId());
            }
        }
    }

    /**
     * 设置业务事件数据
     */
    private DynamicObject setBusinessEventObj() {
        // Uses the appfile id as id, number and busid, so each candidate maps to one event record.
        // The service class and its inductionCallback method are stored as plain strings.
        DynamicObject businessEventObj = BusinessDataServiceHelper.newDynamicObject("tso_businessevent");
        businessEventObj.set("id", this.getModel().getDataEntity().getLong("appfile.id"));
        businessEventObj.set("number", this.getModel().getDataEntity().getLong("appfile.id"));
        businessEventObj.set("name", "start induction");
        businessEventObj.set("appid", "tsrsc");
        businessEventObj.set("bustype", "tsrsc");
        businessEventObj.set("servicename", "kd.tsc.tso.business.domain.moka.offer.induction.MkOfferInductionService");
        businessEventObj.set("method", "inductionCallback");
        businessEventObj.set("busid", this.getModel().getDataEntity().getLong("appfile.id"));
        businessEventObj.set("servicetype", "1");
        businessEventObj.set("createtime", DateUtils.nowDateTime());
        businessEventObj.set("modifytime", DateUtils.nowDateTime());
        return businessEventObj;
    }

    /**
     * 获取Mq需要的参数
     *
     * @return
     */
    private InductionCommModel getInductionCommModel() {
        // Builds the launch message from the appfile id and the offer data, tagged with the
        // LAUNCH_INDUCTION message type. startIdcOp reads only the launch information from it.
        LaunchInductionInfo launchInductionInfo = new LaunchInductionInfo();
        //app_file_id
        launchInductionInfo.setAppfileId(this.getModel().getDataEntity().getLong("appfile.id"));
        launchInductionInfo.setInductionOfferDataBo(getInductionOfferDataObj());
        InductionCommModel inductionCommModel = new InductionCommModel();
        inductionCommModel.setMessageType(InductionCommModel.MessageType.LAUNCH_INDUCTION.getCode());
        inductionCommModel.setLaunchInductionInfo(launchInductionInfo);
        return inductionCommModel;
    }

    /**
     * 组装mq消息
     *
     * @return
     */
    private InductionOfferDataBo getInductionOfferDataObj() {
        // Copies assignment fields from the current entity. The same placework value fills both
        // the work place and the agreed work place.
        InductionOfferDataBo inductionOfferDataBo = new InductionOfferDataBo();
        DynamicObject inducDy = this.getModel().getDataEntity();
        inductionOfferDataBo.setRecrutyp(inducDy.getDynamicObject("recrutyp"));
        inductionOfferDataBo.setPeadminorg(inducDy.getDynamicObject("peadminorg"));
        inductionOfferDataBo.setPlacework(inducDy.getDynamicObject("placework"));
        inductionOfferDataBo.setAgreePlacework(inducDy.getDynamicObject("placework"));
        inductionOfferDataBo.setPostassignmode(inducDy.getString("postassignmode"));
        inductionOfferDataBo.setPeposition(inducDy.getDynamicObject("peposition"));
        inductionOfferDataBo.setPestdposition(inducDy.getDynamicObject("pestdposition"));
        inductionOfferDataBo.setPejob(inducDy.getDynamicObject("pejob"));
        inductionOfferDataBo.setJobgrade(inducDy.getDynamicObject("jobgrade"));
        inductionOfferDataBo.setJoblevel(inducDy.getDynamicObject("joblevel"));
        inductionOfferDataBo.setEmprelationtype(inducDy.getDynamicObject("emprelationtype"));
        inductionOfferDataBo.setPemploymenttime(inducDy.getDate("pemploymenttime"));
        // The offer is queried again, so the number and id come from the stored offer. Both stay
        // unset when the offer is empty or not found.
        DynamicObject offer = this.getModel().getDataEntity(true).getDynamicObject("offer");
        if (!HRObjectUtils.isEmpty(offer)) {
            DynamicObject dynamicObject = OfferServiceHelper.getInstance().queryOne("number,id", new QFilter[]{new QFilter("id", "=", offer.getLong("id"))});
            if (!HRObjectUtils.isEmpty(dynamicObject)) {
                inductionOfferDataBo.setNumber(dynamicObject.getString("number"));
                inductionOfferDataBo.setOfferId(dynamicObject.getLong("id"));
            }
        }

        inductionOfferDataBo.setLaborRelTypeCls(inducDy.getLong("laborreltypecls.id"));
        // Trial-period fields are copied unless both ids match. Example: a probation class with a
        // non-intern relation type still copies them; only a probation class with an intern type
        // skips them.
        if (inducDy.getLong("laborreltypecls.id") != TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId() ||
                inducDy.getDynamicObject("emprelationtype").getLong("id") != TSOPreDataEnum.LABORREL_TYPE_INTERN.getId()) {
            inductionOfferDataBo.setIsHavePeriodTerm(inducDy.getString("ishaveperiodterm"));
            inductionOfferDataBo.setPperiodterm(inducDy.getInt("pperiodterm"));
            inductionOfferDataBo.setPperiodtermunit(inducDy.getString("pperiodtermunit"));
        }
        // Collects each supervisor row's base-data id; an empty collection yields an empty list.
        List<Long> pkArray = inducDy.getDynamicObjectCollection("supervisor").stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
        inductionOfferDataBo.setSupervisorIdList(pkArray);
        inductionOfferDataBo.setPerOrg(inducDy.getDynamicObject("perorg"));
        return inductionOfferDataBo;
    }

    /**
     * 打开面单form
     *
     * @return true-编辑态，false-非编辑态或者不是单据态
     */
    private boolean isBillShowParameterAndEdit() {
        // True only for a bill form in EDIT or ADDNEW status. List views and bills in VIEW status
        // return false.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            OperationStatus status = formShowParameter.getStatus();
            if (OperationStatus.EDIT.equals(status) || OperationStatus.ADDNEW.equals(status)) {
                return true;
            }
        }
        return false;
    }
}
