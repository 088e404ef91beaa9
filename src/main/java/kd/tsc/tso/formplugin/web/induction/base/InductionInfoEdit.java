/*
 * Edit-form plugin for an induction record. It runs in one of two modes, chosen by the custom
 * param "fromPage". When that param is "appFilePage", the form comes from a candidate page: a new
 * record is pre-filled from the candidate file and, if given, an offer, and after save the
 * candidate file is linked to the record. Otherwise an existing record is loaded by pk id. In both
 * modes a header sub-form is rendered into the "infohead" container, and the attachment panel
 * shows the offer's attachments plus the record's own. Save is gated by candidate checks and
 * stamped with applicant, time and a code-rule number. Close, cancel and save release the form
 * mutex, and the page cache key "isConfirm" stops the unsaved-changes dialog from showing twice.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.attachment.AttachmentService;
import kd.tsc.tso.business.domain.induction.helper.InductionFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.induction.InductionServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.business.domain.rewardrule.RewardRuleQFilterHelper;
import kd.tsc.tsrbd.business.utils.BizAttachmentUtil;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 应用-入职协同信息编辑表单插件
 */
public class InductionInfoEdit extends HRCoreBaseBillEdit implements TabSelectListener, BeforeF7SelectListener {

    /**
     * Callback id that confirmCallBack routes to handleCancelOperate when the user answers Yes.
     */
    private static final String CANCEL_OFFER_CONFIRM_FLAG = "cancelOfferConfirm";
    /**
     * Callback id sent with the unsaved-changes confirmation in beforeClosed; confirmCallBack
     * matches it to release the mutexes and close the view.
     */
    private static final String CLOSE_OFFER_CONFIRM_FLAG = "closeOfferConfirm";
    private static final Log LOG = LogFactory.getLog(InductionInfoEdit.class);

    /*
     *服务类
     */
    private InductionServiceHelper inductionServiceHelper = InductionServiceHelper.Singleton.INSTANCE.getInstance();
    /**
     * Shared instance used by initAttachment to read the attachments stored on this record's own
     * panel "attachmentpanelap".
     */
    private static final AttachmentService attachmentService = AttachmentService.Singleton.INSTANCE.getInstance();


