package kd.tsc.tso.business.domain.offer.service.advice;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * Offer 通知发送: the operation plug-in of the notice page's "donothing" operation. From the option that
 * OfferAdviceInfoPlugin builds and the notice data, it marks the offer's letter sent and hands the candidate's and
 * the contact's notices that are switched on to their message templates.
 */
public class OfferSendOp extends AbstractOperationServicePlugIn {

    /** 消息场景: Offer通知; 消息接收类型: 联系人 */
    private static final String SCENE = "1080";
    private static final String CONTACT_RECEIVER_TYPE = "1011";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject notice = e.getDataEntities()[0];
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(Long.valueOf(getOption().getVariableValue("offerid")));
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(offer.getLong("offerletter.id"));
        letter.set("letterstatus_id", OfferLetterStatus.SENT.getCode());
        letter.set("sendtime", HRDateTimeUtils.getNowDateTime());
        // the valid time the messages show: the letter's own, else the configured days from now
        if (letter.getDate("validtime") == null) {
            letter.set("validtime", DateUtils.afterNowDateTime(OfferParamConfigService.getInstance().getValidTimeConfig()));
        }
        letter.set("lastreplytime", notice.getDate("lastreplytime"));
        letter.set("reportaddress", notice.getDynamicObject("reportaddress"));
        // the sent letter: the notice's letter template filled from the offer, its letter and the notice
        HRDynamicObjectUtils.copy(letter, offer);
        HRDynamicObjectUtils.copy(notice, offer);
        letter.set("sendlettercontent_tag", OfferAttachmentService.getInstance().generateLetterContent(Boolean.TRUE, offer));
        OfferLetterServiceHelper.getInstance().updateOne(letter);

        Map<String, String> fields = OfferFieldsHelper.getOfferTemplateMap(Lists.newArrayList(offer, notice));
        fields.putIfAbsent("verifycode", getOption().getVariableValue("verifycode"));
        if (notice.getBoolean("candidatenoticeopen")) {
            send(String.valueOf(CfgMsgRecvType.CANDIDATE.getBaseDataId()), offer.getString("candidatename"),
                OfferAdviceBizHelper.getMsgFieldByScene(), fields, "candidatenotice");
        }
        if (notice.getBoolean("rcpersonopen")) {
            send(CONTACT_RECEIVER_TYPE, notice.getString("contact.name"),
                OfferAdviceBizHelper.getReportPersonMsgFieldByScene(), fields, "rcpersonopen");
        }
    }

    /** The message variables are the labels of the receiver's fields; copy and blind-copy users come in the option. */
    private void send(String receiverType, String receiver, Map<String, String> labels, Map<String, String> fields,
            String recipients) {
        Map<String, String> values = new HashMap<>(labels.size());
        labels.forEach((key, label) -> values.put(label, Objects.toString(fields.get(key), "")));
        CfgMsgTemplateHelper.sendMsg(SCENE, receiverType, receiver, values,
            JSON.parseArray(getOption().getVariableValue(recipients + "cr"), Long.class),
            JSON.parseArray(getOption().getVariableValue(recipients + "sr"), Long.class));
    }
}
