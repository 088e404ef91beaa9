/*
 * Drives the offer bill's edit form and the child forms embedded in its tabs. preOpenForm resolves
 * the primary key, forces view mode where required, checks function and data permissions for
 * workflow-task openings, and sets the caption. The load and bind events switch copied offers to
 * edit mode and show the head info, buttons and, outside edit mode only, the letter, notice,
 * approval, operation-record and letter-change tabs. Cancel and close ask for confirmation when
 * data has changed. The page-cache flag "isConfirm" records a Yes so the repeated pass skips the
 * prompt, and the offer lock and the application-file lock are released. When opened from the
 * application file page, a new offer is prefilled from the application file record.
 */
package kd.tsc.tso.formplugin.web.offer.infopage;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hbp.formplugin.web.util.newhismodel.HisAttachmentTool;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferBtnShowService;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUniqueKeyUtils;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.application.external.auth.BizHRCSDataPermissionService;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: Offer信息编辑界面
 */
public class OfferBaseInfoEdit extends HRCoreBaseBillEdit implements TabSelectListener, UploadListener {

    private static final Log log = LogFactory.getLog(OfferBaseInfoEdit.class);

    /**
     * Keys of tab containers that host embedded child forms. All five are hidden together while
     * editing and when the form is opened from the application file page.
     */
    private static final String TAB_OFFER_NOTICE = "tab_notice";
    private static final String TAB_OFFER_APPROVE = "tab_approve";
    private static final String TAB_OFFER_OP_RECORD = "tab_oprecord";
    private static final String TAB_OFFER_LETTER = "tab_letter";
    private static final String TAB_CHANGE_OFFER_LETTER_RECORD = "changeofferletterrecord";
    /**
     * Placeholder panel shown in the notice tab when a notice page had been opened but the letter
     * status no longer allows a notice result.
     */
    private static final String FLEX_NO_NOTICE_INFO = "nonoticeinfo";
    private static final String FLEX_NO_APPROVE = "noapprove";
    /**
     * Callback ids of the cancel and close confirm dialogs, which confirmCallBack matches.
     */
    private static final String CANCEL_OFFER_CONFIRM_FLAG = "cancelOfferConfirm";
    private static final String CLOSE_OFFER_CONFIRM_FLAG = "closeOfferConfirm";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers attachment handling on the view with this plugin as the listener, which is why
        // the class implements UploadListener.
        HisAttachmentTool.registerAttachments(this.getView(), this);
    }

    /**
     * Only adjusts the show parameter before the form is built. It fills the primary key, picks
     * the status and app, and sets the caption "Offer-<candidate name>" read from the offer
     * record.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        BillShowParameter showParameter = (BillShowParameter) preOpenFormEventArgs.getFormShowParameter();
        //来自简历库如何处理
        if (HRStringUtils.equals((String) showParameter.getCustomParam("fromPage"), "appFilePage")) {
            // When opened from the application file page, the caption comes from the "name"
            // parameter and the method returns at once. It skips the key, permission and database
            // lookup, since afterCreateNewData builds the offer there.
            showParameter.setCaption("Offer-" + showParameter.getCustomParam("name"));
            return;
        }
        // Falls back to the "id" custom parameter when no key is set. The value is cast to String
        // and parsed, so "123" becomes 123L.
        if (showParameter.getPkId() == null && showParameter.getCustomParam("id") != null) {
            showParameter.setPkId(Long.valueOf((String) showParameter.getCustomParam("id")));
        }
        //判断当前单据是否已由其他人员操作
        if (OfferOnlyViewHelper.checkIsOnlyView(showParameter)) {
            // Forces read-only mode when OfferOnlyViewHelper reports the bill must only be viewed.
            showParameter.setStatus(OperationStatus.VIEW);
        }
        //工作待办中的查看单据
        if ("wftask".equals(showParameter.getAppId())) {
            // Opening from a workflow task requires the current user to hold the given function
            // permission on the offer info entity in the tsrsc app.
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsrsc",
                    "tso_somk_offerbaseinfo", "47150e89000000ac");
            if (!hasPerm) {
                preOpenFormEventArgs.setCancel(true);
                preOpenFormEventArgs.setCancelMessage(ResManager.loadKDString("您没有Offer管理的“查询”功能权限，请联系管理员。", "OfferBaseInfoEdit_0", "tsc-tso-formplugin", new Object[0]));
            }
            // The data permission is checked against the "offerId" parameter, which must be a
            // numeric string here. If both checks fail, the second cancel message replaces the
            // first.
            boolean hasDataPerm = hasDataPermission(Long.valueOf((String) showParameter.getCustomParam("offerId")));
            if (!hasDataPerm) {
                preOpenFormEventArgs.setCancel(true);
                preOpenFormEventArgs.setCancelMessage(ResManager.loadKDString("您没有Offer管理的“查询”功能权限，请联系管理员。", "OfferBaseInfoEdit_1", "tsc-tso-formplugin", new Object[0]));
            }
            // After the checks, the form is rebound to the tsrsc app in view mode with the task's
            // offer as its key. The caption lookup below then reads that key.
            showParameter.setAppId("tsrsc");
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(showParameter.getCustomParam("offerId"));
        }
        String selectProperties = OfferUtils.getSelectProperties("busunit", "candidatename");
        // The key must be set by this point, because it is converted through toString to a long
        // for the lookup.
        DynamicObject offerInfoById = OfferServiceHelper.getInstance().queryOfferInfoById(selectProperties, Long.parseLong(showParameter.getPkId().toString()));

        showParameter.setCaption("Offer-" + offerInfoById.getString("candidatename"));
    }

    /**
     * Returns true for super users without any query. Otherwise it counts offer info rows that
     * match both the HR data rule filter and the id. For example, a count of 1 gives true and 0
     * gives false, so an offer outside the user's data scope is refused.
     */
    private boolean hasDataPermission(Long id) {
        long currUserId = RequestContext.get().getCurrUserId();
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        //判断是否超级管理员
        if (superUser) {
            return true;
        }
        //数据过滤 - 人力云数据权限
        QFilter dataRuleFilter = BizHRCSDataPermissionService.getDataRule(currUserId, "tsrsc", "tso_somk_offerbaseinfo", "47150e89000000ac", null);
        QFilter idQFilter = new QFilter("id", "=", id);
        int count = OfferServiceHelper.getInstance().count("tso_somk_offerbaseinfo", new QFilter[]{dataRuleFilter, idQFilter});

        return 0 != count;
    }

    /**
     * In copy mode, switches to edit and marks "copy" = "1" before initializing the model from the
     * source. This must happen before initOtherTabInfo, which reads the EDIT status to decide
     * which tabs to hide and load.
     */
    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        OfferCopyService copyService = OfferCopyService.getInstance();
        if (copyService.isViewFromCopy(this.getView())) {
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().getFormShowParameter().setCustomParam("copy", "1");
            OfferCopyService.initOfferModel(this.getModel(), this.getView());
        }
        initOtherTabInfo();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Every bind reselects the main "tab_offer" tab, whichever tab was active before.
        Tab tab = this.getControl("tabap");
        tab.activeTab("tab_offer");
        DateTimeEdit dateEdit = this.getControl("pemploymenttime");
        // The employment date picker cannot go earlier than the date DateUtils.afterNowDate(1)
        // returns.
        dateEdit.setMinDate(DateUtils.afterNowDate(1));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // "isConfirm" = "1" means the user already said Yes in a confirm dialog, so cancel and
        // close must not prompt again.
        String isConfirm = getPageCache().get("isConfirm");
        // On cancel with unsaved changes, a confirm dialog is shown and the actual cancel runs
        // later in confirmCallBack. Without changes, it runs immediately.
        if (operate.getOperateKey().equals("cancel") && !HRStringUtils.equals(isConfirm, "1")) {
            if (this.getModel().getDataChanged() && !HRStringUtils.equals(isConfirm, "1")) {
                this.getView().showConfirm(ResManager.loadKDString("内容已变更，直接取消将丢失更改的内容，确认取消吗？", "OfferInfoAbstractPlugin_0", "tsc-tso-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CANCEL_OFFER_CONFIRM_FLAG, this));
            } else {
                this.handleCancelOperate();
            }
        } else {
            // Entering edit again clears the confirmation flag, so later cancel or close in this
            // edit session prompts again.
            if (HRStringUtils.equals("edit", operate.getOperateKey()) && HRStringUtils.equals("1", isConfirm)) {
                this.getPageCache().put("isConfirm", null);
            }
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        // Turns off the platform's own unsaved-data check, because this method shows its own
        // prompt.
        beforeClosedEvent.setCheckDataChange(false);
        String isConfirm = getPageCache().get("isConfirm");
        // Unsaved changes outside view mode, not yet confirmed, cancel the close and ask instead.
        // Otherwise the close proceeds and the offer lock is released if the current user holds
        // it.
        if (this.getModel().getDataChanged() && this.getPageStatus() != OperationStatus.VIEW && !HRStringUtils.equals(isConfirm, "1")) {
            this.getView().showConfirm(ResManager.loadKDString("内容已变更，直接取消将丢失更改的内容，确认取消吗？", "OfferInfoAbstractPlugin_1", "tsc-tso-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CLOSE_OFFER_CONFIRM_FLAG, this));
            beforeClosedEvent.setCancel(true);
            return;
        } else {
            OfferEditMutexHelper.releaseMutexIfIsCurrentUser(getView(), getOfferId());
        }
        // For application file page openings, the "applyoffer" lock on the application file id is
        // released when the close goes on; a close cancelled for the confirm above keeps it.
        if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
            TscMutexHelper.releaseMutex("tso_somk_waitofferbase", Long.valueOf(String.valueOf(appfileId)), "applyoffer");
        }
    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Only Yes acts. The flag is stored first so that the close() below, which raises
        // beforeClosed again, takes the release path instead of prompting a second time.
        if (result == MessageBoxResult.Yes) {
            getPageCache().put("isConfirm", "1");
            if (HRStringUtils.equals(callBackId, CANCEL_OFFER_CONFIRM_FLAG)) {
                this.handleCancelOperate();
            }
            if (HRStringUtils.equals(callBackId, CLOSE_OFFER_CONFIRM_FLAG)) {
                // Releases the offer lock and, for application file openings, the application file
                // lock before closing, mirroring the non-prompt branch of beforeClosed.
                OfferEditMutexHelper.releaseMutexIfIsCurrentUser(getOfferId());
                //简历库编辑释放锁
                if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
                    Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
                    TscMutexHelper.releaseMutex("tso_somk_waitofferbase", Long.valueOf(String.valueOf(appfileId)), "applyoffer");
                }
                this.getView().close();
            }
        }

    }

    /**
     * 处理取消操作
     */
    private void handleCancelOperate() {
        // The lock is released first in every branch, because each branch leaves edit mode by
        // closing or refreshing.
        OfferEditMutexHelper.releaseMutexIfIsCurrentUser(getView(), getOfferId());
        // A copied offer has no saved record to return to, so cancelling closes the page.
        if (OfferCopyService.getInstance().isViewFromCopy(this.getView())) {
            this.getView().close();
        } else {
            this.getView().getPageCache().remove("changePeadminOrg");
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            Object addOffer = showParameter.getCustomParam("add_offer");
            // A form opened to add a new offer ("add_offer" = "1") is likewise closed instead of
            // reverted.
            if (Objects.nonNull(addOffer) && "1".equals(addOffer)) {
                this.getView().close();
                return;
            }
            IPageCache pageCache = this.getPageCache();
            // Clears the cached field switch state, sets status to VIEW, then refreshes. This
            // reloads the saved data in view mode and drops the edits.
            pageCache.put("fieldSwitchCacheKey", null);
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
    }


    /**
     * 根据状态显示Tab
     */
    private void initOtherTabInfo() {
        // Head info and buttons are set up in every mode. The tabs are visible only outside edit,
        // and the early return keeps child forms from loading while editing.
        this.showOfferHeadInfo();
        this.initButtonVisible();
        boolean isEdit = getView().getFormShowParameter().getStatus() == OperationStatus.EDIT;
        this.getView().setVisible(!isEdit, TAB_OFFER_NOTICE, TAB_OFFER_LETTER, TAB_OFFER_APPROVE, TAB_CHANGE_OFFER_LETTER_RECORD, TAB_OFFER_OP_RECORD);
        if (isEdit) {
            return;
        }
        this.initOfferLetterTab();
        this.initOfferNoticeTab();
        this.initOfferApprovalTab();
        this.initOpRecordTab();
        this.initChangeOfferLetterRecordTab();
    }

    /***
     * 变更Offer函展示
     */
    private void initChangeOfferLetterRecordTab() {
        FormShowParameter showParameter = new FormShowParameter();
        // Embeds the letter-change record form in its tab container and passes the offer id as a
        // long under "offer".
        showParameter.setFormId("tso_changeletterrecord");
        showParameter.getOpenStyle().setTargetKey(TAB_CHANGE_OFFER_LETTER_RECORD);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam("offer", getOfferId());
        this.getView().showForm(showParameter);
    }

    /**
     * 系统操作记录
     */
    private void initOpRecordTab() {
        FormShowParameter showParameter = new FormShowParameter();
        // Embeds the operation record list, filtered by entity type and by the offer id passed as
        // a string under "bizobj".
        showParameter.setFormId("tsrbs_oprecord_list");
        showParameter.getOpenStyle().setTargetKey(TAB_OFFER_OP_RECORD);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam("entitytype", "tso_somk_offerbase");
        showParameter.setCustomParam("bizobj", String.valueOf(getOfferId()));
        this.getView().showForm(showParameter);
    }

    /***
     * 初始化按钮展示和显示
     */
    private void initButtonVisible() {
        // Three button modes are used: copy mode, read-only mode, and the normal mode. In normal
        // mode, the left list of the pair is shown and the right list is hidden.
        if (OfferCopyService.getInstance().isViewFromCopy(this.getView())) {
            OfferCopyService.getInstance().initButtonForCopy(this.getView());
        } else {
            if (OfferOnlyViewHelper.checkIsOnlyView(getView().getFormShowParameter())) {
                OfferOnlyViewHelper.initButtonVisible(getView());
            } else {
                Pair<List<String>, List<String>> pair = OfferBtnShowService.getBaseShowButtons(this.getView());
                this.getView().setVisible(Boolean.TRUE, pair.getLeft().toArray(new String[0]));
                this.getView().setVisible(Boolean.FALSE, pair.getRight().toArray(new String[0]));
            }
        }

    }

    /**
     * Offer通知函iframe
     */
    private void initOfferLetterTab() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 对应Offer通知函
        DynamicObject letter = dataEntity.getDynamicObject("offerletter");
        // With a template, content is generated from the offer data when no letter exists yet, and
        // read from the stored letter otherwise.
        if (Objects.nonNull(dataEntity.get("template"))) {
            // 根据模板生成Offer通知函临时内容
            String letterContent;

            if (HRObjectUtils.isEmpty(letter)) {
                //生成Offer函
                letterContent = OfferAttachmentService.getInstance().generateLetterContent(Boolean.FALSE, dataEntity);
            } else {
                letterContent = getLetterContent(letter);
            }
            //过滤失效时间
            if (HRStringUtils.isNotEmpty(letterContent)) {
                // The regex removes the red "{validtime}" placeholder span, with the brace
                // escaped, before the preview. An empty content skips the replace but the preview
                // is still shown.
                String newLetterContent = letterContent.replaceAll("<span style=\"color: red;\">\\{validtime}</span>", "");
                showLetterForm(dataEntity.getLong("id"), newLetterContent);

            } else {
                showLetterForm(dataEntity.getLong("id"), letterContent);
            }
        } else {
            // Without a template, a missing letter or an empty letter content shows the "noletter"
            // panel and closes any earlier preview page.
            if (HRObjectUtils.isEmpty(letter)) {
                this.getView().setVisible(Boolean.TRUE, "noletter");
                closeOfferLetterView(dataEntity.getString("id"));
                return;
            }
            String letterContent = getLetterContent(letter);
            if (HRStringUtils.isEmpty(letterContent)) {
                this.getView().setVisible(Boolean.TRUE, "noletter");
                closeOfferLetterView(dataEntity.getString("id"));
            } else {
                //去掉失效时间
                String newLetterContent = letterContent.replaceAll("<span style=\"color: red;\">\\{validtime}</span>", "");
                showLetterForm(dataEntity.getLong("id"), newLetterContent);
            }
        }
    }

    /***
     * 关闭通知函预览页面
     * @param offerId 根据OfferId拿到PageID
     */
    private void closeOfferLetterView(String offerId) {
        // Looks up the preview page id that showLetterForm cached under "offerletter-" plus the
        // offer id. sendFormAction pushes the close of that child view to the client.
        String offerLetterTabPageId = this.getView().getPageCache().get("offerletter-" + offerId);
        if (HRStringUtils.isNotEmpty(offerLetterTabPageId) && null != this.getView().getView(offerLetterTabPageId)) {
            this.getView().getView(offerLetterTabPageId).close();
            this.getView().sendFormAction(this.getView().getView(offerLetterTabPageId));
        }
    }

    /**
     * Letters with no status, or with one of the three not-yet-sent statuses, show the draft
     * content "lettercontent_tag". Other letters show the sent content and fall back to the draft
     * when the sent content is empty.
     */
    private String getLetterContent(DynamicObject letter) {
        // 有Offer通知函 显示通知函
        DynamicObject letterStatus = letter.getDynamicObject("letterstatus");
        // The letter record is queried again by its id to read the content fields.
        DynamicObject letterInfo = OfferLetterServiceHelper.getInstance().queryOne(letter.getLong("id"));
        // Offer通知函状态
        if (HRObjectUtils.isEmpty(letterStatus)
                || OfferLetterStatus.PRE_SEND.getCode() == letterStatus.getLong("id")
                || OfferLetterStatus.PRE_GENERATE.getCode() == letterStatus.getLong("id")
                || OfferLetterStatus.NOSEND_OUTTIME.getCode() == letterStatus.getLong("id")) {
            return letterInfo.getString("lettercontent_tag");
        } else {
            return HRStringUtils.isEmpty(letterInfo.getString("sendlettercontent_tag")) ? letterInfo.getString(
                    "lettercontent_tag") : letterInfo.getString("sendlettercontent_tag");
        }
    }

    /**
     * 初始化信函内容显示界面
     */
    private void showLetterForm(long offerId, String letterContent) {
        // Hides the placeholder and shows the tab. It caches the preview page id before opening,
        // so closeOfferLetterView can find and close it later.
        this.getView().setVisible(Boolean.FALSE, "noletter");
        this.getView().setVisible(Boolean.TRUE, TAB_OFFER_LETTER);
        FormShowParameter letterParameter = new FormShowParameter();
        letterParameter.setFormId("tso_offerletter_preview");
        letterParameter.getOpenStyle().setTargetKey(TAB_OFFER_LETTER);
        letterParameter.getOpenStyle().setShowType(ShowType.InContainer);
        letterParameter.setCustomParam("offerid", offerId);
        letterParameter.setCustomParam("content", letterContent);
        this.getView().getPageCache().put("offerletter-" + offerId, letterParameter.getPageId());
        this.getView().showForm(letterParameter);
    }

    /**
     * Offer通知结果iframe
     */
    private void initOfferNoticeTab() {
        // The letter status decides whether a notice result exists, using the same not-yet-sent
        // statuses as getLetterContent.
        OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(this.getModel().getDataEntity());
        // 通知函状态为空、PRE_SEND、PRE_GENERATE、NOSEND_OUTTIME时，不显示通知结果
        if (letterStatus == OfferLetterStatus.NULL
                || letterStatus == OfferLetterStatus.PRE_SEND
                || letterStatus == OfferLetterStatus.PRE_GENERATE
                || letterStatus == OfferLetterStatus.NOSEND_OUTTIME) {
            // A notice page is closed, and the placeholder shown, only if one was opened earlier
            // and cached under "noticeTabPageId". On first load, the tab is left as it is.
            String noticeTabPageId = this.getView().getPageCache().get("noticeTabPageId");
            if (HRStringUtils.isNotEmpty(noticeTabPageId)) {
                this.getView().setVisible(Boolean.TRUE, FLEX_NO_NOTICE_INFO);
                //找到FormView，然后Close
                if (null != this.getView().getView(noticeTabPageId)) {
                    this.getView().getView(noticeTabPageId).close();
                    this.getView().sendFormAction(this.getView().getView(noticeTabPageId));
                }
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, FLEX_NO_NOTICE_INFO);
            FormShowParameter offerNoticeParam = new FormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            // The notice form id depends on the app: tsrsc uses one form, and every other app uses
            // the other.
            if (HRStringUtils.equals("tsrsc", appId)) {
                offerNoticeParam.setFormId("tso_somk_offernotice");
            } else {
                offerNoticeParam.setFormId("tso_sost_offernotice");

            }
            offerNoticeParam.getOpenStyle().setTargetKey(TAB_OFFER_NOTICE);
            offerNoticeParam.getOpenStyle().setShowType(ShowType.InContainer);
            offerNoticeParam.setStatus(OperationStatus.VIEW);
            Map<String, Object> paramMap = new HashMap<>(1);
            paramMap.put("offerid", getOfferId());
            offerNoticeParam.setCustomParams(paramMap);
            // The page id is cached before showForm, so a later reload with a not-yet-sent status
            // can close this page.
            this.getView().getPageCache().put("noticeTabPageId", offerNoticeParam.getPageId());
            this.getView().showForm(offerNoticeParam);
        }
    }

    /**
     * Offer审批iframe
     */
    private void initOfferApprovalTab() {
        // The approval form is always embedded in EDIT status with the offer id, unlike the notice
        // form, which opens in VIEW.
        FormShowParameter approveParam = new FormShowParameter();
        approveParam.setFormId("tso_approval");
        approveParam.getOpenStyle().setTargetKey(TAB_OFFER_APPROVE);
        approveParam.getOpenStyle().setShowType(ShowType.InContainer);
        approveParam.setStatus(OperationStatus.EDIT);
        Map<String, Object> paramMap = new HashMap<>(1);
        paramMap.put("offerid", getOfferId());
        approveParam.setCustomParams(paramMap);
        this.getView().showForm(approveParam);
    }


    /**
     * 候选人主要信息
     */
    private void showOfferHeadInfo() {
        // The head form id depends on the app, as in initOfferNoticeTab, and the page status is
        // normalized by getPageStatus.
        OperationStatus pageStatus = this.getPageStatus();
        String appId = this.getView().getFormShowParameter().getAppId();
        FormShowParameter offerHeadInfoParam;
        //社招
        if (HRStringUtils.equals("tsrsc", appId)) {
            offerHeadInfoParam = OfferShowParamUtils.getOfferHeadInfoParam(this.getOfferId(), pageStatus, "tso_somk_offerheadbase");

        } else {
            offerHeadInfoParam = OfferShowParamUtils.getOfferHeadInfoParam(this.getOfferId(), pageStatus, "tso_offerhead_base");
        }

        // In copy mode, the model's number is passed to the head form along with the offer id.
        if (OfferCopyService.getInstance().isViewFromCopy(this.getView())) {
            offerHeadInfoParam.setCustomParam("number", this.getModel().getValue("number"));
        }
        this.getView().showForm(offerHeadInfoParam);
    }

    /**
     * 简历库的编辑界面，显示抬头头像等信息
     */
    private void showAppFileHeadInfo() {
        // Used only when creating an offer from the application file page. It fills the
        // "headinfopanel" container and passes the business unit name through.
        OperationStatus pageStatus = this.getPageStatus();
        FormShowParameter headInfoParameter = new FormShowParameter();
        headInfoParameter.setFormId("tso_somk_offerheadbase");
        headInfoParameter.getOpenStyle().setTargetKey("headinfopanel");
        headInfoParameter.getOpenStyle().setShowType(ShowType.InContainer);
        headInfoParameter.setStatus(pageStatus);
        headInfoParameter.setCustomParam("fromPage", "appFilePage");
        headInfoParameter.setCustomParam("busunit.name", this.getView().getFormShowParameter().getCustomParam("busunit.name"));
        IFormView parentView = this.getView().getParentView();
        // When the parent is the application file list, the recruitment type name is read from the
        // focused row's record.
        if (parentView instanceof ListView && "tsrsc_appfile_viewmabr".equals(((ListView) parentView).getBillFormId())) {
            long focusRowPkId = (Long) ((ListView) parentView).getFocusRowPkId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
            DynamicObject appfileDy = serviceHelper.loadSingle(focusRowPkId);
            String recrutyp = appfileDy.getString("recrutyp.name");
            headInfoParameter.setCustomParam("recrutyp", recrutyp);
        }
        // When the parent is an application file form, the recruitment type is read from its
        // model, and only if it is a DynamicObject.
        if (parentView instanceof BaseView && "tsrsc_appfile_viewmabr".equals(parentView.getEntityId())) {
            Object recrutyp = parentView.getModel().getValue("recrutyp");
            if (recrutyp instanceof DynamicObject) {
                headInfoParameter.setCustomParam("recrutyp", ((DynamicObject) recrutyp).getString("name"));
            }
        }
        this.getView().showForm(headInfoParameter);
    }


    /**
     * Tab switches need no handling, because the child forms are loaded up front by
     * initOtherTabInfo.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
    }

    /**
     * Returns 0 when no key is set, as for a new offer. The key is parsed through toString, so
     * both Long and String keys work.
     */
    private long getOfferId() {
        long pkId = 0L;
        BillShowParameter offerParameter = (BillShowParameter) this.getView().getFormShowParameter();
        Object id = offerParameter.getPkId();
        if (Objects.nonNull(id)) {
            pkId = Long.parseLong(id.toString());
        }
        return pkId;
    }

    /**
     * Any status other than EDIT, including null, maps to VIEW, so child forms open either
     * editable or read-only.
     */
    private OperationStatus getPageStatus() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus pageStatus = formShowParameter.getStatus();
        if (pageStatus == OperationStatus.EDIT) {
            return pageStatus;
        }
        return OperationStatus.VIEW;
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Only application file page openings are prefilled. Other new offers keep the default
        // data.
        if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            this.showAppFileHeadInfo();
            //录用申请中只需要保留基本信息Tab，其他都需要隐藏
            this.getView().setVisible(Boolean.FALSE, "bar_cancel", TAB_OFFER_LETTER, TAB_OFFER_NOTICE, TAB_OFFER_APPROVE, TAB_CHANGE_OFFER_LETTER_RECORD, TAB_OFFER_OP_RECORD);
            Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
            // Without an "appfile" parameter or a matching record, the method stops after the
            // header and tab setup, leaving the fields empty.
            if (appfileId == null) {
                return;
            }
            DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
            //录入候选人，获取其基本信息
            if (HRObjectUtils.isEmpty(appfileDy)) {
                return;
            }
            // Gives the new entity a fresh id from ORM before the other fields are filled in.
            this.getModel().setValue("id", ORM.create().genLongId(this.getView().getEntityId()));
            this.getModel().setValue("appfile", appfileDy);
            this.getModel().setValue("candidatename", appfileDy.get("name"));
            this.getModel().setValue("busunit", appfileDy.get("createorg"));
            // Gender, age, nation and working years come from the attached resume record and are
            // skipped when it is empty.
            DynamicObject appResDy = appfileDy.getDynamicObject("appres");
            if (!HRObjectUtils.isEmpty(appResDy)) {
                this.getModel().setValue("candidategender", appResDy.get("gender"));
                this.getModel().setValue("candidateage", appResDy.get("age"));
                this.getModel().setValue("candidatenation", appResDy.get("natreg"));
                this.getModel().setValue("candidateworkage", appResDy.get("workingyears"));
            }
            this.getModel().setValue("highesteducation", appfileDy.get("highesteducation"));
            this.getModel().setValue("schoolnametext", appfileDy.get("highesteduschool.name"));
            this.getModel().setValue("specialtycategory", appfileDy.get("highestspecialty"));
            this.getModel().setValue("candidatephone", appfileDy.get("phone"));
            this.getModel().setValue("candidateemail", appfileDy.get("email"));
            this.getModel().setValue("adminorg", appfileDy.get("adminorg"));
            DynamicObject positionDy = appfileDy.getDynamicObject("position");
            // Position, recruitment scene and job duties are filled only when the application file
            // has a position. The scene also needs the position to carry one.
            if (!HRObjectUtils.isEmpty(positionDy)) {
                this.getModel().setValue("recruposi", positionDy.get("id"));
                DynamicObject recruSceneDy = positionDy.getDynamicObject("recruscene");
                if (!HRObjectUtils.isEmpty(recruSceneDy)) {
                    this.getModel().setValue("recruscene", recruSceneDy.get("id"));
                }
                String posrespon = getNewPosrespon(positionDy);
                this.getModel().setValue("jobduties", posrespon);
            }
            //求职唯一键
            String primaryIndex = OfferUniqueKeyUtils.getPrimaryIndex(this.getModel().getDataEntity(true), OfferUniqueKeyUtils.Strategy.INIT);
            this.getModel().setValue("pindexes", primaryIndex);
            this.getModel().setValue("status", OfferStatus.PRE_APPLY.getCode());
            try {
                // A code rule failure shows the error and stops. The name, recruitment type,
                // applicant, apply time and the last field from the application file are then left
                // unset.
                String number = CodeRuleServiceHelper.readNumber("tso_somk_offerbase", this.getModel().getDataEntity(true), null);
                this.getModel().setValue("number", number);
            } catch (Exception e) {
                this.getView().showErrorNotification(e.getMessage());
                return;
            }
            // The offer name is the candidate name followed by the multilingual offer suffix.
            this.getModel().setValue("name", appfileDy.get("name") + OfferMultilingualConstants.getOfferNameSuffix());
            // The recruitment type is always set to social recruitment, and the applicant and
            // apply time to the current user and now.
            this.getModel().setValue("recrutyp", TSRBDPreDataEnum.RECRUTYP_SOCIALRECRUITMENT.getId());
            this.getModel().setValue("applicant", TSCRequestContext.getUserId());
            this.getModel().setValue("applytime", DateUtils.nowDateTime());
            this.getModel().setValue("tpsys", appfileDy.get("tpsys"));
        }
    }

    /**
     * 获取去掉html标签的岗位职责
     *
     * @param positionDy 岗位动态对象
     * @return 岗位职责
     */
    private String getNewPosrespon(DynamicObject positionDy) {
        // Returns "" for empty input. Otherwise each match of "<[^>]+>" is removed literally
        // everywhere, so "<p>Lead <b>team</b></p>" becomes "Lead team". Repeated tags are gone
        // after their first match, and later finds of them change nothing.
        String posrespon = positionDy.getString("posrespon");
        if (HRStringUtils.isEmpty(posrespon)) {
            return "";
        }
        // 去掉 HTML 标签
        String regex = "<[^>]+>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(posrespon);
        while (matcher.find()) {
            String group = matcher.group();
            posrespon = posrespon.replace(group, "");
        }
        return posrespon;
    }


}
