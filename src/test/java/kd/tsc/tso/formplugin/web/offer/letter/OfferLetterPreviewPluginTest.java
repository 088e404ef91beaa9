/*
 * Checks the preview built from text cached in appCache: every {validtime} is replaced, both on
 * open and on the slide event. A null cached text opens an empty preview without an exception.
 */
package kd.tsc.tso.formplugin.web.offer.letter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenario;

class OfferLetterPreviewPluginTest {

    @Test
    void everyValidTimeIsReplacedOnOpenAndOnTheSlideEvent() throws Exception {
        String out = Scenario.play(Scenario.example("offer-letter-cached-preview.json"));
        assertFalse(out.contains("{validtime}"));
        // Two occurrences of each phrase, one from opening and one from the slide event.
        assertEquals(2, out.split("valid until \\{Offer Letter有效期\\}").length - 1);
        assertEquals(2, out.split("Reply before \\{Offer Letter有效期\\}").length - 1);
    }

    @Test
    void withNoCachedTextThePreviewOpensEmpty() throws Exception {
        JSONObject scenario = Scenario.example("offer-letter-cached-preview.json");
        scenario.getJSONObject("appCache").getJSONObject("tso_offerletterinfo").put("richtexteditorap", null);
        String out = Scenario.play(scenario);
        assertFalse(out.contains("exception"), out);
        // The content line ends straight after the equals sign.
        assertTrue(out.contains("content html = \n"), out);
    }
}
