/*
 * Plays the offer-advice example, which fills the notice fields and sends the offer, and checks
 * the send path from template checks to stored changes. The send goes through a donothing
 * operation whose option carries the offer id, send type and chosen recipients. The form then
 * turns to VIEW and the modify lock on offer 10 is released. The log after store changes: lists
 * the writes, so a failed send leaves that part empty. Tests edit templates, channels, parameters
 * or the step list to reach the confirmation, warning and refusal branches.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenario;
import kd.bos.servicehelper.MutexServiceHelper;

class OfferAdviceInfoPluginTest {

    /**
     * Entity whose modify lock on id 10 the tests check.
     */
    private static final String OFFER = "tso_somk_offerbase";

    @Test
    void filledNoticeIsSentThroughTheNoticePageAndTheFormTurnsToView() throws Exception {
        String out = Scenario.play(Scenario.example("offer-advice-send.json"));
        // Every template variable is filled, so the empty-variable confirmation never shows.
        assertFalse(out.contains("confirm [verifyOfferLetter]"));
        assertTrue(out.contains("operation donothing option {templatecontent_tag=null, offerid=10, operateName=send,"
                + " sendtype=1, candidatenoticecr=[8], rcpersonopencr=[9]"));
        // A recipient without an email is reported in errorMsgs, yet the send still succeeds.
        assertTrue(out.contains("errorMsgs=[Zhao Min：请填写邮箱信息。]"));
        assertTrue(out.contains("view updated status=VIEW"));
        assertTrue(out.contains("success: Offer发送成功。"));
        assertNull(MutexServiceHelper.holder(OFFER, 10L, "modify"));
        String changes = out.substring(out.indexOf("store changes:"));
        // Letter 20 is updated with status 1030020 and report address 40; letter 21 is left
        // unchanged.
        assertTrue(changes.contains("\"letterstatus\":1030020,\"id\":20,\"reportaddress\":40,\"lastreplytime\":"));
        assertTrue(changes.contains("\"validtime\":"));
        assertTrue(changes.contains("\"sendlettercontent_tag\":\"<p>Dear Li Lei, join us on 2031-08-01 at Tower A;"));
        assertFalse(changes.contains("tso_offerletter {\"id\":21"));
        // One message record per template, both on channel 101: template 50 to the candidate for
        // user 8, template 51 to the contact for user 9.
        assertTrue(changes.contains("inserted tsrbd_msgrecord {\"template\":50,\"channel\":101,\"receiver\":\"Li Lei\","
                + "\"content\":\"<p>Your offer is ready. Password . Ask Wang Fang (13800000000).</p>\",\"mkuser\":[8]"));
        assertTrue(changes.contains("inserted tsrbd_msgrecord {\"template\":51,\"channel\":101,\"receiver\":\"Wang Fang\","
                + "\"content\":\"<p>Wang Fang, a candidate reports at Tower A.</p>\",\"mkuser\":[9]"));
    }

    @Test
    void theSentMessageTakesTheOfferValuesThatTheSendCheckSaw() throws Exception {
        JSONObject scenario = Scenario.example("offer-advice-send.json");
        JSONObject data = scenario.getJSONObject("data");
        // Moving the workplace to Tower B and using it in the candidate template shows that the
        // message takes the same offer values the send check read.
        data.getJSONArray(OFFER).getJSONObject(0).put("placework", JSON.parseObject("{\"id\": 90, \"name\": \"Tower B\"}"));
        data.getJSONArray("tsrbd_msgtemplate").getJSONObject(0).getJSONArray("entryentity").getJSONObject(0)
                .put("emailtempcontext", "<p>Password {固定密码}. Work at {工作地点}.</p>");
        String out = Scenario.play(scenario);
        assertFalse(out.contains("confirm [verifyOfferLetter]"), out);
        assertTrue(out.contains("\"receiver\":\"Li Lei\",\"content\":\"<p>Password . Work at Tower B.</p>\""), out);
    }

    @Test
    void aFailedSendShowsItsMessageAndChangesNothing() throws Exception {
        JSONObject scenario = Scenario.example("offer-advice-send.json");
        // Pointing the second template at channel 102, which the error reports as missing, cancels
        // the send.
        scenario.getJSONObject("data").getJSONArray("tsrbd_msgtemplate").getJSONObject(1)
                .getJSONArray("entryentity").getJSONObject(0).put("channelid", 102);
        String out = Scenario.play(scenario);
        assertTrue(out.contains("[tso_somk_offeradvice] error: 消息渠道102不存在，消息发送失败。"));
        assertTrue(out.contains("operation send: cancelled"));
        // Nothing follows the store changes: header, so no write happened.
        assertEquals("store changes:", out.substring(out.indexOf("store changes:")).trim());
    }

    @Test
    void emptyTemplateVariablesAreRefusedUntilTheUserConfirms() throws Exception {
        JSONObject scenario = Scenario.example("offer-advice-send.json");
        // Removing the employment date and the contact phone step leaves one empty variable per
        // template, listed per template in the refusal text.
        scenario.getJSONObject("data").getJSONArray(OFFER).getJSONObject(0).remove("pemploymenttime");
        JSONArray steps = scenario.getJSONArray("steps");
        steps.removeIf(step -> "contactphone".equals(((JSONObject) step).getString("set")));
        // The Yes answer is placed before the final step, so the first send is refused and the one
        // after the answer goes through donothing.
        steps.add(steps.size() - 1, JSON.parseObject("{\"confirm\": \"verifyOfferLetter\", \"result\": \"Yes\"}"));
        String out = Scenario.play(scenario);
        String refused = out.substring(0, out.indexOf("answered Yes"));
        assertTrue(refused.contains("Offer Letter模板：预计入职日期\t\n消息通知模板：联系人电话"));
        assertTrue(refused.contains("operation send: cancelled"));
        assertFalse(refused.contains("operation donothing"));
        assertTrue(out.substring(out.indexOf("answered Yes")).contains("operation send (donothing): success"));
    }

    @Test
    void theFixedPasswordWarningOfAnSmsChannelIsKeptOverALaterEmailChannel() throws Exception {
        JSONObject scenario = Scenario.example("offer-advice-send.json");
        JSONObject data = scenario.getJSONObject("data");
        // An SMS entry on channel 102 precedes an email entry on 101 in the first template, with
        // login type 2. The password warning raised for the SMS entry must still stand after the
        // email entry is checked, and it stops the send before the variable confirmation.
        data.getJSONArray("tsrbd_msgchannel").add(JSON.parseObject("{\"id\": 102, \"name\": \"SMS\", \"category\": \"shortMsg\"}"));
        data.getJSONArray("tsrbd_msgtemplate").getJSONObject(0).put("entryentity", JSON.parseArray("[{\"channelid\": 102,"
                + " \"smstempcontext\": \"Password {固定密码}\"}, {\"channelid\": 101, \"emailtempcontext\": \"<p>Call {联系人电话}.</p>\"}]"));
        JSONArray steps = scenario.getJSONArray("steps");
        steps.removeIf(step -> "contactphone".equals(((JSONObject) step).getString("set")));
        steps.add(1, JSON.parseObject("{\"set\": \"logintype\", \"value\": 2}"));
        String out = Scenario.play(scenario);
        assertTrue(out.contains("tip: 请删除变量“固定密码”。原因：登录方式为短信验证码且Offer Letter附件未加密。"), out);
        assertFalse(out.contains("confirm [verifyOfferLetter]"), out);
    }

    @Test
    void theFixedPasswordCheckReadsTheTextOfThisSendOnly() throws Exception {
        JSONObject scenario = Scenario.example("offer-advice-send.json");
        JSONObject data = scenario.getJSONObject("data");
        // With the offer parameter at 2, the password variable sits only in the second template.
        data.getJSONArray("tso_offerparam").getJSONObject(0).put("value", "2");
        JSONArray templates = data.getJSONArray("tsrbd_msgtemplate");
        templates.getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).put("emailtempcontext", "<p>Ask {联系人}.</p>");
        templates.getJSONObject(1).getJSONArray("entryentity").getJSONObject(0).put("emailtempcontext", "<p>Password {固定密码}.</p>");
        JSONArray steps = scenario.getJSONArray("steps");
        // A past reply date makes the first send stop with the date tip.
        steps.add(3, JSON.parseObject("{\"set\": \"lastreplytime\", \"value\": \"2020-01-01\"}"));
        // The notice page then switches off the contact's notice and sets a future date, so the
        // second send includes no template with the password. The confirmation that the password
        // is missing shows that only this send's texts were read, and no donothing operation runs.
        steps.addAll(steps.size() - 1, JSON.parseArray("[{\"page\": \"tso_somk_offernotice\"}, {\"set\": \"rcpersonopen\", \"value\": false},"
                + " {\"set\": \"lastreplytime\", \"value\": \"2031-07-20\"}, {\"page\": \"tso_somk_offeradvice\"}, {\"op\": \"send\"}]"));
        String out = Scenario.play(scenario);
        assertTrue(out.contains("tip: 当前日期已超过Offer最晚回复日期"), out);
        assertTrue(out.contains("confirm [OFFER_CONFIRM_FLAG] OKCancel: 消息通知中未包含“固定密码”"), out);
        assertFalse(out.contains("operation donothing"), out);
    }

    @Test
    void anOfferLockedByAnotherUserIsNotOpened() throws Exception {
        // lockedBy gives the modify lock on offer 10 to user 2, so opening is cancelled with a
        // message naming user 2 and the notice page is never shown.
        String out = Scenario.play(Scenario.lockedBy(Scenario.example("offer-advice-send.json"), OFFER, 10L, 2L));
        assertTrue(out.contains("open cancelled: 该Offer正在被其他用户（2）编辑"));
        assertFalse(out.contains("show form tso_somk_offernotice"));
    }

    @Test
    void closingAfterEditsAsksAndReleasesTheLockOnYes() throws Exception {
        JSONObject scenario = Scenario.example("offer-advice-send.json");
        JSONArray steps = scenario.getJSONArray("steps");
        // Without the send, the edits stay unsaved: closing asks first and is cancelled, and the
        // form closes only after Yes, which also releases the lock.
        steps.removeIf(step -> "send".equals(((JSONObject) step).getString("op")));
        steps.add(JSON.parseObject("{\"confirm\": \"CLOSE_OFFER_NOTICE_VIEW_FLAG\", \"result\": \"Yes\"}"));
        String out = Scenario.play(scenario);
        assertTrue(out.contains("confirm [CLOSE_OFFER_NOTICE_VIEW_FLAG] OKCancel: 内容已变更"));
        assertTrue(out.indexOf("[tso_somk_offeradvice] closed") > out.indexOf("close cancelled"));
        assertNull(MutexServiceHelper.holder(OFFER, 10L, "modify"));
    }
}