    /**
     * 打开当前表单前触发
     * @param preOpenFormEventArgs
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        final BillShowParameter showParameter = (BillShowParameter) preOpenFormEventArgs
                .getFormShowParameter();
        // Candidate entry: the record may not be saved yet, so the caption is built from the
        // "name" custom param and the pk lookup below is skipped.
        if (HRStringUtils.equals((String)showParameter.getCustomParam("fromPage"),"appFilePage")) {
            //设置台头
            showParameter.setCaption(InductionOpMultiLangConstants.inductionInfoName() + "-" +showParameter.getCustomParam("name"));
            return;
        }
        //入参已经传进入职pkId，则设置为pkId
        if (showParameter.getPkId() == null && showParameter.getCustomParam("id") != null) {
            // The "id" param must be a String holding a decimal long, or the cast or parse fails;
            // an explicit pk id always wins over it.
            showParameter.setPkId(Long.valueOf((String) showParameter.getCustomParam("id")));
        }
        // Forces read-only status whenever OfferOnlyViewHelper says this opening is view-only,
        // before the status is used anywhere else.
        if (OfferOnlyViewHelper.checkIsOnlyView(showParameter)) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        //设置台头
        final String selectProperties = OfferUtils.getSelectProperties(new String[]{"busunit", "candidatename"});
        // Reads only busunit and candidatename for the current pk. A pk must be set by now,
        // because its toString result is parsed, and the record must exist for getString to run.
        // Example: candidate "Li" gives a caption of the induction name, then "-", then "Li".
        final DynamicObject inductionInfo = InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(selectProperties,Long.parseLong(showParameter.getPkId().toString()));
        showParameter.setCaption(InductionOpMultiLangConstants.inductionInfoName() + "-" +inductionInfo.getString("candidatename"));
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both lookups send their F7 events to beforeF7Select, but the switch there only adds a
        // filter for "recruscene".
        final BasedataEdit recruscene = this.getControl("recruscene");
        recruscene.addBeforeF7SelectListener(this);

        final BasedataEdit peadminOrg = this.getControl("peadminorg");
        peadminOrg.addBeforeF7SelectListener(this);
    }

    /**
     * beforeF7Select
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        switch (propertyName) {
            case "recruscene":
                // Narrows the scene picker to scenes for the recruitment type currently on the
                // model. recrutyp must already be set, because its id is read without a null
                // check.
                final ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                final DynamicObject type = (DynamicObject) this.getModel().getValue("recrutyp");

                final QFilter qFilter = RewardRuleQFilterHelper.queryRecrusceneByRecrutyp(type.getLong("id"));
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
            default:
                break;
        }
    }

    /**
     * propertyChanged
     *
     * @param propertyChangedArgs
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        switch (propertyChangedArgs.getProperty().getName()) {
            case "credentialstype":
                DynamicObject credentialsType = this.getModel().getDataEntity(true).getDynamicObject("credentialstype");
                // Clearing the certificate type also clears the number, so a number is never left
                // without its type.
                if (HRObjectUtils.isEmpty(credentialsType)) {
                    this.getModel().setValue("credentialsnumber", null);
                }
                break;
            default:
                break;
        }
        // Refreshes the whole view after every property change, whichever field changed.
        this.getView().updateView();
    }

    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        //初始化其他tab内容
        initOtherTabInfo();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        //预入职时间最早为第二天
        final DateTimeEdit dateEdit = this.getControl("pemploymenttime");
        // The earliest selectable date is one day after now. For example, on any day the picker
        // starts at the following day, as computed by DateUtils.afterNowDate(1).
        dateEdit.setMinDate(DateUtils.afterNowDate(1));
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // New records take attachments only from the offer, then return early, so the view-mode
        // disabling below never runs for them.
        if(OperationStatus.ADDNEW.equals(status)){
            // The "offerId" param must be a Long or absent; a null or 0 value means there is no
            // offer, and the panel stays empty.
            Long offerId = (Long)this.getView().getFormShowParameter().getCustomParam("offerId");
            if (offerId==null||offerId==0) {
                return;
            }
            //获取offer对象上的附件面板，转存到当前的附加面板
            List<Map<String, Object>> attachments = OfferAttachmentService.getInstance().getOfferAttachment(offerId);
            if(CollectionUtils.isNotEmpty(attachments)){
                // The panel is bound to the list returned by copyAndSaveTempAttachments, not to
                // the offer's list itself.
                List<Map<String, Object>> list = BizAttachmentUtil.copyAndSaveTempAttachments(attachments);
                AttachmentPanel attachmentpanel = this.getView().getControl("attachmentpanelap");
                attachmentpanel.bindData(list);
            }
            return;
        }else {
            // Existing records show the offer's attachments combined with their own; see
            // initAttachment.
            this.initAttachment();
        }
        //视图状态，附件面板置灰
        if (OperationStatus.VIEW.equals(status)) {
            // Only view status disables the panel. Edit status keeps it usable.
            this.getView().setEnable(false, new String[]{"attachmentpanelap"});
        }
    }

    /**
     * 初始化候选人管理的附件和当前表单的附件展示
     */
    private void initAttachment() {
        // The id is 0 when the form has no pk, and then the query below finds no record.
        long inductionId = this.getInductionId();
        //候选人管理的附件
        final QFilter qFilter = new QFilter("id", "=", inductionId);
        // Finds the offer linked to this record. The record must exist, because the result is
        // dereferenced with no empty check.
        final DynamicObject dynamicObject = inductionServiceHelper.queryOne("offer_id", new QFilter[]{qFilter});
        List<Map<String, Object>> attachments = OfferAttachmentService.getInstance().getOfferAttachment(dynamicObject.getLong("offer_id"));
        //当前表单的附件
        List<Map<String, Object>> attachmentList = attachmentService.getAttachmentList("tso_inductioninfo", inductionId, "attachmentpanelap");
        // The offer's attachments come first, then this form's own, in one list. The list returned
        // by getOfferAttachment is appended to in place.
        attachments.addAll(attachmentList);
        // When both sources are empty, the panel is left unbound rather than bound to an empty
        // list.
        if (CollectionUtils.isNotEmpty(attachments)) {
            final AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
            attachmentPanel.bindData(attachments);
        }
    }


