/*
 * Plays the offer-head example and checks the offer header labels, the status text and the link to
 * the application file. It also covers a view-only header and, through an inline scenario, a new
 * offer opened from the application file.
 */
package kd.tsc.tso.formplugin.web.offer.head;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenario;

class OfferBaseHeadInfoPluginTest {

    @Test
    void anExistingOfferShowsItsOwnHeaderAndLinksToItsApplicationFile() throws Exception {
        // pk=5 is the application file of the seeded offer.
        String out = Scenario.play(Scenario.example("offer-head.json"));
        assertTrue(out.contains("number label = OF-10"), out);
        assertTrue(out.contains("applicant label = hr02"), out);
        assertTrue(out.contains("busunitname label = Shanghai BU"), out);
        assertTrue(out.contains("status label = 审批中"), out);
        assertTrue(out.contains("show form tsrsc_appfile_viewmabr MainNewTabPage status=VIEW pk=5"), out);
    }

    @Test
    void anAbandonedOfferShowsItsStatusAndTheNameOfItsBusinessUnitHeldByItsId() throws Exception {
        JSONObject scenario = Scenario.example("offer-head.json");
        JSONObject offer = scenario.getJSONObject("data").getJSONArray("tso_somk_offerbase").getJSONObject(0);
        // Status 1010050 and a business unit given as the bare id 3 instead of an object; its name
        // must still be looked up.
        offer.put("status", 1010050);
        offer.put("busunit", 3);
        String out = Scenario.play(scenario);
        assertTrue(out.contains("status label = 已作废"), out);
        assertTrue(out.contains("busunitname label = Shanghai BU"), out);
    }

    @Test
    void theLinkOfAViewOnlyHeaderTakesNoClick() throws Exception {
        JSONObject scenario = Scenario.example("offer-head.json");
        // onlyview 1 leaves the link disabled or hidden, so the click is refused and no form
        // opens.
        scenario.getJSONObject("open").getJSONObject("params").put("onlyview", "1");
        String out = Scenario.play(scenario);
        assertTrue(out.contains("click appfilevector: refused, the control is disabled or hidden"), out);
        assertFalse(out.contains("show form"), out);
    }

    @Test
    void aNewOfferFromTheApplicationFileIsNumberedByTheCodeRule() {
        // Empty data and ADDNEW mean nothing is stored yet. Every label then comes from params,
        // the current user or the code rule, and clicking the link opens nothing.
        String out = Scenario.play("{\"user\": {\"id\": 1, \"name\": \"hr01\"}, \"data\": {},"
            + " \"open\": {\"formId\": \"tso_somk_offerheadbase\", \"status\": \"ADDNEW\", \"params\": {\"fromPage\": \"appFilePage\","
            + " \"recrutyp\": \"Campus recruitment\", \"busunit.name\": \"Shanghai BU\", \"name\": \"Li Lei\"}},"
            + " \"steps\": [{\"click\": \"appfilevector\"}]}");
        // Any non-blank prefix, a hyphen and digits; the exact output of the code rule is not
        // fixed here.
        assertTrue(out.matches("(?s).*number label = \\S+-\\d+.*"), out);
        assertTrue(out.contains("status label = 待申请"), out);
        assertTrue(out.contains("applicant label = hr01"), out);
        assertTrue(out.contains("recrutyp label = Campus recruitment"), out);
        assertFalse(out.contains("show form"), out);
    }
}
