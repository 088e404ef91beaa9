/*
 * Checks the letter preview form in three cases: a template filled from the offer's values and
 * salary lines, an offer id passed as text, and a stored letter shown by its sent content.
 */
package kd.tsc.tso.formplugin.web.offer.letter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenario;

class OfferLetterPreviewInfoPluginTest {

    @Test
    void templateIsFilledWithTheOffersValuesAndSalaryLines() throws Exception {
        String out = Scenario.play(Scenario.example("offer-letter-template-preview.json"));
        // The offer's values and both salary lines, monthly and yearly, with amounts shown after
        // the ￥ sign.
        assertTrue(out.contains("content html = <p>Dear Li Lei, we offer you Java Engineer at Shenzhen HQ: "
            + "￥8000 a month, ￥20000 a year."), out);
    }

    @Test
    void anOfferIdPassedAsTextIsPreviewedAlike() throws Exception {
        JSONObject scenario = Scenario.example("offer-letter-template-preview.json");
        // The same id 10 as a string must give the same preview.
        scenario.getJSONObject("open").getJSONObject("params").put("offerid", "10");
        String out = Scenario.play(scenario);
        assertTrue(out.contains("content html = <p>Dear Li Lei, we offer you Java Engineer"), out);
    }

    @Test
    void aStoredLetterShowsItsSentContent() {
        String out = Scenario.play("{\"user\": {\"id\": 1, \"name\": \"hr01\"}, \"data\": {\"tso_offerletter\": [{\"id\": 20,"
            + " \"lettercontent_tag\": \"<p>Draft</p>\", \"sendlettercontent_tag\": \"<p>Sent, reply by {validtime}</p>\"}]},"
            + " \"open\": {\"formId\": \"tso_offerletter_preview\", \"status\": \"VIEW\", \"params\": {\"letterid\": 20}},"
            + " \"steps\": []}");
        // The sent content is shown rather than lettercontent_tag, and its {validtime} is replaced
        // by the validity placeholder text.
        assertTrue(out.contains("content html = <p>Sent, reply by {Offer Letter有效期}</p>"), out);
    }
}