    @Override
    public void tabSelected(final TabSelectEvent tabSelectEvent) {
    }

    /**
     * 页面事件
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final AbstractOperate operate = (AbstractOperate) args.getSource();
        if (operate.getOperateKey().equals("save")) {
            //验证候选人，只有Offer环节完成，并不存在有效的入职协同单时才允许进行新增操作
            if(this.validateApplyEmp()){
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("候选人Offer环节未完成，或已存在有效的入职协同单据。","InductionInfoEdit_2","tsc-tso-formplugin"));
                return;
            }

            // 填充申请人、申请时间
            final long currUserId = RequestContext.get().getCurrUserId();
            final Date nowDateTime = DateUtils.nowDateTime();
            this.getModel().getDataEntity(true).set("applicant", currUserId);
            this.getModel().getDataEntity(true).set("applytime", nowDateTime);
            // A null probation term is stored as 0, so the saved record never holds null there.
            if (this.getModel().getDataEntity(true).get("pperiodterm") == null) {
                this.getModel().getDataEntity(true).set("pperiodterm", 0);
            }

            // The checks and numbering below apply only to a record being created.
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                //获取候选人pkid
                Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
                // Without an "appfile" param the save is cancelled with no message.
                if (appfileId == null) {
                    args.setCancel(true);
                    return;
                }
                //校验候选人记录是否存在，是否已经被删除
                DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
                // A candidate file that cannot be found also cancels the save silently.
                if(HRObjectUtils.isEmpty(appfileDy)){
                    args.setCancel(true);
                    return;
                }
                // A candidate file marked as deleted blocks the save with a tip asking the user to
                // refresh.
                if(appfileDy.getBoolean("isdelete")){
                    this.getView().showTipNotification(ResManager.loadKDString("候选人已被删除，请刷新数据。","InductionInfoEdit_1","tsc-tso-formplugin"));
                    args.setCancel(true);
                    return;
                }
                // A proposed department is required for a new record; without one the save is
                // cancelled with a tip.
                if(this.getModel().getValue("peadminorg") == null){
                    this.getView().showTipNotification(ResManager.loadKDString("请按要求填写\"拟入职部门\"。","InductionInfoEdit_0","tsc-tso-formplugin"));
                    args.setCancel(true);
                    return;
                }
                // 编码
                try {
                    // The final number is taken through getNumber at save time, replacing the
                    // value readNumber placed in afterCreateNewData. On failure the error is shown
                    // and the rest of this branch is skipped.
                    this.getModel().getDataEntity().set("number", CodeRuleServiceHelper.getNumber("tso_inductioninfo", this.getModel().getDataEntity(), null));
                } catch (Exception e) {
                    this.getView().showErrorNotification(e.getMessage());
                    return;
                }
                //控制字段可见性与可编辑性
                InductionFieldEditSwitchHelper.getInstance().updateFieldSwitch(this.getView());
                return;
            }
            //新增与编辑均需放开字段可见性与可编辑性控制
            InductionFieldEditSwitchHelper.getInstance().updateFieldSwitch(this.getView());
        }
        //取消时status修改为view
        if (operate.getOperateKey().equals("cancel")) {
            // Cancel switches the form to view status, then refreshes so the stored data is shown
            // again. afterDoOperation releases the mutex.
            final FormShowParameter showParameter = this.getView().getFormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 验证候选人，只有Offer环节完成，并不存在有效的入职协同单据时才允许进行新增操作
     * @return
     */
    private boolean validateApplyEmp(){
        // Edit status is never blocked, because the record already exists.
        if(this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT){
            return false;
        }
        final long appfileId =  this.getModel().getDataEntity().getLong("appfile.id");
        // A model with no candidate is not blocked here; the ADDNEW branch of beforeDoOperation
        // handles a missing "appfile" param.
        if(appfileId == 0){
            return false;
        }
        // Reads the candidate through the "tsrsc_appfile_viewmabr" entity, which exposes offer,
        // offer-letter and induction fields as dotted paths.
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        DynamicObject appfileDy =  serviceHelper.queryOne(appfileId);
        if(HRObjectUtils.isEmpty(appfileDy)){
            return false;
        }
        final long offerStatusId = appfileDy.getLong("offer.status.id");
        final long offerLetterStatusId = appfileDy.getLong("offerletter.datastatus.id");
        //Offer回复状态
        final long offerReplyStatusId = appfileDy.getLong("offerletter.replystatus.id");
        //需要判断所有入职协同单的状态才允许发起新的
        final String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
        // Not blocked (false) in two cases: no offer status and no induction status, or
        // offer-letter data status SENT with reply status id 1040030 and no induction status.
        // Any other mix blocks. Example: letter SENT, reply 1040030, induction status
        // non-empty gives true, because an induction record already exists.
        if((offerStatusId == 0 && HRStringUtils.isEmpty(inductionStatus))
                || (offerLetterStatusId == OfferLetterStatus.SENT.getCode()
                && offerReplyStatusId == 1040030L
                && HRStringUtils.isEmpty(inductionStatus))){
            return false;
        }
        return true;
    }

