/*
 * Runs the offer-notice send form. On open it takes an edit lock on the offer, then embeds a
 * read-only offer header page and an editable notice page, and keeps their page ids in the page
 * cache so every later handler can find the child views through getFormView. A "send" passes an
 * ordered chain of checks: required fields, then empty template variables, then the fixed-password
 * variable, then the last reply time. Confirm dialogs re-run "send" with a skip flag or an
 * "agreeTab" option. Once the checks pass, recipient ids go into an OperateOption and the notice
 * page's "donothing" operation does the sending. The lock is released on close, on page release,
 * or at once when the form is opened in view status.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.service.advice.OfferSendService;
import kd.tsc.tso.business.domain.offer.service.advice.impl.DefaultOfferSendServiceImpl;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tso.formplugin.web.offer.moka.advice.service.OfferAdviceInfoPluginService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.lang3.tuple.Pair;

public class OfferAdviceInfoPlugin extends HRDynamicFormBasePlugin {

    private static final Log log = LogFactory.getLog(OfferAdviceInfoPlugin.class);
    /**
     * Template variable keys that getValidatorFields may report. A placeholder whose key is not in
     * this set is never checked for an empty value. It is static and filled once by the block
     * below, so all form instances share it.
     */
    private static Set<String> validatorFieldKeys=new HashSet<>(8);
    static {
        validatorFieldKeys.add("contact");
        validatorFieldKeys.add("contactphone");
        validatorFieldKeys.add("placework");
        validatorFieldKeys.add("verifycode");
        validatorFieldKeys.add("reportaddress");
        validatorFieldKeys.add("contactemail");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter showParameter = e.getFormShowParameter();
        Long offerId = (Long)showParameter.getCustomParam("offerid");
        StringBuilder stringBuilder = new StringBuilder();
        boolean requireMutex = OfferEditMutexHelper.requireMutex(offerId, stringBuilder);
        if (!requireMutex){
            e.setCancel(true);
            e.setCancelMessage(stringBuilder.toString());
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        FormShowParameter showParameter = getView().getFormShowParameter();
        Long offerId = (Long)showParameter.getCustomParam("offerid");
        // A view-status open hides the send button and releases the lock taken in preOpenForm, so
        // a read-only viewer does not keep other editors out.
        if(OperationStatus.VIEW.equals(showParameter.getStatus())){
            getView().setVisible(Boolean.FALSE, new String[]{"bar_send"});
            OfferEditMutexHelper.releaseMutex(offerId);
        }
        // The header page always opens in view status. Its page id is cached so afterDoOperation
        // can refresh it after a send.
        FormShowParameter offerHeadInfoParam = OfferShowParamUtils.getOfferHeadInfoParam(offerId, OperationStatus.VIEW, "tso_offerhead_notice");
        offerHeadInfoParam.setSendToClient(true);
        getView().showForm(offerHeadInfoParam);
        getPageCache().put("cache_offer_head_page", offerHeadInfoParam.getPageId());
        Map<String, Object> paramMap = new HashMap<>(1);
        paramMap.put("offerid", offerId);
        // The notice page is embedded in "noticeentitypanel" and takes this form's own status. Its
        // id, stored under "cache_offer_notice_pageId", is the key that almost every check uses to
        // reach the notice data.
        FormShowParameter parameter =
            OfferAdviceBizHelper.getInContainerForm("tso_somk_offernotice", "noticeentitypanel", paramMap);
        parameter.setStatus(getView().getFormShowParameter().getStatus());
        parameter.setSendToClient(true);
        getView().showForm(parameter);
        getPageCache().put("cache_offer_notice_pageId", parameter.getPageId());
        // The send type is loaded from configuration only when the cache holds none, so a value
        // cached earlier is kept when data is bound again.
        String sendType = getPageCache().get("sendtype");
        if(HRStringUtils.isEmpty(sendType)){
            getPageCache().put("sendtype",OfferParamConfigService.getInstance().getOfferLetterSendType());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if ("send".equals(operateKey)) {
            OperateOption formOperateOption = ((FormOperate)args.getSource()).getOption();
            try {
                // Field validation runs first. It shows its own tip and returns false when any
                // message comes back.
                if (!judgePageFieldTip()) {
                    args.setCancel(true);
                    return;
                }
                // "confirmSkip" is "1" only after the user accepted the empty-variable confirm. On
                // that second run verifyContent is skipped so the same dialog does not appear
                // again.
                if (!HRStringUtils.equals(getPageCache().get("confirmSkip"), "1") && !verifyContent()) {
                    args.setCancel(true);
                    return;
                }
                IFormView noticePageView = getFormView("cache_offer_notice_pageId");
                DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
                boolean candidateNoticeOpen = noticeDy.getBoolean("candidatenoticeopen");
                // The fixed-password check runs only when the candidate notice is on and the
                // option has no "agreeTab". confirmCallBack sets "agreeTab" to "1" once the user
                // accepts that prompt. verifyCode reads the "content" cache that verifyMessage
                // fills during verifyContent.
                if (candidateNoticeOpen && StringUtils.isEmpty(formOperateOption.getVariableValue("agreeTab", ""))
                        && !verifyCode()) {
                    args.setCancel(true);
                    return;
                }
                // verifyLastReplyTime returns true when sending must be blocked, which is the
                // reverse of the other checks.
                if(verifyLastReplyTime()){
                    args.setCancel(true);
                    return;
                }
            } catch (Exception ex) {
                // Any exception thrown during the checks is logged and cancels the send, so a
                // failed check never lets the operation through.
                log.error("verifySendOffer error :", ex);
                args.setCancel(true);
                return;
            }
            // This point is reached only when every check above passed.
            invokeHandle(operate, formOperateOption, args);
        }
    }

    private boolean verifyLastReplyTime() {
        // Blocks the send when the current time is strictly later than the notice's last reply
        // time, in milliseconds. A reply time equal to now still passes. Returns true, with a tip
        // shown, when blocked.
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        Date lastReplyDate = (Date)noticePageView.getModel().getValue("lastreplytime");
        if(HRDateTimeUtils.getNowDateTime().getTime() > lastReplyDate.getTime()){
            getView().showTipNotification(ResManager.loadKDString("当前日期已超过Offer最晚回复日期，" + "请修改最晚回复日期后再发送。", "OfferAdviceInfoPlugin_15", "tsc-tso-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    private void invokeHandle(AbstractOperate operate, OperateOption formOperateOption, BeforeDoOperationEventArgs args) {
        // confirmSkip is cleared first, so the next send runs the content checks again whatever
        // the outcome here.
        getPageCache().remove("confirmSkip");
        // A new option is built for the notice page and carries the template content, offer id,
        // operation name, cached send type, recipient ids and cached verify code. The form
        // operate's own option is touched only to remove "agreeTab" on failure.
        OperateOption operateOption = getOperateOption();
        operateOption.setVariableValue("operateName", operate.getOperateName().getLocaleValue());
        operateOption.setVariableValue("sendtype",getPageCache().get("sendtype"));
        setMsgNoticeOperateOption(operateOption);
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        String verifycode = getPageCache().get("verifycode");
        operateOption.setVariableValue("verifycode",verifycode);
        // The notice page's "donothing" operation carries out the sending. On failure its message
        // is shown, "agreeTab" is dropped so the password prompt can return, and the send is
        // cancelled, so afterDoOperation does not switch the form to view status.
        OperationResult operationResult = noticePageView.invokeOperation("donothing", operateOption);
        if (!operationResult.isSuccess()) {
            String message = OfferAdviceBizHelper.getOperateResultMessage(operationResult);
            getView().showErrorNotification(message);
            formOperateOption.removeVariable("agreeTab");
            args.setCancel(true);
        } else {
            // After a successful send, copy and blind-copy recipients without an email address are
            // listed for the user.
            tipNullEmail();
        }
    }

    private boolean verifyCode() {
        // Returns false, and shows an OK/Cancel confirm with callback "OFFER_CONFIRM_FLAG", when
        // the collected message text is non-empty and lacks the fixed-password placeholder while
        // one of the send setups below applies. Otherwise it returns true.
        String content = getView().getPageCache().get("content");
        String keyStr = ResManager.loadKDString("{固定密码}", "OfferAdviceInfoPlugin_10", "tsc-tso-formplugin", new Object[0]);
        String mainMsg = ResManager.loadKDString("消息通知中未包含“固定密码”，确认发送吗？", "OfferAdviceInfoPlugin_11", "tsc-tso-formplugin", new Object[0]);
        String assistMsg = ResManager.loadKDString("您可以返回页面插入变量“固定密码”，或通过其他方式将“固定密码”告知候选人。", "OfferAdviceInfoPlugin_12", "tsc-tso-formplugin", new Object[0]);
        ConfirmCallBackListener listener = new ConfirmCallBackListener("OFFER_CONFIRM_FLAG", this);
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        String sendType = OfferParamConfigService.getInstance().getOfferLetterSendType();
        String loginType = OfferParamConfigService.getInstance().getLoginType();
        // Send type and login type are read here from configuration, not from the cache. Example:
        // sendType "1", loginType "2" and isepannex false on the notice page means the whole
        // condition is false, so there is no prompt. With sendType "2" and text lacking the
        // placeholder, the prompt appears.
        if (("2".equals(sendType) || ("1".equals(sendType) && "1".equals(loginType))
            || ("1".equals(sendType) && "2".equals(loginType) && Boolean
                .parseBoolean(noticePageView.getModel().getValue("isepannex").toString())))
            && !HRStringUtils.isEmpty(content) && !content.contains(keyStr)) {
            this.getView().showConfirm(mainMsg, assistMsg, MessageBoxOptions.OKCancel, ConfirmTypes.Default, listener);
            return false;
        }
        return true;
    }

    private boolean verifyContent() {
        // Candidate-message checks come first. A non-empty right side is a hard error, shown as a
        // tip, and it stops the send with no confirm dialog. The message text that verifyCode
        // searches is gathered anew on each check.
        getView().getPageCache().put("content", "");
        Pair<Set, String> candidatePair = verifyMessageTemplateContent();
        Set verifyMessageRet = candidatePair.getLeft();
        if (HRStringUtils.isNotEmpty(candidatePair.getRight())) {
            this.getView().showTipNotification(candidatePair.getRight());
            return false;
        }

        // The reporting-contact message is checked the same way. Its empty-variable labels are
        // merged into the candidate set.
        Pair<Set, String> rcPersonPair = verifyRcPersonOpenMessageTemplateContent();
        if (HRStringUtils.isNotEmpty(rcPersonPair.getRight())) {
            this.getView().showTipNotification(rcPersonPair.getRight());
            return false;
        }
        // This adds into the set returned by verifyMessage, so one set gathers the empty labels
        // from both messages.
        verifyMessageRet.addAll(rcPersonPair.getLeft());

        String verifyOfferLetterRet = verifyOfferLetterContent();
        String message = ResManager.loadKDString("Offer Letter模板、消息通知模板中引用的以下变量字段值为空，确认提交吗？", "OfferAdviceInfoPlugin_6", "tsc-tso-formplugin", new Object[0]);
        String msgTemplateDetail = "";
        String offerLetterDetail = "";
        if (!CollectionUtils.isEmpty(verifyMessageRet)) {
            // The labels are joined with "、". The outer join has a single argument, so it returns
            // that string unchanged.
            msgTemplateDetail=ResManager.loadKDString("消息通知模板：{0}", "OfferAdviceInfoPlugin_7", "tsc-tso-formplugin", new Object[]{String.join(";", String.join("、", verifyMessageRet))});
        }
        if (HRStringUtils.isNotEmpty(verifyOfferLetterRet)) {
            offerLetterDetail=ResManager.loadKDString("Offer Letter模板：{0}", "OfferAdviceInfoPlugin_8", "tsc-tso-formplugin", new Object[]{verifyOfferLetterRet});
        }
        // Any empty variable in either the messages or the offer letter leads to a confirm with
        // callback "verifyOfferLetter" and stops this run. A Yes answer re-runs send with
        // confirmSkip set.
        if (HRStringUtils.isNotEmpty(msgTemplateDetail) || HRStringUtils.isNotEmpty(offerLetterDetail)) {
            // The offer-letter detail comes first, then the message-template detail, separated by
            // a tab and a newline. When one detail is empty, only the separator is left on that
            // side.
            String detail= ResManager.loadKDString(offerLetterDetail + "\t\n" +msgTemplateDetail, "OfferAdviceInfoPlugin_9", "tsc-tso-formplugin", new Object[0]);
            this.getView().showConfirm(message, detail, MessageBoxOptions.OKCancel, ConfirmTypes.Delete,
                new ConfirmCallBackListener("verifyOfferLetter", this));
            return false;
        }
        return true;
    }

    private String verifyOfferLetterContent() {
        // Asks the plugin service which offer-letter fields are empty for this notice and offer.
        // The field labels, taken from the map's values in its iteration order, are joined with
        // "、". Example: values "A" and "B" give "A、", then "A、B", and the trailing separator is
        // deleted. An empty map gives "".
        IFormView noticePageView = this.getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
       Long offerId = (Long)this.getView().getFormShowParameter().getCustomParam("offerid");
       Map<String,String> emptyValueFieldMap = OfferAdviceInfoPluginService.getInstance().verifyOfferLetter(noticeDy, offerId);
        if (emptyValueFieldMap.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String value : emptyValueFieldMap.values()) {
                stringBuilder.append(value).append("、");
            }
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("、"));
            return stringBuilder.toString();
        }
        return "";
    }

    private void setMsgNoticeOperateOption(OperateOption operateOption) {
        // For each notice that is switched on, the ids of the base data in the "mkuser" and
        // "bccuser" rows are serialized to JSON under "candidatenoticecr"/"candidatenoticesr" or
        // "rcpersonopencr"/"rcpersonopensr". Example: mkuser rows pointing to ids 10 and 20 give a
        // JSON array of 10 and 20. An empty collection leaves its variable unset.
        IFormView noticePageView = this.getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
        if(noticeDy.getBoolean("candidatenoticeopen")){
            IFormView msgPageView = this.getFormView("cache_msg_tpl_page_id");
            DynamicObject msgDy = msgPageView.getModel().getDataEntity(true);
            DynamicObjectCollection mkUserCollection = msgDy.getDynamicObjectCollection("mkuser");
            if(!mkUserCollection.isEmpty()){
                List<Long> mkUsers = mkUserCollection.stream()
                        .map (dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toList());
                operateOption.setVariableValue("candidatenoticecr", SerializationUtils.toJsonString(mkUsers));

            }
            DynamicObjectCollection bccUserCollection = msgDy.getDynamicObjectCollection("bccuser");
            if(!bccUserCollection.isEmpty()){
                List<Long> bccUsers = bccUserCollection.stream()
                        .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toList());
                operateOption.setVariableValue("candidatenoticesr", SerializationUtils.toJsonString(bccUsers));
            }
        }

        // The reporting-contact message page is reached through its own cache key, which is
        // separate from the candidate message page.
        if(noticeDy.getBoolean("rcpersonopen")){
            IFormView contactPersonView = this.getFormView("CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
            DynamicObject contactPersonMsgDy = contactPersonView.getModel().getDataEntity(true);
            DynamicObjectCollection mkUserCollection = contactPersonMsgDy.getDynamicObjectCollection("mkuser");
            if(!mkUserCollection.isEmpty()){
                List<Long> mkUsers = mkUserCollection.stream()
                        .map (dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toList());
                operateOption.setVariableValue("rcpersonopencr", SerializationUtils.toJsonString(mkUsers));

            }
            DynamicObjectCollection bccUserCollection = contactPersonMsgDy.getDynamicObjectCollection("bccuser");
            if(!bccUserCollection.isEmpty()){
                List<Long> bccUsers = bccUserCollection.stream()
                        .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toList());
                operateOption.setVariableValue("rcpersonopensr", SerializationUtils.toJsonString(bccUsers));
            }
        }
    }

    private void tipNullEmail() {
        // Merges the missing-email lines from both message pages. It adds into the candidate list,
        // then shows a result form under a copy/blind-copy failure title when anything is left.
        // Both pages are read whether or not their notice is switched on.
        List<String> candidateMsgEmail = checkCandidateMsgEmail();
        List<String> rcPersonMsgEmail = checkRcPersonMsgEmail();
        candidateMsgEmail.addAll(rcPersonMsgEmail);
        if(!candidateMsgEmail.isEmpty()){
            String title = ResManager.loadKDString("抄送人/密送人邮件发送失败。","OfferAdviceInfoPlugin_4", "tsc-tso-formplugin", new Object[0]);
            FormShowParameter bosOperationResultParam =
                GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(title, candidateMsgEmail, false);
            getView().showForm(bosOperationResultParam);
        }
    }

    private List<String> checkRcPersonMsgEmail() {
        // Every mkuser or bccuser row on the reporting-contact message page whose base data has an
        // empty email gives one line: the person's name, a full-width colon, and a prompt to fill
        // in the email. Copy rows come before blind-copy rows.
        List<String> notEmailName = new ArrayList<>(8);
        IFormView msgPageView = this.getFormView("CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
        DynamicObject msgDy = msgPageView.getModel().getDataEntity(true);
        DynamicObjectCollection mkUserCollection = msgDy.getDynamicObjectCollection("mkuser");
        String messageSuffix = ResManager.loadKDString("请填写邮箱信息。", "OfferAdviceInfoPlugin_5", "tsc-tso-formplugin", new Object[0]);
        List<String> nameCrList = mkUserCollection.stream()
                .filter(dynamicObject -> StringUtils.isEmpty(dynamicObject.getDynamicObject("fbasedataid").getString("email")))
                .map(dynamicObject ->(dynamicObject.getDynamicObject("fbasedataid").getString("name") +"："+ messageSuffix))
                .collect(Collectors.toList());
        Optional.ofNullable(nameCrList).ifPresent(notEmailName::addAll);
        DynamicObjectCollection bccUserCollection = msgDy.getDynamicObjectCollection("bccuser");
        List<String> emailSrList = bccUserCollection.stream()
                .filter(dynamicObject -> StringUtils.isEmpty(dynamicObject.getDynamicObject("fbasedataid").getString("email")))
                .map(dynamicObject ->(dynamicObject.getDynamicObject("fbasedataid").getString("name") +"："+ messageSuffix))
                .collect(Collectors.toList());
        Optional.ofNullable(emailSrList).ifPresent(notEmailName::addAll);
        log.info("OfferAdviceInfoPlugin.checkRcPersonMsgEmail notEmailName : {}",notEmailName);
        return notEmailName;
    }

    private List<String> checkCandidateMsgEmail() {
        // Same scan as checkRcPersonMsgEmail, applied to the candidate message page under
        // "cache_msg_tpl_page_id".
        List<String> notEmailName = new ArrayList<>(8);
        IFormView msgPageView = this.getFormView("cache_msg_tpl_page_id");
        DynamicObject msgDy = msgPageView.getModel().getDataEntity(true);
        String messageSuffix = ResManager.loadKDString("请填写邮箱信息。", "OfferAdviceInfoPlugin_5", "tsc-tso-formplugin", new Object[0]);
        DynamicObjectCollection mkUserCollection = msgDy.getDynamicObjectCollection("mkuser");
        List<String> nameCrList = mkUserCollection.stream()
                .filter(dynamicObject -> StringUtils.isEmpty(dynamicObject.getDynamicObject("fbasedataid").getString("email")))
                .map(dynamicObject ->(dynamicObject.getDynamicObject("fbasedataid").getString("name") +"："+ messageSuffix))
                .collect(Collectors.toList());
        Optional.ofNullable(nameCrList).ifPresent(notEmailName::addAll);
        DynamicObjectCollection bccUserCollection = msgDy.getDynamicObjectCollection("bccuser");
        List<String> emailSrList = bccUserCollection.stream()
                .filter(dynamicObject -> StringUtils.isEmpty(dynamicObject.getDynamicObject("fbasedataid").getString("email")))
                .map(dynamicObject ->(dynamicObject.getDynamicObject("fbasedataid").getString("name") +"："+ messageSuffix))
                .collect(Collectors.toList());
        Optional.ofNullable(emailSrList).ifPresent(notEmailName::addAll);
        log.info("OfferAdviceInfoPlugin.checkCandidateMsgEmail notEmailName : {}",notEmailName);
        return notEmailName;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String headPageId = getPageCache().get("cache_offer_head_page");
        IFormView headPageView = OfferAdviceBizHelper.getFormViewByCacheKey(headPageId);
        headPageView.invokeOperation("updateview");
        getView().sendFormAction(headPageView);
        FormShowParameter showParameter = getView().getFormShowParameter();
        showParameter.setStatus(OperationStatus.VIEW);
        getPageCache().put("CLOSE_OFFER_NOTICE_VIEW_FLAG", "1");
        getView().updateView();
        getView().showSuccessNotification(OfferSendMultiLangConstants.sendOfferSuccess());
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        event.setCheckDataChange(false);
        String flag = getPageCache().get("CLOSE_OFFER_NOTICE_VIEW_FLAG");
        FormShowParameter showParameter = getView().getFormShowParameter();
        Long offerId = (Long)showParameter.getCustomParam("offerid");
        if ("1".equals(flag)) {
            OfferEditMutexHelper.releaseMutex(offerId);
            return;
        }
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        IFormView msgPageView = getFormView("cache_msg_tpl_page_id");
        // hasNoDataChange returns true when nothing changed, so that branch releases the lock and
        // closes. The other branch cancels this close and asks. A Yes sets the flag and closes
        // again, and that second pass then takes the flag branch.
        boolean noDataChange = hasNoDataChange(noticePageView, msgPageView);
        if (noDataChange) {
            OfferEditMutexHelper.releaseMutex(offerId);
        } else {
            event.setCancel(true);
            String message = ResManager.loadKDString("内容已变更，直接退出将丢失更改的内容，确认退出吗？", "OfferAdviceInfoPlugin_0",
                "tsc-tso-formplugin", new Object[0]);
            getView().showConfirm(message, MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("CLOSE_OFFER_NOTICE_VIEW_FLAG", this));
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        if (HRStringUtils.equals(callBackId, "CLOSE_OFFER_NOTICE_VIEW_FLAG")) {
            MessageBoxResult result = event.getResult();
            if (result == MessageBoxResult.Yes) {
                getPageCache().put("CLOSE_OFFER_NOTICE_VIEW_FLAG", "1");
                getView().close();
            }
        }
        if ("OFFER_CONFIRM_FLAG".equals(event.getCallBackId())) {
            MessageBoxResult result = event.getResult();
            OperateOption operateOption = OperateOption.create();
            // Re-running send with "agreeTab" set to "1" makes beforeDoOperation skip verifyCode
            // on that pass.
            if (result == MessageBoxResult.Yes) {
                operateOption.setVariableValue("agreeTab", "1");
                getView().invokeOperation("send",operateOption);
            } else {
                // Declining clears confirmSkip, so the next send runs the empty-variable checks
                // again.
                getPageCache().remove("confirmSkip");
                operateOption.removeVariable("agreeTab");
            }
        }

        if (HRStringUtils.equals(callBackId, "verifyOfferLetter")) {
            MessageBoxResult result = event.getResult();
            if (result == MessageBoxResult.Yes) {
                // The skip flag must be in the cache before send is re-invoked, because
                // beforeDoOperation reads it to bypass verifyContent. invokeHandle clears it
                // again.
                getPageCache().put("confirmSkip", "1");
                getView().invokeOperation("send");
            } else {
                getPageCache().remove("confirmSkip");
            }
        }

    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        OperationStatus status = showParameter.getStatus();
        // A form turned to view by a send still holds the lock taken in preOpenForm.
        if(!status.equals(OperationStatus.VIEW) || "1".equals(getPageCache().get("CLOSE_OFFER_NOTICE_VIEW_FLAG"))){
            Long offerId = (Long)showParameter.getCustomParam("offerid");
            OfferEditMutexHelper.releaseMutex(offerId);
        }
    }

    private Boolean judgePageFieldTip() {
        // Collects the message pages of the notices that are switched on and can be found, then
        // runs the send service's field validation on the notice data and on those pages. Returns
        // true only when the combined message list is empty.
        List<IFormView> msgViews = new ArrayList<>();
        IFormView noticePageView = this.getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
        IFormView msgPageView = null;
        if(noticePageView.getModel().getDataEntity().getBoolean("candidatenoticeopen")){
            msgPageView = this.getFormView("cache_msg_tpl_page_id");
            if(null != msgPageView){
                msgViews.add(msgPageView);
            }
        }
        IFormView contactPersonView = null;
        if(noticePageView.getModel().getDataEntity().getBoolean("rcpersonopen")){
            contactPersonView = this.getFormView("CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
            if(null != contactPersonView){
                msgViews.add(contactPersonView);
            }
        }
        OfferSendService offerSendService = new DefaultOfferSendServiceImpl();
        List<String> msgList = offerSendService.validateShowFormMessage(noticeDy);
        msgList = offerSendService.validateShowFormMessage(msgList,msgViews);
        // Messages are joined with "。" and null entries are skipped. A message that already ends
        // with "。" would double it, so "。。" is collapsed. Example: "A。" and "B" join to "A。。B" and
        // are shown as "A。B".
        String showFormMessage = Joiner.on("。").skipNulls().join(msgList);
        if(HRStringUtils.isNotEmpty(showFormMessage)){
            if(showFormMessage.contains("。。")){
                showFormMessage = showFormMessage.replace("。。","。");
            }
            getView().showTipNotification(showFormMessage);
        }
        return msgList.isEmpty();
    }

    private Pair<Set, String> verifyMessageTemplateContent() {
        // Returns an empty result when the candidate notice is off. Otherwise it checks the
        // candidate message page with SMS checks on, using the scene's field-label map.
        IFormView noticePageView = this.getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
        if(!noticePageView.getModel().getDataEntity().getBoolean("candidatenoticeopen")){
            return Pair.of(new HashSet<>(),"");
        }
        IFormView msgPageView = this.getFormView("cache_msg_tpl_page_id");
        Map<String, String> msgFieldMap = OfferAdviceBizHelper.getMsgFieldByScene();
        return verifyMessage(true, msgPageView, noticeDy, msgFieldMap);
    }

    private Pair<Set, String> verifyMessage(boolean isCheckSms , IFormView msgPageView
            , DynamicObject noticeDy, Map<String, String> msgFieldMap) {
        if(null == msgPageView){
            return Pair.of(new HashSet<>(),"");
        }
        Pair<Set, String> retPair = Pair.of(new HashSet<>(),"");
        String msgChannelList = msgPageView.getModel().getDataEntity().getString("msgchannellist");
        DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryMsgChannels(CfgMsgFormService.getChannelListId(msgChannelList));
        JSONObject pageJson = JSONObject.parseObject(msgPageView.getPageCache().get("CHANNEL_PAGE_JSON"));
        DynamicObjectCollection entryEntity = msgPageView.getModel().getDataEntity().getDynamicObjectCollection("msgtemplate.entryentity");
        String content = getView().getPageCache().get("content");
        for (DynamicObject channel : dynamicObjects) {
            IFormView tabView = msgPageView.getView(pageJson.getString(channel.getString("id")));
            // The tab's model cache is refreshed before its values are read, so the check sees
            // what the user has just typed.
            tabView.getModel().updateCache();
            String richText="";
            String smsContent = "";
            // When the tab has no "category" in its page cache, the text comes from the template
            // entry row with the same channel id. Missing email text falls back to the stored
            // email template, and missing SMS text falls back to the template's SMS field.
            // Otherwise the text comes from the tab's own edited fields.
            if(null == tabView.getPageCache().get("category")){
                for (DynamicObject entry: entryEntity) {
                    if(channel.getLong("id") == entry.getLong("channelid")){
                        richText = entry.getString("emailtempcontext");
                        smsContent = entry.getString("smstempcontext");
                        break;
                    }
                }
                if(HRStringUtils.isEmpty(richText) && "email".equals(channel.getString("category"))){
                    DynamicObject msgTemplate = msgPageView.getModel().getDataEntity().getDynamicObject("msgtemplate");
                    richText = CfgMsgTemplateHelper.queryMsgTemplateEmail(msgTemplate.getLong("id"));
                }
                if(HRStringUtils.isEmpty(smsContent) && "shortMsg".equals(channel.getString("category"))){
                    smsContent
                        = msgPageView.getModel().getDataEntity().getString("msgtemplate.smstemplate");
                }
            } else {
                if ("email".equals(channel.getString("category"))) {
                    richText = String.valueOf(tabView.getModel().getValue("richcontent_tag"));
                } else {
                    smsContent = null == tabView.getModel().getValue("smstemplate") ? null
                        : tabView.getModel().getValue("smstemplate").toString();
                }
            }
            // The text is appended to what is already cached under "content", so text gathers
            // across channels and across both messages of one check. verifyCode later searches
            // this text for the fixed-password placeholder.
            content = content + richText + smsContent;
            retPair.getLeft().addAll(emailContentVerify(noticeDy, richText, msgFieldMap));
            // The labels of every channel's email and SMS text are gathered in one set, and a
            // warning, once found, is kept. Example: the SMS text of one channel raises the
            // warning and the email text of a later one finds an empty contact: both are kept.
            if(isCheckSms){
                Pair<Set, String> smsPair = smsContentVerify(noticeDy, smsContent, msgFieldMap);
                retPair.getLeft().addAll(smsPair.getLeft());
                if(HRStringUtils.isNotEmpty(smsPair.getRight())){
                    retPair = Pair.of(retPair.getLeft(), smsPair.getRight());
                }
            }
        }
        getView().getPageCache().put("content",content);
        return retPair;
    }

    private Pair<Set, String> verifyRcPersonOpenMessageTemplateContent() {
        // Same as verifyMessageTemplateContent, but for the reporting-contact notice, with its own
        // field map and with SMS checks off. So this message never raises the fixed-password
        // warning.
        IFormView noticePageView = this.getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
        if(!noticePageView.getModel().getDataEntity().getBoolean("rcpersonopen")){
            return Pair.of(new HashSet<>(),"");
        }
        IFormView rcPersonMsgPageView = this.getFormView("CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
        Map<String, String> msgFieldMap = OfferAdviceBizHelper.getReportPersonMsgFieldByScene();
        return verifyMessage(false,rcPersonMsgPageView, noticeDy, msgFieldMap);
    }

    private Set emailContentVerify(DynamicObject noticeDy, String richText, Map<String, String> msgFieldMap) {
        // For email text only: when the text uses the placeholder for contact, contact phone,
        // report address or contact email and that notice value is empty, the label for that field
        // is added. Example: the text uses the label mapped to "contactphone" while the notice
        // phone is blank, so the set holds that label. "placework" and "verifycode" are not
        // checked here.
        log.info("OfferAdviceInfoPlugin.emailContentVerify.msgFieldMap -> {}", JSONObject.toJSONString(msgFieldMap));
        Set<String> msgSet = new HashSet<>(8);
        if(HRStringUtils.isNotEmpty(richText)){
            List<String> validatorFields = getValidatorFields(richText, msgFieldMap);
            log.info("OfferAdviceInfoPlugin.emailContentVerify.validatorFields -> {}", JSONObject.toJSONString(validatorFields));
            DynamicObject contact = noticeDy.getDynamicObject("contact");
            if(validatorFields.contains("contact") && Objects.isNull(contact)){
                msgSet.add(msgFieldMap.get("contact"));
            }
            String contactPhone = noticeDy.getString("contactphone");
            if(validatorFields.contains("contactphone") && HRStringUtils.isEmpty(contactPhone)){
                msgSet.add(msgFieldMap.get("contactphone"));
            }
            String reportAddress = noticeDy.getString("reportaddress");
            if(validatorFields.contains("reportaddress") && HRStringUtils.isEmpty(reportAddress)){
                msgSet.add(msgFieldMap.get("reportaddress"));
            }
            String contactemail = noticeDy.getString("contactemail");
            if(validatorFields.contains("contactemail") && HRStringUtils.isEmpty(contactemail)){
                msgSet.add(msgFieldMap.get("contactemail"));
            }
        }
        return msgSet;
    }

    private Pair<Set, String> smsContentVerify(DynamicObject noticeDy, String smsContent, Map<String, String> msgFieldMap) {
        // Empty SMS text gives an empty result. Otherwise only the contact and report address
        // placeholders are checked for empty values.
        Set<String> msgSet = new HashSet<>(8);
        if(HRStringUtils.isEmpty(smsContent)){
            return Pair.of(msgSet,"");
        }
        int loginType = noticeDy.getInt("logintype");
        boolean isepannex = noticeDy.getBoolean("isepannex");
        List<String> validatorFields = getValidatorFields(smsContent , msgFieldMap);
        boolean candidateNoticeOpen = noticeDy.getBoolean("candidatenoticeopen");
        // Hard error: login type 2, candidate notice on, attachment not encrypted, and the SMS
        // uses the verify-code placeholder. The warning text in the right side makes verifyContent
        // stop the send with no confirm dialog.
        if(loginType  == 2 && candidateNoticeOpen && !isepannex && validatorFields.contains("verifycode")){
            return Pair.of(msgSet, getWarningTips("1"));
        }

        DynamicObject contact = noticeDy.getDynamicObject("contact");
        if(validatorFields.contains("contact") && Objects.isNull(contact)){
            msgSet.add(msgFieldMap.get("contact"));
        }
        String reportAddress = noticeDy.getString("reportaddress");
        if(validatorFields.contains("reportaddress") && HRStringUtils.isEmpty(reportAddress)){
            msgSet.add(msgFieldMap.get("reportaddress"));
        }
        return Pair.of(msgSet,"");
    }

    private String getWarningTips(String type) {
        // Only type "1" has a message. Any other type returns null, which callers treat as empty.
        if(HRStringUtils.equals(type, "1")){
            return ResManager.loadKDString("请删除变量“固定密码”。原因：登录方式为短信验证码且Offer Letter附件未加密。", "OfferAdviceInfoPlugin_3" , "tsc-tso-formplugin", new Object[0]);
        }
        return null;
    }

    private List<String> getValidatorFields(String content,  Map<String, String> msgFieldMap) {
        // Maps placeholders found in the text back to field keys. Each placeholder is compared
        // with the map's values, which are labels, and the first matching key that is also in the
        // static set is kept. Example: a map of "contactphone" to X and placeholders X and Y give
        // just "contactphone". A repeated placeholder gives a repeated key, which does not matter
        // to the contains checks.
        List<String> templateFields = OfferFieldsHelper.getTemplateFields(content);
        List<String> validatorFields = new ArrayList<>(templateFields.size());
        for (String text : templateFields) {
            for (Map.Entry<String, String> msgField : msgFieldMap.entrySet()) {
                if (HRStringUtils.equals(msgField.getValue(), text)) {
                    if (validatorFieldKeys.contains(msgField.getKey())) {
                        validatorFields.add(msgField.getKey());
                        break;
                    }
                }
            }
        }
        return validatorFields;
    }

    private IFormView getFormView(String pageKey) {
        // Looks up the page id stored under the given cache key and resolves it to the live child
        // view.
        String msgPageId = this.getView().getPageCache().get(pageKey);
        return OfferAdviceBizHelper.getFormViewByCacheKey(msgPageId);
    }

    private OperateOption getOperateOption() {
        // Starts a new option holding the cached template content and the offer id as a string. A
        // missing offer id becomes the text "null" through String.valueOf.
        OperateOption operateOption = OperateOption.create();
        String template = this.getView().getPageCache().get("cache_template_content");
        operateOption.setVariableValue("templatecontent_tag", template);
        Long offerId = (Long)this.getView().getFormShowParameter().getCustomParam("offerid");
        operateOption.setVariableValue("offerid", String.valueOf(offerId));
        return operateOption;
    }

    // Returns true when none of the given views has unsaved changes, or when a view is no longer available.
    private boolean hasNoDataChange(IFormView... formView) {
        try {
            // Keeps only the views whose model reports changes. A null view or a closed page
            // throws here and ends up in the catch.
            Set<IFormView> views = Arrays.stream(formView).filter(ifv -> ifv.getModel().getDataChanged()).collect(Collectors.toSet());
            return views.isEmpty();
        } catch (Exception e) {
            log.error("view had closed", e);
            return true;
        }
    }
}
