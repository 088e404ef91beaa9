/*
 * Starts inductions through the startinduction operation from three places: the induction list, an
 * opened bill and a new induction. The log of store changes is then checked for the status change
 * to 2, the inserted onboarding row and the copied or uploaded attachments. The open helper
 * replaces only the open section of the list example, so the same seeded inductions are used under
 * another page.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Scenario;

class InductionBtnStartIdcPluginTest {

    @Test
    void fromTheListOnlyTheInductionsThatPassAreStartedAndTheFailedOnesAreListed() throws Exception {
        String out = Scenario.play(Scenario.example("induction-list-start-induction.json"));
        assertTrue(out.contains("IND-13: 入职信息不完整，请补充后再发起入职。"), out);
        // Splitting on the change line and subtracting one counts its occurrences: exactly one
        // induction moves to status 2. The two spaces after changed must match the log as printed.
        assertEquals(1, out.split("changed  tso_inductioninfo \\{[^\n]*\"inductionstatus\":\"2\"").length - 1, out);
        assertTrue(out.contains("inserted hom_onbrdinfo {\"appfile\":501,"), out);
        // Exactly one onboarding row, for application file 501, so the incomplete IND-13 is
        // skipped while the other goes ahead.
        assertEquals(1, out.split("inserted hom_onbrdinfo").length - 1, out);
        assertTrue(out.contains("\"inductioninfo_id\":11"), out);
        // The resume file appears in the changes with entity hcf_candidate.
        assertTrue(out.contains("\"name\":\"resume-li.pdf\",\"entity\":\"hcf_candidate\""), out);
    }

    @Test
    void whenEveryInductionFailsNothingIsStarted() throws Exception {
        // Only row 13 is selected, and it fails the completeness check.
        String out = open("{\"formId\": \"tso_inductioninfo_list\", \"list\": true, \"params\": {\"selectedRows\": [13]}}");
        assertTrue(out.contains("error: 入职信息不完整，请补充后再发起入职。"), out);
        assertFalse(out.contains("hom_onbrdinfo"), out);
        assertFalse(out.contains("changed  tso_inductioninfo"), out);
    }

    @Test
    void anInductionOpenedToEditIsStartedFromItsBill() throws Exception {
        // Opened in EDIT on row 12, the bill starts its own induction: IND-12 is changed to status
        // 2 and onboarding gets application file 502.
        String out = open("{\"formId\": \"tso_inductioninfo\", \"status\": \"EDIT\", \"pkId\": 12}");
        assertTrue(out.contains("[tso_inductioninfo] success: 发起入职成功。"), out);
        assertTrue(out.matches("(?s).*changed  tso_inductioninfo \\{\"number\":\"IND-12\",\"inductionstatus\":\"2\".*"), out);
        assertTrue(out.contains("inserted hom_onbrdinfo {\"appfile\":502,"), out);
    }

    @Test
    void aNewInductionIsSavedWithItsNumberOnBoardingAndUploadedFiles() throws Exception {
        JSONObject scenario = Scenario.example("induction-new-from-offer.json");
        // Sets the labour relation fields and the employment date, uploads a file, then starts.
        // The inserted induction already carries status 2.
        scenario.put("steps", JSON.parseArray("[{\"set\": \"laborreltypecls\", \"value\": {\"id\": 1, \"entity\": \"hbss_laborreltypecls\"}},"
            + "{\"set\": \"emprelationtype\", \"value\": {\"id\": 2, \"entity\": \"hbss_laborreltype\"}},"
            + "{\"set\": \"pemploymenttime\", \"value\": \"2027-01-04\"},"
            + "{\"upload\": \"attachmentpanelap\", \"files\": [{\"name\": \"id-card.pdf\", \"url\": \"/files/id-card.pdf\"}]},"
            + "{\"op\": \"startinduction\"}]"));
        String out = Scenario.play(scenario);
        assertTrue(out.contains("[tso_inductioninfo] success: 发起入职成功。"), out);
        // Captures the new row's id so the attachment's pkid can be tied to it; the lazy [^\n]*?
        // stops at the first id field after the status.
        Matcher saved = Pattern.compile("inserted tso_inductioninfo \\{\"inductionstatus\":\"2\",[^\n]*?\"id\":(\\d+),"
            + "[^\n]*\"number\":\"INDUCTIONINFO-\\d+\"").matcher(out);
        assertTrue(saved.find(), out);
        assertTrue(out.contains("inserted hom_onbrdinfo {\"appfile\":5,"), out);
        // The uploaded file must be stored against tso_inductioninfo with that same id as pkid.
        assertTrue(out.matches("(?s).*inserted bos_attachment \\{[^\n]*\"name\":\"id-card.pdf\"[^\n]*\"entity\":\"tso_inductioninfo\","
            + "\"pkid\":\"" + saved.group(1) + "\".*"), out);
        assertFalse(out.contains("exception:"), out);
    }

    /** Plays the induction list example's data on the page opened as given. */
    private static String open(String open) throws Exception {
        // Data and steps stay those of the list example; only the page that opens changes.
        JSONObject scenario = Scenario.example("induction-list-start-induction.json");
        scenario.put("open", JSON.parseObject(open));
        return Scenario.play(scenario);
    }
}
