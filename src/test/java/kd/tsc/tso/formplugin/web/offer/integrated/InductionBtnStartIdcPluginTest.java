package kd.tsc.tso.formplugin.web.offer.integrated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Scenario;

class InductionBtnStartIdcPluginTest {

    @Test
    void startingInductionSavesRecordsAndOnBoardingForEachOffer() throws Exception {
        String out = Scenario.play(Scenario.example("offer-list-start-induction.json"));
        assertTrue(out.contains("success: 发起入职成功。"), out);
        assertEquals(2, out.split("changed  tso_inductioninfo \\{[^\n]*\"inductionstatus\":\"2\"").length - 1);
        assertEquals(2, out.split("inserted hom_onbrdinfo").length - 1);
        assertTrue(out.contains("\"inductioninfo_id\":11"), out);
    }

    @Test
    void onlyTheOffersThatPassAreStartedAndTheFailedOnesAreListed() throws Exception {
        String out = start("[11, 13]");
        assertTrue(out.contains("IND-13: 入职信息不完整，请补充后再发起入职。"), out);
        assertEquals(1, out.split("inserted hom_onbrdinfo").length - 1);
        assertFalse(out.contains("success: 发起入职成功。"), out);
    }

    @Test
    void whenEveryOfferFailsNothingIsStarted() throws Exception {
        String out = start("[13]");
        assertTrue(out.contains("error: 入职信息不完整，请补充后再发起入职。"), out);
        assertFalse(out.contains("hom_onbrdinfo"), out);
        assertFalse(out.contains("changed  tso_inductioninfo"), out);
    }

    private static String start(String selectedRows) throws Exception {
        JSONObject scenario = Scenario.example("offer-list-start-induction.json");
        scenario.getJSONObject("open").getJSONObject("params").put("selectedRows", JSON.parseArray(selectedRows));
        return Scenario.play(scenario);
    }
}
