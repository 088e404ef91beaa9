/*
 * Plays the offer-submit example from the offer form and checks the printed output of its submit.
 * With tso_offerparam data present, the submit opens tso_somk_offersubmitpage and inserts an
 * approval bill carrying the entered apply content; the offer then gets status 1010020 with
 * auditstatus B. Without tso_offerparam no bill appears, and the offer gets 1010030 with C. Other
 * cases open a new offer from an application file page, or break one check at a time and expect a
 * tip and a cancelled submit. Each case mutates one scenario object between plays, so edits
 * accumulate.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Scenario;

class OfferBaseBtnSubmitPluginTest {

    private static final String OFFER = "tso_somk_offerbase";

    @Test
    void withApprovalTheApplyContentMakesAnApprovalBillAndTheOfferGoesInApproval() throws Exception {
        String out = Scenario.play(Scenario.example("offer-submit.json"));
        assertTrue(out.contains("show form tso_somk_offersubmitpage Modal"), out);
        assertTrue(out.contains("[tso_somk_offerapproveinfo] operation approve_submit (donothing): success"), out);
        assertTrue(out.contains("success: 提交成功。"), out);
        // In the Java string, \"\\{ becomes the regex "applycontent":"\{. So applycontent must be
        // a quoted string starting with a brace, and the message text must follow on that same
        // printed line.
        assertTrue(out.matches("(?s).*inserted tso_somk_offerapproveinfo \\{[^\n]*\"billstatus\":\"B\"[^\n]*"
            + "\"applycontent\":\"\\{[^\n]*Please approve Li Lei's offer.*"), out);
        // The regex needs status and auditstatus adjacent, and in this order, in the printed
        // change record.
        assertTrue(out.matches("(?s).*changed  tso_somk_offerbase \\{[^\n]*\"status\":1010020,\"auditstatus\":\"B\".*"), out);
    }

    @Test
    void aNewOfferWithApprovalIsStoredWithItsBillAndGoesInApproval() throws Exception {
        JSONObject scenario = Scenario.example("offer-submit.json");
        // Dropping every tso_somk_offerbase row and opening in ADDNEW makes the offer a new one.
        // It is built from application file 5, passed through the params fromPage and appfile.
        scenario.getJSONObject("data").remove(OFFER);
        scenario.getJSONObject("data").put("tsrsc_appfile_viewmabr", JSON.parseArray("[{\"id\": 5, \"name\": \"Li Lei\","
            + " \"phone\": \"13800000001\", \"email\": \"li@x.com\", \"position\": {\"id\": 70, \"recruscene\": {\"id\": 4}}}]"));
        scenario.put("open", JSON.parseObject("{\"formId\": \"tso_somk_offerbaseinfo\", \"status\": \"ADDNEW\","
            + " \"params\": {\"fromPage\": \"appFilePage\", \"appfile\": 5}}"));
        // addAll at index 0 puts the busunit and adminorg sets ahead of the example's own steps,
        // so both are filled before the submit.
        scenario.getJSONArray("steps").addAll(0, JSON.parseArray("[{\"set\": \"busunit\", \"value\": 3}, {\"set\": \"adminorg\", \"value\": 61}]"));
        String out = Scenario.play(scenario);
        assertTrue(out.contains("success: 提交成功。"), out);
        assertTrue(out.matches("(?s).*inserted tso_somk_offerapproveinfo \\{[^\n]*\"billstatus\":\"B\".*"), out);
        // Both rows must be inserted rather than changed, since no offer row existed in the store
        // before the run.
        assertTrue(out.matches("(?s).*inserted tso_somk_offerbase \\{[^\n]*\"status\":1010020.*"), out);
    }

    @Test
    void aSecondOfferIsRefusedWhileTheCandidatesOfferIsLiveButNotOnceItIsAbandoned() throws Exception {
        JSONObject scenario = Scenario.example("offer-submit.json");
        JSONObject data = scenario.getJSONObject("data");
        // This application file row references offer 10, the example's tso_somk_offerbase row,
        // whose status the loop sets before each play.
        data.put("tsrsc_appfile_viewmabr", JSON.parseArray("[{\"id\": 5, \"name\": \"Li Lei\", \"phone\": \"13800000001\", \"email\": \"li@x.com\","
            + " \"position\": {\"id\": 70, \"recruscene\": {\"id\": 4}}, \"offer\": {\"id\": 10, \"entity\": \"tso_somk_offerbase\"}}]"));
        scenario.put("open", JSON.parseObject("{\"formId\": \"tso_somk_offerbaseinfo\", \"status\": \"ADDNEW\","
            + " \"params\": {\"fromPage\": \"appFilePage\", \"appfile\": 5}}"));
        scenario.getJSONArray("steps").addAll(0, JSON.parseArray("[{\"set\": \"busunit\", \"value\": 3}, {\"set\": \"adminorg\", \"value\": 61}]"));
        for (long status : new long[]{1010020L, 1010050L}) {
            data.getJSONArray(OFFER).getJSONObject(0).put("status", status);
            String out = Scenario.play(scenario);
            // For 1010020, the tip and the cancellation must both appear. For 1010050 neither may
            // appear, so that status lets the submit go on.
            assertEquals(status == 1010020L, out.contains("tip: 候选人已存在有效的Offer或入职协同单据。"), out);
            assertEquals(status == 1010020L, out.contains("operation submit: cancelled"), out);
        }
        // the refused submit runs none of the later checks
        data.getJSONArray(OFFER).getJSONObject(0).put("status", 1010020L);
        // The phone is removed so that, had the duplicate check not stopped the submit, the phone
        // tip asserted absent below would show.
        data.getJSONArray("tsrsc_appfile_viewmabr").getJSONObject(0).remove("phone");
        String out = Scenario.play(scenario);
        assertTrue(out.contains("tip: 候选人已存在有效的Offer或入职协同单据。"), out);
        assertFalse(out.contains("tip: 候选人手机号不能为空。"), out);
    }

    @Test
    void withoutApprovalTheOfferIsPassedAtOnce() throws Exception {
        JSONObject scenario = Scenario.example("offer-submit.json");
        scenario.getJSONObject("data").remove("tso_offerparam");
        scenario.getJSONArray("steps").remove(1);
        String out = Scenario.play(scenario);
        assertFalse(out.contains("show form tso_somk_offersubmitpage"), out);
        assertFalse(out.contains("tso_somk_offerapproveinfo"), out);
        assertTrue(out.contains("success: 提交成功。"), out);
        assertTrue(out.matches("(?s).*changed  tso_somk_offerbase \\{[^\n]*\"status\":1010030,\"auditstatus\":\"C\".*"), out);
    }

    @Test
    void eachFailedCheckCancelsTheSubmit() throws Exception {
        JSONObject scenario = Scenario.example("offer-submit.json");
        JSONObject offer = scenario.getJSONObject("data").getJSONArray(OFFER).getJSONObject(0);
        // Each stage restores the previous edit and breaks the next thing: missing candidatephone,
        // then isdelete, then auditstatus B, then no pemploymenttime. The example's second step
        // stays removed for all of them.
        offer.remove("candidatephone");
        scenario.getJSONArray("steps").remove(1);
        String out = Scenario.play(scenario);
        assertTrue(out.contains("tip: 候选人手机号不能为空。"), out);
        assertTrue(out.contains("operation submit: cancelled"), out);

        offer.put("candidatephone", "13800000001");
        offer.put("isdelete", true);
        // A salary type, a salary entry and superuser perm are added, so a salary save would show
        // in the output. The deleted offer must stop the run before any tso_offersalary appears or
        // the submit page opens.
        offer.put("salarytype", "2");
        offer.put("salaryentry", JSON.parseArray("[{\"id\": 91, \"amount\": 8000}]"));
        scenario.getJSONObject("data").put("perm", JSON.parseArray("[{\"user\": 1, \"superuser\": true}]"));
        out = Scenario.play(scenario);
        assertTrue(out.contains("tip: Offer不存在，请刷新数据。"), out);
        assertFalse(out.contains("tso_offersalary"), out);
        assertFalse(out.contains("show form tso_somk_offersubmitpage"), out);

        offer.put("isdelete", false);
        // auditstatus B must give an error, and the donothing submit must not run.
        offer.put("auditstatus", "B");
        out = Scenario.play(scenario);
        assertTrue(out.contains("error: Offer已提交，请勿重复提交。"), out);
        assertFalse(out.contains("operation submit (donothing)"), out);

        offer.remove("auditstatus");
        // With pemploymenttime removed, the offer letter check asks an OKCancel confirm that names
        // the empty variable fields. No step answers it, so the submit page must not have opened.
        offer.remove("pemploymenttime");
        out = Scenario.play(scenario);
        assertTrue(out.contains("confirm [verifyOfferLetter] OKCancel: Offer Letter中引用的以下变量字段值为空，确认提交吗？"), out);
        assertTrue(out.contains("预计入职日期"), out);
        assertFalse(out.contains("show form tso_somk_offersubmitpage"), out);
    }
}
