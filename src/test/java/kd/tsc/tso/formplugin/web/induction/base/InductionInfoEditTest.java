/*
 * Plays the induction-from-offer example through Scenario and checks two things: the induction
 * form's output log, and the rows left in Store. The log covers prefilled labels and F7 filters;
 * Store holds the saved induction, the application file linked back to it, stored attachments and
 * the refused saves. Each test starts from the same example JSON and edits its data or its steps
 * array before playing it. The index given to steps.add therefore decides where an added step
 * falls among the example's steps.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenario;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;

class InductionInfoEditTest {

    @Test
    void newInductionIsPrefilledFromFileAndOfferAndSavedWithACodeRuleNumber() throws Exception {
        // The example is played unmodified; the log is searched for text fragments, so each
        // assertion depends on the exact wording the host prints.
        String out = Scenario.play(Scenario.example("induction-new-from-offer.json"));
        assertTrue(out.contains("caption = 入职协同-Li Lei"));
        assertTrue(out.contains("candidatename label = Li Lei"));
        assertTrue(out.contains("set credentialsnumber = 310101199701010011"));
        assertTrue(out.contains("F7 recruscene filters [recrutyp.id = 1020]"));
        assertTrue(out.contains("attachments = [{uid=rc-upload-"));
        assertEquals(1, Store.rows("tso_inductioninfo").size());
        DynamicObject saved = Store.rows("tso_inductioninfo").get(0);
        // The number must be the prefix followed by exactly six digits, e.g. INDUCTIONINFO-000001;
        // any other digit count fails the match.
        assertTrue(saved.getString("number").matches("INDUCTIONINFO-\\d{6}"));
        assertEquals(20L, saved.getLong("peadminorg.id"));
        assertEquals(72L, saved.getLong("recruscene.id"));
        assertEquals(29, saved.getInt("candidateage"));
        // The credentials number was set on the form, as the earlier log check shows, yet it is
        // null in the stored row, so the test fixes that this field is not kept with the saved
        // induction.
        assertEquals(null, saved.get("credentialsnumber"));
        // Application file 5 must now point back to the new induction's id and carry the status
        // TBEMP.
        DynamicObject file = Store.find("tsrsc_appfile_viewmabr", 5L);
        assertEquals(saved.getLong("id"), file.getLong("inductioninfo_id"));
        assertEquals("TBEMP", file.getString("filestatus"));
    }

    @Test
    void theFilesOfTheOfferAndThoseUploadedAreStoredWithTheNewInductionOnSave() throws Exception {
        JSONObject scenario = Scenario.example("induction-new-from-offer.json");
        // a file that the approval bill's submit stored with the offer
        scenario.getJSONObject("data").getJSONArray("bos_attachment").getJSONObject(0).put("entity", "tso_social_offerbase");
        // Inserting at index 2 makes the upload the third step, after the example's first two
        // steps.
        scenario.getJSONArray("steps").add(2, JSON.parseObject("{\"upload\": \"attachmentpanelap\", \"files\": [{\"name\": \"cv.pdf\"}]}"));
        String out = Scenario.play(scenario);
        long id = Store.rows("tso_inductioninfo").get(0).getLong("id");
        List<String> names = new ArrayList<>();
        AttachmentServiceHelper.getAttachments("tso_inductioninfo", id, "attachmentpanelap").forEach(file -> names.add(file.getString("name")));
        // List.of fixes the order as well as the content: the offer's file first, then the
        // uploaded one.
        assertEquals(List.of("offer.pdf", "cv.pdf"), names);
        // Only the log from the save line onward is checked, so the attachment line must come from
        // the form after saving, with pkid equal to the new row's id.
        String reopened = out.substring(out.indexOf("saved tso_inductioninfo"));
        assertTrue(reopened.matches("(?s).*attachments = \\[[^\n]*pkid=" + id + ", name=cv.pdf.*"), reopened);
    }

    @Test
    void saveIsRefusedUntilTheOfferIsAcceptedOrWhenAnInductionExists() throws Exception {
        // Two variants, each on a fresh copy of the example: an offer reply status of 1040010, and
        // an application file that already links induction 99 in status 2. The change string
        // doubles as the assertion message.
        for (String change : new String[]{"replystatus", "inductioninfo"}) {
            JSONObject scenario = Scenario.example("induction-new-from-offer.json");
            JSONObject file = scenario.getJSONObject("data").getJSONArray("tsrsc_appfile_viewmabr").getJSONObject(0);
            if (change.equals("replystatus")) {
                file.getJSONObject("offerletter").put("replystatus", new JSONObject().fluentPut("id", 1040010));
            } else {
                file.put("inductioninfo", new JSONObject().fluentPut("id", 99).fluentPut("inductionstatus", "2"));
            }
            String out = Scenario.play(scenario);
            assertTrue(out.contains("tip: 候选人Offer环节未完成，或已存在有效的入职协同单据。"), change);
            assertTrue(out.contains("operation save: cancelled"), change);
            assertTrue(Store.rows("tso_inductioninfo").isEmpty(), change);
        }
    }

    @Test
    void saveWithoutProposedDepartmentIsRefusedBeforeNumbering() throws Exception {
        JSONObject scenario = Scenario.example("induction-new-from-offer.json");
        JSONArray steps = scenario.getJSONArray("steps");
        // Clearing the department as the third step, ahead of the save.
        steps.add(2, new JSONObject().fluentPut("set", "peadminorg").fluentPut("value", null));
        String out = Scenario.play(scenario);
        assertTrue(out.contains("tip: 请按要求填写\"拟入职部门\"。"));
        assertTrue(out.contains("operation save: cancelled"));
        assertTrue(Store.rows("tso_inductioninfo").isEmpty());
        // tso_offerfieswit stays empty too, so the refusal comes before anything is written.
        assertTrue(Store.rows("tso_offerfieswit").isEmpty());
    }
}
