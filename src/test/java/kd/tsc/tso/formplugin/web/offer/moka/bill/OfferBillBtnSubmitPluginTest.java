/*
 * Plays the offer-bill-submit example with one part of its data or steps altered per case, and
 * checks the printed output of a submit on the tso_somk_offerapproveinfo bill. On the happy path
 * approve_submit must run, the bill must get billstatus B and its offer status 1010020. Each other
 * case changes or removes a single field, table or step. It then expects either a refusal with no
 * approve_submit, or a confirm before the offer moves. Cases mutate one JSONObject between plays,
 * so the order of edits inside a test matters.
 */
package kd.tsc.tso.formplugin.web.offer.moka.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Scenario;
import kd.bos.servicehelper.AttachmentServiceHelper;

class OfferBillBtnSubmitPluginTest {

    private static final String BILL = "tso_somk_offerapproveinfo";

    @Test
    void submittingTheBillRunsApproveSubmitAndPutsTheOfferInApproval() throws Exception {
        String out = Scenario.play(Scenario.example("offer-bill-submit.json"));
        assertTrue(out.contains("[" + BILL + "] operation approve_submit (donothing): success"), out);
        assertTrue(out.contains("success: 提交成功。"), out);
        // The [^\n]* keeps "billstatus":"B" on the same printed line as the bill's change record,
        // so a field printed on another row's line cannot satisfy the match. (?s) lets the outer
        // .* cross lines.
        assertTrue(out.matches("(?s).*changed  " + BILL + " \\{[^\n]*\"billstatus\":\"B\".*"), out);
        assertTrue(out.matches("(?s).*changed  tso_somk_offerbase \\{[^\n]*\"status\":1010020.*"), out);
        // Reads the attachments the run left for pk 10 of tso_social_offerbase in panel
        // attachmentpanelap. get(0) throws if that list is empty, which fails the test.
        assertEquals("contract.pdf", AttachmentServiceHelper.getAttachments("tso_social_offerbase", 10L, "attachmentpanelap")
            .get(0).getString("name"));
    }

    @Test
    void aBillWhoseOfferOfSalaryType2HasSalaryLinesIsSubmittedAndOneWithoutIsRefused() throws Exception {
        JSONObject scenario = Scenario.example("offer-bill-submit.json");
        JSONObject data = scenario.getJSONObject("data");
        // With salarytype "2" and no tso_offersalary rows in the example, the first play must stop
        // at the salary prompt.
        data.getJSONArray("tso_somk_offerbase").getJSONObject(0).put("salarytype", "2");
        data.put("perm", JSON.parseArray("[{\"user\": 1, \"superuser\": true}]"));
        String out = Scenario.play(scenario);
        assertTrue(out.contains("请填写薪酬信息。"), out);
        assertFalse(out.contains("approve_submit"), out);

        // data is the same object held inside scenario. The second play therefore sees this salary
        // row, linked to offer 10, together with the salarytype and perm edits above.
        data.put("tso_offersalary", JSON.parseArray("[{\"id\": 81, \"offer\": {\"id\": 10}, \"amount\": 8000}]"));
        out = Scenario.play(scenario);
        assertFalse(out.contains("请填写薪酬信息。"), out);
        assertTrue(out.contains("[" + BILL + "] operation approve_submit (donothing): success"), out);
    }

    @Test
    void withoutApprovalTheUserConfirmsBeforeTheOfferIsPassed() throws Exception {
        JSONObject scenario = Scenario.example("offer-bill-submit.json");
        scenario.getJSONObject("data").remove("tso_offerparam");
        // The appended step answers Yes to the billSubmitConfirmCallBack confirm once the submit
        // has asked it.
        scenario.getJSONArray("steps").add(JSON.parseObject("{\"confirm\": \"billSubmitConfirmCallBack\", \"result\": \"Yes\"}"));
        String out = Scenario.play(scenario);
        // Cuts the output at the answer so the checks see only what happened before it. If
        // "answered Yes" never appears, indexOf gives -1 and substring throws, failing the test.
        String asked = out.substring(0, out.indexOf("answered Yes"));
        assertTrue(asked.contains("当前无需审批，提交后Offer将直接审批通过，确认提交吗？"), asked);
        assertFalse(asked.contains("approve_submit"), asked);
        assertTrue(out.matches("(?s).*changed  tso_somk_offerbase \\{[^\n]*\"status\":1010030.*"), out);
    }

    @Test
    void aDeletedAbandonedOrUnconfiguredBillIsNotSubmitted() throws Exception {
        JSONObject scenario = Scenario.example("offer-bill-submit.json");
        JSONObject bill = scenario.getJSONObject("data").getJSONArray(BILL).getJSONObject(0);
        // Each stage below undoes the previous stage's edit before making its own, so only one
        // check can fail per play: first deleted, then billstatus E, then no wf_procdef rows.
        bill.put("deletestatus", true);
        String out = Scenario.play(scenario);
        assertTrue(out.contains("tip: 数据已被删除，请刷新数据。"), out);
        assertTrue(out.contains("operation submit: cancelled"), out);

        bill.put("deletestatus", false);
        bill.put("billstatus", "E");
        out = Scenario.play(scenario);
        assertTrue(out.contains("tip: Offer申请单已废弃，请刷新数据。"), out);

        bill.put("billstatus", "A");
        // With the wf_procdef key gone, no process definition rows are loaded. The submit must end
        // in an error and never reach approve_submit.
        scenario.getJSONObject("data").remove("wf_procdef");
        out = Scenario.play(scenario);
        assertTrue(out.contains("error: 未匹配到工作流，请先完成相关流程配置。"), out);
        assertFalse(out.contains("approve_submit"), out);
    }

    @Test
    void aLetterChosenWithoutATemplateStopsTheSubmit() throws Exception {
        JSONObject scenario = Scenario.example("offer-bill-submit.json");
        // Only the template is removed from the offer, and that alone must cancel the submit
        // before approve_submit.
        scenario.getJSONObject("data").getJSONArray("tso_somk_offerbase").getJSONObject(0).remove("template");
        String out = Scenario.play(scenario);
        assertTrue(out.contains("operation submit: cancelled"), out);
        assertFalse(out.contains("approve_submit"), out);
    }
}
