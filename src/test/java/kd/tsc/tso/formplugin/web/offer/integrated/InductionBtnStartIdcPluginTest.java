package kd.tsc.tso.formplugin.web.offer.integrated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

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
}