    /**
     * 关闭前，数据有变更且未确认过时提示用户确认，否则释放互斥
     */
    @Override
    public void beforeClosed(final BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        // Turns off the platform's own change check, because this method shows its own
        // confirmation instead.
        beforeClosedEvent.setCheckDataChange(false);
        //已确认过则不再提示
        final String isConfirm = this.getPageCache().get("isConfirm");
        // Prompts only when data changed, the page is not view-only, and Yes has not been chosen
        // before. Example: after Yes, "isConfirm" is "1", so view.close() comes back here and goes
        // straight to the else branch.
        if (this.getModel().getDataChanged() && this.getPageStatus()!=OperationStatus.VIEW && !HRStringUtils.equals(isConfirm,"1")) {
            this.getView().showConfirm(ResManager.loadKDString("内容已变更，直接取消将丢失更改的内容，确认取消吗？", "OfferInfoAbstractPlugin_1",
                    "tsc-tso-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CLOSE_OFFER_CONFIRM_FLAG, this));
            beforeClosedEvent.setCancel(true);
            return;
        } else {
            //如果不弹数据变化提示框，则需自行释放互斥
            MutexHelper.release(this.getView());
        }
        // Candidate entry also holds an "applyemp" mutex keyed by the candidate id. The "appfile"
        // param must parse as a long.
        if(HRStringUtils.equals((String)this.getView().getFormShowParameter().getCustomParam("fromPage"),"appFilePage")){
            Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
            TscMutexHelper.releaseMutex("tso_inductioninfo",Long.valueOf(String.valueOf(appfileId)), "applyemp");
        }
    }


    /**
     * 页面被释放
     *
     * @param e
     */
    @Override
    public void pageRelease(final EventObject e) {
        super.pageRelease(e);
        //关闭页面成功后，释放互斥
        MutexHelper.release(this.getView());
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        final MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Only Yes is acted on; any other answer leaves the form open with the mutexes still held.
        if (result == MessageBoxResult.Yes) {
            //避免二次弹窗
            this.getPageCache().put("isConfirm","1");
            if (HRStringUtils.equals(callBackId, CANCEL_OFFER_CONFIRM_FLAG)) {
                handleCancelOperate();
            }
            if (HRStringUtils.equals(callBackId, CLOSE_OFFER_CONFIRM_FLAG)) {
                //释放互斥
                MutexHelper.release(this.getView());
                if(HRStringUtils.equals((String)this.getView().getFormShowParameter().getCustomParam("fromPage"),"appFilePage")){
                    Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
                    TscMutexHelper.releaseMutex("tso_inductioninfo",Long.valueOf(String.valueOf(appfileId)), "applyemp");
                }
                // close() runs beforeClosed once more, which now sees "isConfirm" set and does not
                // cancel.
                this.getView().close();
            }
        }
    }



    /**
     * 创建新实体
     *
     * @param evt
     */
    @Override
    public void afterCreateNewData(final EventObject evt) {
        super.afterCreateNewData(evt);
        // Pre-filling happens only for the candidate entry; other new records keep the platform
        // defaults.
        final boolean isCandidate = HRStringUtils.equals((String)this.getView().getFormShowParameter().getCustomParam("fromPage"),"appFilePage");
        //候选人入口跳转过来的是父表单视图
        if(isCandidate){
            // The header is rendered before any field is filled, so at this point it still shows
            // the code-rule preview number.
            this.showInductionHeadInfo();
            this.getModel().setValue("inductionstatus", InductionStatus.PRE_INDUCTION.getCode());
            //1.根据候选人进行携带内容
            Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
            // A missing "appfile" param leaves the record with only its status set.
            if (appfileId == null) {
                return;
            }
            //查询候选人信息
            DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
            // A candidate file that cannot be found also stops pre-filling after the status.
            if (HRObjectUtils.isEmpty(appfileDy)) {
                return;
            }
            //携带Offer的Id
            Long offerId = (Long)this.getView().getFormShowParameter().getCustomParam("offerId");
            // "offerId" may be null, leaving the offer field empty. The id is generated now, and
            // afterDoOperation later writes it into the candidate file.
            this.getModel().setValue("offer", offerId);
            //生成id
            this.getModel().setValue("id", ORM.create().genLongId("tso_inductioninfo"));
            //候选人
            this.getModel().setValue("appfile", appfileDy);
            //候选人姓名
            this.getModel().setValue("candidatename", appfileDy.get("name"));
            //业务单元
            this.getModel().setValue("busunit", appfileDy.get("createorg"));

            // Gender, age, nationality and working years are copied only when the file has a
            // resume record "appres".
            final DynamicObject appResDy = appfileDy.getDynamicObject("appres");
            if(!HRObjectUtils.isEmpty(appResDy)){
                //性别
                this.getModel().setValue("candidategender", appResDy.get("gender"));
                //年龄
                this.getModel().setValue("candidateage", appResDy.get("age"));
                //国籍
                this.getModel().setValue("candidatenation", appResDy.get("natreg"));
                //工作年限
                this.getModel().setValue("candidateworkage", appResDy.get("workingyears"));
            }
            //学历
            this.getModel().setValue("highesteducation", appfileDy.get("highesteducation"));
            //毕业院校
            this.getModel().setValue("schoolname", appfileDy.getLong("highesteduschool.id"));
            //专业大类
            this.getModel().setValue("specialtycategory", appfileDy.get("highestspecialty"));
            //手机号
            this.getModel().setValue("candidatephone", appfileDy.get("phone"));
            //邮箱
            this.getModel().setValue("candidateemail", appfileDy.get("email"));
            //证件信息
            final DynamicObject arfRsmDy = appfileDy.getDynamicObject("arfrsm");
            // Certificate data comes from the "tstpm_srscarfmcertificate" entity filtered by the
            // resume id. Type and number are set only when one is found.
            if(!HRObjectUtils.isEmpty(arfRsmDy)){
                //个人简历获取证件信息
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_srscarfmcertificate");
                QFilter qFilter = new QFilter("rsm","=", arfRsmDy.getLong("id"));
                DynamicObject certificateDy = serviceHelper.loadDynamicObject(qFilter);
                if(!HRObjectUtils.isEmpty(certificateDy)){
                    //证件类型
                    this.getModel().setValue("credentialstype", certificateDy.get("certtype"));
                    //证件号码
                    this.getModel().setValue("credentialsnumber", certificateDy.get("certnumber"));
                }
            }

            //拟入职行政组织
            this.getModel().setValue("adminorg",appfileDy.get("adminorg"));

            //应用模块的岗位
            final DynamicObject positionDy = appfileDy.getDynamicObject("position");
            // Position and its recruitment scene come from the candidate file; the offer block
            // below may replace both.
            if(!HRObjectUtils.isEmpty(positionDy)){
                this.getModel().setValue("recruposi",positionDy.get("id"));
                //招聘场景，岗位带出
                final DynamicObject recruSceneDy = positionDy.getDynamicObject("recruscene");
                // The scene is set only when the position has one; otherwise recruscene stays
                // empty.
                if(!HRObjectUtils.isEmpty(recruSceneDy)){
                    this.getModel().setValue("recruscene",recruSceneDy.get("id"));
                }
            }
            //招聘类型（默认社会招聘）
            this.getModel().setValue("recrutyp", TSRBDPreDataEnum.RECRUTYP_SOCIALRECRUITMENT.getId());
            //申请人
            this.getModel().getDataEntity(true).set("applicant", RequestContext.get().getCurrUserId());
            //申请时间
            this.getModel().getDataEntity(true).set("applytime", DateUtils.nowDateTime());
            // 入职协同单名称=候选人姓名+名称后缀。入职协同单编码=自动生成
            this.getModel().setValue("name",appfileDy.get("name") + OfferMultilingualConstants.getOfferNameSuffix());
            // readNumber fills the number without it being final; beforeDoOperation takes the
            // final one with getNumber.
            try {
                this.getModel().setValue("number", CodeRuleServiceHelper.readNumber("tso_inductioninfo", this.getModel().getDataEntity(true), null));
            } catch (Exception e) {
                // On a numbering failure the method returns, so the probation default, the offer
                // fields and tpsys are not set.
                this.getView().showErrorNotification(e.getMessage());
                return;
            }
            //试用期时间默认为0
            this.getModel().setValue("pperiodterm", 0);
            //判断是否携带Offer，如果携带，则还需要同步携带Offer中的数据
            if(offerId!=null && offerId!=0){
                // The offer must exist, because it is read with no empty check. Its values replace
                // adminorg, recruposi and recruscene taken from the candidate, and its pperiodterm
                // replaces the 0 default. The recruitment type default and the third-party system
                // value set afterwards still come from the candidate side.
                final DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(offerId);
                //拟入职行政组织
                this.getModel().setValue("adminorg",offerDy.get("adminorg"));
                //拟任岗位
                this.getModel().setValue("recruposi",offerDy.get("recruposi"));
                //招聘场景
                this.getModel().setValue("recruscene",offerDy.get("recruscene"));
                //拟入职部门
                this.getModel().setValue("peadminorg",offerDy.get("peadminorg"));
                //拟入职公司
                this.getModel().setValue("pecompany",offerDy.get("pecompany"));
                //拟任职地点
                this.getModel().setValue("placework",offerDy.get("placework"));
                //岗位分配
                this.getModel().setValue("postassignmode",offerDy.get("postassignmode"));
                //胜任岗位
                this.getModel().setValue("peposition",offerDy.get("peposition"));
                //拟任标准岗位
                this.getModel().setValue("pestdposition",offerDy.get("pestdposition"));
                //分类序列
                this.getModel().setValue("jobscm",offerDy.get("jobscm"));
                //分类序列
                this.getModel().setValue("jobscm",offerDy.get("jobscm"));
                //胜任职务
                this.getModel().setValue("pejob",offerDy.get("pejob"));
                //职等
                this.getModel().setValue("jobgrade",offerDy.get("jobgrade"));
                //职级
                this.getModel().setValue("joblevel",offerDy.get("joblevel"));
                //用工关系类型
                this.getModel().setValue("laborreltypecls",offerDy.get("laborreltypecls"));
                //雇佣关系
                this.getModel().setValue("emprelationtype",offerDy.get("emprelationtype"));
                //岗位类型
                this.getModel().setValue("positiontype",offerDy.get("positiontype"));
                //入职类型
                this.getModel().setValue("depcytype",offerDy.get("depcytype"));
                //主管
                this.getModel().setValue("supervisor",offerDy.get("supervisor"));
                //预计入职时间
                this.getModel().setValue("pemploymenttime",offerDy.get("pemploymenttime"));
                //是否试用
                this.getModel().setValue("ishaveperiodterm",offerDy.get("ishaveperiodterm"));
                //试用期时间
                this.getModel().setValue("pperiodterm",offerDy.get("pperiodterm"));
                //试用期单位
                this.getModel().setValue("pperiodtermunit",offerDy.get("pperiodtermunit"));
            }

            //三方体系
            this.getModel().setValue("tpsys", appfileDy.get("tpsys"));
        }
    }

    /**
     * 处理取消逻辑
     */
    private void handleCancelOperate() {
        //取消时释放锁，再次打开编辑页时需重新锁定
        MutexHelper.release(this.getView());
        // 清除字段可编辑性控制缓存
        final IPageCache pageCache = this.getPageCache();
        // Clears the cached field-switch state under "fieldSwitchCacheKey". Because the mutex was
        // released above, reopening for edit must lock again.
        pageCache.put("fieldSwitchCacheKey", null);
    }

    /**
     * 初始化除了应用附加tab外的其它tab内容
     */
    private void initOtherTabInfo() {
        // The header is shown before the third-party fields are copied into the model.
        showInductionHeadInfo();
        initTpFieldInfo();
    }

    /**
     * 初始化三方体系的字段
     */
    private void initTpFieldInfo(){
        final DynamicObject inductionObj = this.getModel().getDataEntity(true);
        // "tpsysfield" holds a JSON object; when it is empty or null, the three fields keep their
        // values.
        final String sysFieldStr = inductionObj.getString("tpsysfield");
        if(StringUtils.isEmpty(sysFieldStr)){
            return;
        }
        // A key that is absent sets its field to null. Example: {"tppeadminorg":"A"} sets
        // tppeadminorg to "A" and the other two to null.
        final JSONObject sysFieldMap = JSONObject.parseObject(sysFieldStr);
        this.getModel().setValue("tppositiondepartment",sysFieldMap.get("tppositiondepartment"));
        this.getModel().setValue("tppeadminorg",sysFieldMap.get("tppeadminorg"));
        this.getModel().setValue("tpplacework",sysFieldMap.get("tpplacework"));
    }

    /**
     * 展示台头内容
     */
    private void showInductionHeadInfo() {
        //状态需要跟随主表单
        OperationStatus pageStatus = getPageStatus();
        final FormShowParameter headInfoParam = new FormShowParameter();
        headInfoParam.setFormId("tso_inductionhead");
        headInfoParam.getOpenStyle().setTargetKey("infohead");
        headInfoParam.getOpenStyle().setShowType(ShowType.InContainer);
        // The header follows the main form only in edit status. ADDNEW and every other status
        // become VIEW; see getPageStatus.
        headInfoParam.setStatus(pageStatus);
        //当前来源是否是我的候选人
        final boolean isCandidate = HRStringUtils.equals((String)this.getView().getFormShowParameter().getCustomParam("fromPage"),"appFilePage");
        if(isCandidate){
            IFormView parentView = getView().getParentView();
            //上级页面是我的候选人列表，获取列表中的招聘类型值
            if(parentView instanceof ListView){
                // With the candidate list as parent, the recruitment type name is read from the
                // focused row. A row must be focused, because the cast to a primitive long fails
                // on null.
                if("tsrsc_appfile_viewmabr".equals(((ListView) parentView).getBillFormId())){
                    long focusRowPkId = (Long)((ListView) parentView).getFocusRowPkId();
                    final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
                    DynamicObject appfileDy =  serviceHelper.loadSingle(focusRowPkId);
                    String recrutyp = appfileDy.getString("recrutyp.name");
                    headInfoParam.setCustomParam("recrutyp",recrutyp);
                }
            }
            // With the candidate edit page as parent, the type name comes from its model, and only
            // when that value is a DynamicObject.
            if (parentView instanceof BaseView){
                //上级页面是我的候选人编辑页
                if("tsrsc_appfile_viewmabr".equals(parentView.getEntityId())){
                    Object recrutyp = parentView.getModel().getValue("recrutyp");
                    if(recrutyp instanceof DynamicObject){
                        headInfoParam.setCustomParam("recrutyp",((DynamicObject) recrutyp).getString("name"));
                    }
                }
            }
            headInfoParam.setCustomParam("busunit.name",this.getView().getFormShowParameter().getCustomParam("busunit.name"));
            headInfoParam.setCustomParam("fromPage","appFilePage");
            // An existing non-empty number is passed on. Otherwise a preview is read for a blank
            // new object of the same entity.
            if (this.getModel().getValue("number") != null && !"".equals(this.getModel().getValue("number"))) {
                headInfoParam.setCustomParam("number",this.getModel().getValue("number"));
            }else {
                try {
                    headInfoParam.setCustomParam("number", CodeRuleServiceHelper.readNumber("tso_inductioninfo", BusinessDataServiceHelper.newDynamicObject("tso_inductioninfo"), null));
                } catch (Exception e) {
                    // If the preview fails, the error is shown and the header is not rendered.
                    this.getView().showErrorNotification(e.getMessage());
                    return;
                }
            }
            this.getView().showForm(headInfoParam);
            return;
        }
        // Outside the candidate entry, only the record id is passed, so the header form loads its
        // own data by id.
        headInfoParam.setCustomParam("id",this.getInductionId());
        this.getView().showForm(headInfoParam);
    }

    /**
     * 获取入职协同信息实体id
     * @return 返回入职协同信息id
     */
    private long getInductionId() {
        // Returns 0 when no pk is set. Example: pk "123" gives 123L, whether the pk is held as a
        // String or a Long.
        long pkId = 0L;
        final BillShowParameter inductionParameter = (BillShowParameter) this.getView().getFormShowParameter();
        final Object id = inductionParameter.getPkId();
        if (Objects.nonNull(id)) {
            pkId = Long.parseLong(id.toString());
        }
        return pkId;
    }

    private OperationStatus getPageStatus() {
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final OperationStatus pageStatus = formShowParameter.getStatus();
        // Collapses every status except EDIT to VIEW, so ADDNEW also shows as VIEW.
        if (pageStatus == OperationStatus.EDIT) {
            //编辑态
            return pageStatus;
        }
        return OperationStatus.VIEW;
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Runs only after a successful save.
        if (afterDoOperationEventArgs.getOperateKey().equals("save")
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            final boolean isCandidate = HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage");
            //候选人入口跳转过来的是父表单视图
            if (isCandidate) {
                final HRBaseServiceHelper appfileServiceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
                QFilter appFileFilter = new QFilter("id","=",this.getModel().getDataEntity().getLong("appfile.id"));
                // Loads only id, inductioninfo and filestatus, which are the only fields updated
                // below.
                DynamicObject appfileDy = appfileServiceHelper.queryOne("id,inductioninfo,filestatus",new QFilter[]{appFileFilter});
                if(!HRObjectUtils.isEmpty(appfileDy)){
                    //绑定入职协同信息
                    if(appfileDy.getLong("inductioninfo_id") == 0){
                        appfileDy.set("inductioninfo_id", this.getModel().getDataEntity().getLong("id"));
                        //候选人状态（拟录用）
                        appfileDy.set("filestatus", AppFileStatusEnum.TBEMP.getValue());
                        appfileServiceHelper.update(new DynamicObject[]{appfileDy});
                    }
                }
                // The candidate entry returns here, so its mutex is released later by beforeClosed
                // or pageRelease rather than by this method.
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
                return;
            }
            //保存成功后处理逻辑
            final DynamicObject inductionObj = InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(this.getModel().getValue("id"));
            // A record found deleted after save shows a tip, and the form keeps its current
            // status.
            if (inductionObj.getBoolean("isdelete")) {
                this.getView().showTipNotification(OfferMultilingualConstants.offerIsDelete());
                return;
            }
            final long currUserId = RequestContext.get().getCurrUserId();
            // Sets the applicant again and writes the whole entity once more through updateOne.
            this.getModel().getDataEntity(true).set("applicant", currUserId);
            InductionServiceHelper.Singleton.INSTANCE.getInstance().updateOne(this.getModel().getDataEntity(true));
            final FormShowParameter showParameter = this.getView().getFormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
             // Switches to view and refreshes, then releases the edit lock now that nothing is
             // being edited.
             this.getView().invokeOperation("refresh");
            //释放互斥
             MutexHelper.release(this.getView());
        }
        // A successful or failed cancel both release the lock.
        if (afterDoOperationEventArgs.getOperateKey().equals("cancel")) {
            //取消操作后释放锁
            MutexHelper.release(this.getView());
        }
    }
}
