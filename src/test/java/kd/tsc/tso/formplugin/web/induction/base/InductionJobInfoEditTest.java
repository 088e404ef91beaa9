/*
 * Checks how the induction form's job section filters and fills its F7 fields under the three post
 * assign modes played by the job-info example. It also checks how a position from the offer brings
 * its department and company. The order of two set lines is tested by comparing their indexOf
 * positions in the log, a larger index meaning a later event.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenario;

class InductionJobInfoEditTest {

    @Test
    void jobFiltersFollowThePostAssignModes() throws Exception {
        String out = Scenario.play(Scenario.example("induction-job-info.json"));
        // mode 2: positions of the department, the position's job and the job's schemes
        assertTrue(out.contains("peposition must input = true"));
        assertTrue(out.contains("F7 peposition filters [adminorg = 20]"));
        // In mode 2 the job cannot be picked directly; it is filled from the chosen position.
        assertTrue(out.contains("f7 pejob: refused, the control is disabled or hidden"));
        assertTrue(out.contains("F7 joblevel filters [joblevelscm = 66]"));
        assertTrue(out.contains("F7 jobgrade filters [jobgradescm = 77]"));
        // indexOf gives -1 for an absent line, so a missing job line makes this comparison fail.
        assertTrue(out.indexOf("set pejob = hbjm_jobhr#45") > out.indexOf("set peposition = hbpo_positionhr#301"));
        // mode 3: the standard position's job
        assertTrue(out.contains("pestdposition must input = true"));
        assertTrue(out.indexOf("set pejob = hbjm_jobhr#46") > out.indexOf("set pestdposition = hbpo_stdposition#400"));
        // mode 1: the job is chosen freely, the sequence hidden
        assertTrue(out.contains("visible false: jobscm"));
        // An empty filter list leaves the job F7 unrestricted in mode 1, while the department F7
        // still filters on enable = 1.
        assertTrue(out.contains("F7 pejob filters []"));
        assertTrue(out.contains("F7 peadminorg filters [enable = 1]"));
    }

    @Test
    void positionIsDisabledWithoutADepartment() throws Exception {
        JSONObject scenario = Scenario.example("induction-job-info.json");
        // Replaces all example steps: clear the department, then try the position F7.
        scenario.put("steps", JSONArray.parseArray("[{\"set\": \"peadminorg\", \"value\": null}, {\"f7\": \"peposition\"}]"));
        String out = Scenario.play(scenario);
        // Clearing the department clears the position and disables it, so the F7 is refused.
        assertTrue(out.contains("set peposition = null"));
        assertTrue(out.contains("enable false: peposition"));
        assertTrue(out.contains("f7 peposition: refused, the control is disabled or hidden"));
    }

    @Test
    void aPositionFromTheOfferBringsItsDepartmentAndTheDepartmentItsCompany() throws Exception {
        JSONObject scenario = Scenario.example("induction-new-from-offer.json");
        JSONObject data = scenario.getJSONObject("data");
        JSONObject offer = data.getJSONArray("tso_somk_offerbase").getJSONObject(0);
        // The offer keeps only a position, in mode 2, so department, company and job all have to
        // be derived from it.
        offer.keySet().removeAll(List.of("peadminorg", "pecompany", "pejob"));
        offer.put("postassignmode", "2");
        offer.put("peposition", JSONObject.parseObject("{\"id\": 300, \"entity\": \"hbpo_positionhr\"}"));
        JSONObject jobInfo = Scenario.example("induction-job-info.json").getJSONObject("data");
        // Position and organisation rows are borrowed from the job-info example so the lookups
        // find data.
        data.put("hbpo_positionhr", jobInfo.get("hbpo_positionhr"));
        data.put("haos_adminorghr", jobInfo.get("haos_adminorghr"));
        // With no steps, only the prefill done on opening runs.
        scenario.put("steps", new JSONArray());
        String out = Scenario.play(scenario);
        assertTrue(out.indexOf("set peadminorg = haos_adminorghr#20") > out.indexOf("set peposition = hbpo_positionhr#300"), out);
        // The trailing newline keeps company id 2 from matching a longer id such as 20.
        assertTrue(out.contains("set pecompany = haos_adminorghr#2\n"), out);
    }
}
