/*
 * Builds two message-sending panels for an offer notice, one for the candidate and one for contact
 * persons, each an embedded "tsrsc_cfgmsgintegrate" form. After data binding it loads the offer
 * from the "offerid" show parameter and then the letter the offer links to. Each loader fills a
 * parameter map from the offer template, the letter, this form's own data entity and the offer,
 * shows the sub-form in its flex container, and stores the new page id in the parent view's page
 * cache. For offers whose salary type is not "1", the candidate loader also caches the currency of
 * each salary item.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.advice.OfferTemplate;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tspr.business.domain.rpc.IHsbsRpcService;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm.CfgMsgFieldSchemeService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TerracePhoneFormChangeUtil;

public class OfferAdviceLoadMsgPlugin extends HRDynamicFormBasePlugin {

    private static final Log log = LogFactory.getLog(OfferAdviceInfoPlugin.class);

    /**
     * Sent as msgSceneType to both sub-forms.
     */
    private static final String PUSH_OFFER_NOTICE_SCENE_ID = "1080";

    /**
     * 消息接收类型: 联系人
     */
    private static final String MSG_CONTACT_PERSON_RECEIVER_TYPE = "1011";

    @Override
    public void loadData(LoadDataEventArgs e) {
        super.loadData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter parameter = getView().getFormShowParameter();

        // The parameter must hold a Long. The offer and its "offerletter" reference are used
        // directly, so both must exist.
        Long offerId = (Long) parameter.getCustomParam("offerid");

        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);

        //获取关联的letter信息
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(offer.getDynamicObject("offerletter").getLong("id"));

        // 加载候选人消息页面
        loadMsgPage(offer, letter);
        // 加载联系人消息页面
        loadContactPersonMsgPage(offer, letter);
    }

    private void loadContactPersonMsgPage(DynamicObject offer, DynamicObject letter) {
        //消息接收类型:1011 -> 联系人
        final Map<String, Object> customParam = OfferTemplate.assembleSendMessageTemplate(offer);
        customParam.put("offerid", offer.getLong("id"));
        customParam.put("msgReceiverType", MSG_CONTACT_PERSON_RECEIVER_TYPE);
        // Each recipient list holds the "fbasedataid.id" of every entry in the letter's
        // multi-value fields; these become "mkuser" and "bccuser".
        addOfferLetterInfo(customParam,letter
                ,letter.getDynamicObjectCollection("rcpersonopencr").stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList())
                ,letter.getDynamicObjectCollection("rcpersonopensr").stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList()));
        addOfferInfo(customParam, offer);
        // This runs after addOfferLetterInfo, so its values for lastreplytime, reportaddress,
        // contact, contactphone, verifycode and contactemail, all read from this form's data
        // entity, replace the ones set from the letter.
        this.handleCustomParam(customParam);
        customParam.put("msgSceneType", PUSH_OFFER_NOTICE_SCENE_ID);
        final FormShowParameter parameterForm = OfferAdviceBizHelper.getInContainerForm(
                "tsrsc_cfgmsgintegrate", "rcpersonopenflex", customParam);
        // The sub-form opens with the same status as this form.
        parameterForm.setStatus(this.getView().getFormShowParameter().getStatus());
        parameterForm.setSendToClient(true);
        this.getView().showForm(parameterForm);
        IPageCache cache = this.getView().getParentView().getPageCache();
        // Contact and candidate pages use separate cache keys, so the parent view can reach each
        // embedded page by its own id.
        OfferAdviceBizHelper.putParentCache(cache, "CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID", parameterForm.getPageId());
    }

    private void loadMsgPage(DynamicObject offer, DynamicObject letter) {
        //消息接收类型 -> 候选人
        final Map<String, Object> customParam = OfferTemplate.assembleSendMessageTemplate(offer);
        customParam.put("offerid", offer.getLong("id"));
        customParam.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
        String sendType = OfferParamConfigService.getInstance().getOfferLetterSendType();
        customParam.put("sendtype", sendType);
        //如果是附件,需要传入附件ID
        if(HRStringUtils.equals("2",sendType)){
            // The letter id is passed as a string.
            customParam.put("offerattachobjid",letter.getString("id"));
        }
        customParam.put("msgSceneType", PUSH_OFFER_NOTICE_SCENE_ID);

        this.addOfferLetterInfo(customParam,letter
            ,letter.getDynamicObjectCollection("candidatenoticecr").stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList())
                ,letter.getDynamicObjectCollection("candidatenoticesr").stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList()));

        this.addOfferInfo(customParam, offer);
        // As in the contact loader, this overwrites the letter-derived keys with this form's own
        // values.
        this.handleCustomParam(customParam);
        // 缓存薪酬项币别
        this.offerLetterHandle(offer);
        //展开子容器
        Container control = this.getView().getControl("advconap");
        control.setCollapse(false);
        final FormShowParameter parameterForm = OfferAdviceBizHelper.getInContainerForm(
                "tsrsc_cfgmsgintegrate", "candidatenoticeflex", customParam);
        parameterForm.setStatus(this.getView().getFormShowParameter().getStatus());
        parameterForm.setSendToClient(true);
        this.getView().showForm(parameterForm);
        IPageCache cache = this.getView().getParentView().getPageCache();
        // The candidate page id goes under a different key from the contact page id.
        OfferAdviceBizHelper.putParentCache(cache, "cache_msg_tpl_page_id", parameterForm.getPageId());

    }

    /**
     * desc：customParam通用处理
     */
    private void handleCustomParam(Map<String, Object> customParam) {
        // Reads this form's model, not the letter, so edits made on this form win over stored
        // letter data.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Date lastReplyTime = dataEntity.getDate("lastreplytime");
        String formatDate = "";
        // A null date becomes an empty string, so the key is always present.
        if (Objects.nonNull(lastReplyTime)) {
            formatDate = HRInteDateTimeUtil.formatDate("tso_offerletter", "lastreplytime", lastReplyTime);
        }
        customParam.put("lastreplytime", formatDate);
        // Put as is and may be null, unlike addOfferLetterInfo, which maps a null phone to "".
        customParam.put("contactphone", dataEntity.get("contactphone"));
        DynamicObject contact = dataEntity.getDynamicObject("contact");
        // A missing contact or address reference becomes "", never null.
        String contactName = Optional.ofNullable(contact).map(dy -> dy.getString("name")).orElse("");
        customParam.put("contact", contactName);
        customParam.put("verifycode", dataEntity.getString("verifycode"));
        DynamicObject address = dataEntity.getDynamicObject("reportaddress");
        String addressName = Optional.ofNullable(address).map(dy -> dy.getString("name")).orElse("");
        customParam.put("reportaddress", addressName);
        customParam.put("contactemail", dataEntity.getString("contactemail"));
    }

    /**
     * desc: offer信息添加
     */
    private void addOfferInfo(Map<String, Object> customParam, DynamicObject offer) {
        DynamicObject applicant = offer.getDynamicObject("applicant");
        // Both keys are always set, empty when the offer has no applicant.
        if (HRObjectUtils.isEmpty(applicant)) {
            customParam.put("offercontact", "");
            customParam.put("offercontactphone", "");
        } else {
            customParam.put("offercontact", applicant.getString("name"));
            // The applicant's phone passes through the platform phone-format helper before it is
            // sent.
            customParam.put("offercontactphone", TerracePhoneFormChangeUtil.getFormChangePhone(applicant.getString("phone")));
        }
        // Always the current time, formatted using the "sendtime" field of "tso_offerletter".
        customParam.put("sendofferdate", HRInteDateTimeUtil.formatDate("tso_offerletter", "sendtime", new Date()));
        //推算入职时间
        Date pemploymenttime = offer.getDate("pemploymenttime");
        if (pemploymenttime != null) {
            // The key is left out when the date is null. The format comes from the offer's own
            // entity type name.
            customParam.put("pemploymenttime", HRInteDateTimeUtil.formatDate(offer.getDataEntityType().getName(), "pemploymenttime", pemploymenttime));
        }
    }

    /**
     * desc: offerletter 信息添加 lastreplytime、mkuser、letterstatus、bccuser、validtime
     */
    private void addOfferLetterInfo(Map<String, Object> customParam, DynamicObject letter
            ,  List<Long> crCollection,List<Long> srCollection) {
        //lastreplytime
        Date date = letter.getDate("lastreplytime");
        customParam.put("lastreplytime", date == null? "": HRInteDateTimeUtil.formatDate("tso_offerletter", "lastreplytime", date));
        //reportaddress
        DynamicObject reportAddress = letter.getDynamicObject("reportaddress");
        customParam.put("reportaddress", reportAddress == null? "": reportAddress.getString("name"));
        //contact contactphone verifycode contactemail
        {
            // Contact details come from this form's model, while the date and address above come
            // from the letter.
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObject contact = dataEntity.getDynamicObject("contact");
            customParam.put("contact", contact == null ? "" : contact.getString("name"));
            String contactPhone = dataEntity.getString("contactphone");
            customParam.put("contactphone", contactPhone == null ? "" : contactPhone);
            customParam.put("verifycode", dataEntity.getString("verifycode"));
            customParam.put("contactemail", dataEntity.getString("contactemail"));
        }
        // mkuser bccuser
        customParam.put("mkuser", crCollection);
        customParam.put("bccuser", srCollection);
        // letterstatus
        customParam.put("letterstatus", OfferLetterStatus.PRE_SEND.getCode().longValue() == letter.getDynamicObject("letterstatus").getLong("id"));
        // validtime
        {
            Date validTime = letter.getDate("validtime");
            // Without a stored valid time, a default is built by passing the configured integer to
            // DateUtils.afterNowDateTime, which counts forward from now.
            if (validTime == null) {
                int validTimeConfig = OfferParamConfigService.getInstance().getValidTimeConfig();
                customParam.put("validtime", HRInteDateTimeUtil.formatDate("tso_offerletter", "validtime", DateUtils.afterNowDateTime(validTimeConfig)));
            } else {
                customParam.put("validtime", HRInteDateTimeUtil.formatDate("tso_offerletter", "validtime", validTime));
            }
        }
    }

    /**
     *  desc: 查询 offer 的薪酬项,并将各薪酬项的币别放入缓存中
     */
    private void offerLetterHandle(DynamicObject offer) {
        String salaryType = offer.getString("salarytype");
        // Only "1" skips the query; any other value, including null, goes on to fetch salary
        // amounts.
        if("1".equals(salaryType)){
            return;
        }
        final IAppCache iAppCache = AppCache.get("tsrbd_offertempreview");
        IHsbsRpcService service = new HsbsRpcServiceImpl();
        QuerySalaryAmountReqDTO dto = new QuerySalaryAmountReqDTO();
        dto.setOfferCode(offer.getString("number"));
        dto.setOfferId(offer.getLong("id"));
        dto.setFormId("tso_somk_offerbaseinfo");
        // Asks only for the salary item ids that the message field scheme lists under "salary".
        dto.setSalaryIdList(CfgMsgFieldSchemeService.getInstance().getMsgTempFields("salary"));
        CommonRespDTO<List<QuerySalaryAmountRespVal>> respDTO = service.querySalaryAmount(dto);
        log.info("OfferAdvicePlugin.offerLetterHandle.result");
        List<QuerySalaryAmountRespVal> resultValList = respDTO.getResult();
        // Each result is keyed by its salary standard item id as a string, so a repeated id
        // overwrites the earlier currency. The response result must not be null.
        resultValList.forEach(
                val -> iAppCache.put(String.valueOf(val.getSalaryStdItemId()),val.getCurrency())
        );
    }
}
