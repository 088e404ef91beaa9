/*
 * Plays the induction basic-info example through the test host and checks the printed view
 * actions: edit switches locking and enabling controls, values filled from the candidate's data,
 * probation term visibility and the release of the record's mutex.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Scenario;

class InductionBasicInfoEditTest {

    @Test
    void switchesLockFieldsAndResumeDataIsFilled() throws Exception {
        String out = Scenario.play(Scenario.example("induction-basic-info.json"));
        assertTrue(out.contains("enable false: peadminorg, supervisor"));
        // The scenario's step that sets peadminorg must be refused, because the switch has
        // disabled that control.
        assertTrue(out.contains("set peadminorg: refused, the control is disabled or hidden"));
        assertTrue(out.contains("enable true: pemploymenttime"));
        assertTrue(out.contains("set workage = 6年"));
        assertTrue(out.contains("set candidateage = 29"));
        assertTrue(out.contains("pperiodterm must input = true"));
        assertTrue(out.contains("visible false: pperiodterm, pperiodtermunit"));
        assertTrue(out.contains("mutex released tso_inductioninfo id=100"));
    }

    @Test
    void aJobHeldByAnIdWithoutAStoredRowEnablesLevelAndGrade() throws Exception {
        JSONObject scenario = Scenario.example("induction-basic-info.json");
        // Changes only pejob to 44; the test expects the plug-in to run without any printed
        // exception and still enable level and grade.
        scenario.getJSONObject("data").getJSONArray("tso_inductioninfo").getJSONObject(0).put("pejob", 44);
        String out = Scenario.play(scenario);
        assertFalse(out.contains("exception"), out);
        assertTrue(out.contains("enable true: joblevel, jobgrade"), out);
    }

    @Test
    void viewOfProbationRecordLocksThePeriodTermAndSkipsSwitches() throws Exception {
        JSONObject scenario = Scenario.example("induction-basic-info.json");
        // In VIEW status the switches must not be applied and candidateage must not be set.
        scenario.getJSONObject("open").put("status", "VIEW");
        JSONObject row = scenario.getJSONObject("data").getJSONArray("tso_inductioninfo").getJSONObject(0);
        // "0" means no probation term, as OfferUtils.hasPeriodTerm reads it, so the term's fields
        // and its flex are expected hidden or locked.
        row.put("ishaveperiodterm", "0");
        row.put("candidateage", 31);
        // Without steps only the opening of the form is played, so no user edit adds output.
        scenario.remove("steps");
        String out = Scenario.play(scenario);
        assertTrue(out.contains("visible false: prpesalaryinfo, pperiodterm, pperiodtermunit"));
        assertTrue(out.contains("enable false: flex_haveperiodterm"));
        assertFalse(out.contains("enable false: peadminorg, supervisor"));
        assertFalse(out.contains("set candidateage"));
    }

    @Test
    void openedFromTheApplicationFileTheDefaultSwitchesAreApplied() throws Exception {
        JSONObject scenario = Scenario.example("induction-basic-info.json");
        // Opens the form as the application file page does, with its appfile and name parameters.
        scenario.getJSONObject("open").put("params", JSON.parseObject("{\"fromPage\": \"appFilePage\", \"appfile\": 5, \"name\": \"Li Lei\"}"));
        scenario.remove("steps");
        String out = Scenario.play(scenario);
        // (?s) lets .* span lines, while [^\n]* keeps peadminorg on the same line that starts with
        // recruscene, the order of the default switches in InductionFieldEditSwitch.
        assertTrue(out.matches("(?s).*enable true: recruscene, [^\n]*peadminorg.*"), out);
        assertFalse(out.contains("enable false: peadminorg"), out);
    }
}
