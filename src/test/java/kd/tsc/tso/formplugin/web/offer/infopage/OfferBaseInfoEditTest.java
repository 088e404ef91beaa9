/*
 * Plays the offer info page and checks its editing lifecycle. That covers the cancel and close
 * confirmations, the modify lock on offer 10 and the applyoffer lock on application file 5, and
 * read-only opening when another user holds the lock. It also covers the permission check on
 * workflow-task openings and a new offer prefilled from the application file.
 * MutexServiceHelper.holder is read after a play to see who still holds a lock, null meaning
 * nobody. Several tests split the log at the text answered Yes to keep assertions before and after
 * the user's answer apart.
 */
package kd.tsc.tso.formplugin.web.offer.infopage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Scenario;
import kd.bos.servicehelper.MutexServiceHelper;

class OfferBaseInfoEditTest {

    /**
     * Entity whose modify lock on id 10 the tests inspect.
     */
    private static final String OFFER = "tso_somk_offerbase";

    @Test
    void cancellingAChangedEditAsksThenReleasesTheLockAndShowsTheTabs() throws Exception {
        String out = Scenario.play(Scenario.example("offer-info-open.json"));
        // Before the answer, the tabs are hidden, no approval form is shown and the cancel
        // confirmation has been asked.
        String editing = out.substring(0, out.indexOf("answered Yes"));
        assertTrue(editing.contains("visible false: tab_notice, tab_letter, tab_approve"), editing);
        assertFalse(editing.contains("show form tso_approval"), editing);
        assertTrue(editing.contains("confirm [cancelOfferConfirm] OKCancel"), editing);
        // After Yes, the lock is released and the form refreshes to VIEW. The letter content is
        // loaded and the notice form is shown inside tab_notice.
        String viewing = out.substring(out.indexOf("answered Yes"));
        assertTrue(viewing.contains("mutex released " + OFFER + " id=10"), viewing);
        assertTrue(viewing.contains("refresh status=VIEW"), viewing);
        assertTrue(viewing.contains("content html = <p>Dear Li Lei, welcome.</p>"), viewing);
        assertTrue(viewing.contains("show form tso_somk_offernotice InContainer in tab_notice"), viewing);
        assertNull(MutexServiceHelper.holder(OFFER, 10L, "modify"));
    }

    @Test
    void closingAChangedOfferFromTheApplicationFileKeepsItsLockUntilTheUserConfirms() throws Exception {
        JSONObject scenario = Scenario.example("offer-info-open.json");
        scenario.getJSONObject("open").put("params", JSON.parseObject("{\"fromPage\": \"appFilePage\", \"appfile\": 5, \"name\": \"Li Lei\"}"));
        // Seeds an applyoffer lock on application file 5 held by user 1.
        scenario.put("locks", JSON.parseArray("[{\"entity\": \"tso_somk_waitofferbase\", \"id\": 5, \"op\": \"applyoffer\", \"user\": 1}]"));
        // Each answer replays the same steps: edit the name, close, answer the close confirmation.
        // The close is cancelled both times; No keeps user 1's lock and Yes releases it.
        for (String result : new String[]{"No", "Yes"}) {
            scenario.put("steps", JSON.parseArray("[{\"set\": \"candidatename\", \"value\": \"Li Lei Jr\"}, {\"close\": true},"
                + " {\"confirm\": \"closeOfferConfirm\", \"result\": \"" + result + "\"}]"));
            String out = Scenario.play(scenario);
            assertTrue(out.contains("close cancelled"), out);
            assertEquals("No".equals(result) ? Long.valueOf(1L) : null, MutexServiceHelper.holder("tso_somk_waitofferbase", 5L, "applyoffer"));
        }
    }

