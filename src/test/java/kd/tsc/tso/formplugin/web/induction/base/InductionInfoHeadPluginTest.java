/*
 * Plays the induction-head example and reads from the log the header labels, the status colour
 * metadata and the form opened by the name link. Tests change the seeded induction row or the open
 * section (status, params) to reach the edit path and the application-file path.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenario;

class InductionInfoHeadPluginTest {

    @Test
    void labelsComeFromTheInductionAndTheNameOpensTheApplicationFile() throws Exception {
        // Every label comes from the stored induction: the apply time is formatted to seconds, and
        // pk=5 is the application file the link opens.
        String out = Scenario.play(Scenario.example("induction-head.json"));
        assertTrue(out.contains("number label = INDUCTIONINFO-000007"));
        assertTrue(out.contains("applytime label = 2026-12-20 14:30:00"));
        assertTrue(out.contains("applicant label = hr02"));
        assertTrue(out.contains("busunitname label = Shanghai BU"));
        assertTrue(out.contains("status label = 入职办理中"));
        assertTrue(out.contains("show form tsrsc_appfile_viewmabr MainNewTabPage status=VIEW pk=5"));
    }

    @Test
    void anInductedAndATerminatedInductionShowTheirOwnStatusAndColour() throws Exception {
        // Each pair holds the inductionstatus code to seed and the metadata fragment expected for
        // it, with colour and text checked together.
        String[][] cases = {{"3", "forecolor=#1BA854, text=已入职"}, {"4", "forecolor=#FB2323, text=已终止"}};
        for (String[] status : cases) {
            JSONObject scenario = Scenario.example("induction-head.json");
            scenario.getJSONObject("data").getJSONArray("tso_inductioninfo").getJSONObject(0).put("inductionstatus", status[0]);
            String out = Scenario.play(scenario);
            assertTrue(out.contains("status metadata = {" + status[1] + "}"), out);
        }
    }

    @Test
    void editingARecordWithoutApplicantShowsTheCurrentUserAndNow() throws Exception {
        JSONObject scenario = Scenario.example("induction-head.json");
        JSONObject row = scenario.getJSONObject("data").getJSONArray("tso_inductioninfo").getJSONObject(0);
        // With no applicant and a null apply time, opening in EDIT falls back to the current user
        // hr01 and to today; only the yyyy-MM-dd part is compared, so the time of day does not
        // matter.
        row.remove("applicant");
        row.put("applytime", null);
        scenario.getJSONObject("open").put("status", "EDIT");
        String out = Scenario.play(scenario);
        assertTrue(out.contains("applicant label = hr01"));
        assertTrue(out.contains("applytime label = " + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    void fromTheApplicationFilePageLabelsComeFromParamsAndTheLinkIsRefused() throws Exception {
        JSONObject scenario = Scenario.example("induction-head.json");
        // With fromPage appFilePage, number, recruit type and business unit come from these params
        // rather than the stored row. The status shows the not-yet-started text and the applicant
        // is the current user.
        scenario.getJSONObject("open").put("params", JSONObject.parseObject(
            "{\"fromPage\":\"appFilePage\",\"number\":\"INDUCTIONINFO-000009\",\"recrutyp\":\"Campus\",\"busunit.name\":\"Beijing BU\"}"));
        String out = Scenario.play(scenario);
        assertTrue(out.contains("number label = INDUCTIONINFO-000009"));
        assertTrue(out.contains("recrutyp label = Campus"));
        assertTrue(out.contains("busunitname label = Beijing BU"));
        assertTrue(out.contains("status label = 待发起入职"));
        assertTrue(out.contains("applicant label = hr01"));
        // On this path the link click is cancelled instead of opening a form.
        assertTrue(out.contains("click appfilevector: cancelled"));
    }
}