    @Test
    void anOfferEditedByAnotherUserOpensOnlyToView() throws Exception {
        // lockedBy gives the modify lock on offer 10 to user 2. The page opens in VIEW with the
        // tabs shown and every edit bar button hidden, and user 2 keeps the lock.
        String out = Scenario.play(Scenario.lockedBy(Scenario.example("offer-info-open.json"), OFFER, 10L, 2L));
        assertTrue(out.contains("in headinfopanel status=VIEW"), out);
        assertTrue(out.contains("visible true: tab_notice, tab_letter, tab_approve"), out);
        assertTrue(out.contains("visible false: bar_edit, bar_save, bar_submit, bar_cancel, bar_del, bar_sendoffer,"), out);
        assertFalse(out.contains("visible true: bar_edit"), out);
        assertEquals(2L, MutexServiceHelper.holder(OFFER, 10L, "modify"));
    }

    @Test
    void aWorkflowTaskOpeningIsRefusedWithoutTheQueryPermission() throws Exception {
        JSONObject scenario = Scenario.example("offer-info-open.json");
        JSONObject open = scenario.getJSONObject("open");
        // Without pkId the offer is taken from the offerId param, given as text.
        open.put("appId", "wftask");
        open.remove("pkId");
        open.put("params", JSON.parseObject("{\"offerId\": \"10\"}"));
        String out = Scenario.play(scenario);
        assertTrue(out.contains("open cancelled: 您没有Offer管理的“查询”功能权限，请联系管理员。"), out);

        // A superuser permission row for user 1 lets the same scenario open. The scenario object
        // is reused, so the earlier open changes still apply.
        scenario.getJSONObject("data").put("perm", JSON.parseArray("[{\"user\": 1, \"superuser\": true}]"));
        out = Scenario.play(scenario);
        assertTrue(out.contains("caption = Offer-Li Lei"), out);
        assertFalse(out.contains("open cancelled"), out);
    }

    @Test
    void aNewOfferFromTheApplicationFileIsPrefilledNumberedAndSavedWithItsReferences() {
        // Application file 5 supplies the phone, the age from its resume and the duties from its
        // position. The duties HTML shows as plain text, e.g. <p>Lead <b>team</b></p> becomes Lead
        // team.
        String out = Scenario.play("{\"user\": {\"id\": 1, \"name\": \"hr01\"}, \"data\": {\"bos_user\": [{\"id\": 1, \"name\": \"Admin\"}],"
            + " \"tsrbd_recrutyp\": [{\"id\": 1020, \"name\": \"Social recruitment\"}], \"tsrsc_appfile_viewmabr\": [{\"id\": 5,"
            + " \"name\": \"Li Lei\", \"phone\": \"13800000001\", \"appres\": {\"id\": 8, \"gender\": 1, \"age\": 30},"
            + " \"position\": {\"id\": 70, \"posrespon\": \"<p>Lead <b>team</b></p>\", \"recruscene\": {\"id\": 4}}}]},"
            + " \"open\": {\"formId\": \"tso_somk_offerbaseinfo\", \"status\": \"ADDNEW\","
            + " \"params\": {\"fromPage\": \"appFilePage\", \"appfile\": 5, \"name\": \"Li Lei\"}}, \"steps\": [{\"op\": \"save\"}, {\"op\": \"cancel\"}]}");
        assertTrue(out.contains("caption = Offer-Li Lei"), out);
        assertTrue(out.contains("show form tso_somk_offerheadbase InContainer in headinfopanel"), out);
        assertTrue(out.contains("set candidatephone = 13800000001"), out);
        assertTrue(out.contains("set candidateage = 30"), out);
        assertTrue(out.contains("set jobduties = Lead team"), out);
        // A new offer starts in status 1010010.
        assertTrue(out.contains("set status = tso_offerstatus#1010010"), out);
        assertTrue(out.matches("(?s).*set number = \\S+-\\d+.*"), out);
        // After save and cancel the page is back in VIEW. The applicant label then shows Admin
        // from bos_user row 1, not the session name hr01, and the recruit type name comes from row
        // 1020.
        String saved = out.substring(out.indexOf("refresh status=VIEW"));
        assertTrue(saved.contains("applicant label = Admin"), saved);
        assertTrue(saved.contains("recrutyp label = Social recruitment"), saved);
    }
}
