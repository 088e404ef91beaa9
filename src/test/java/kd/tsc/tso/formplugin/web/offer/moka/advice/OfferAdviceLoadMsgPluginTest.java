/*
 * Plays the offer-notice message scenario once and checks its printed output. The first line that
 * names each message flex panel must carry the expected parameters, and the send bar item must be
 * hidden. Only the currencies of rows 61 and 62 may reach the tsrbd_offertempreview cache.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Scenario;

class OfferAdviceLoadMsgPluginTest {

    @Test
    void candidateAndContactMessagePagesGetTheirParamsAndCurrenciesAreCached() throws Exception {
        String out = Scenario.play(Scenario.example("offer-notice-msg-pages.json"));
        // orElse("") turns a panel that never printed into an empty line, so the assertions below
        // fail cleanly instead of throwing.
        String candidate = out.lines().filter(l -> l.contains("in candidatenoticeflex")).findFirst().orElse("");
        assertTrue(candidate.contains("status=VIEW"));
        assertTrue(candidate.contains("sendtype=2") && candidate.contains("offerattachobjid=21"));
        assertTrue(candidate.contains("bccuser=[9], mkuser=[8, 9]") && candidate.contains("msgReceiverType=1010"));
        assertTrue(candidate.contains("validtime=2031-09-30") && candidate.contains("letterstatus=false"));
        String contact = out.lines().filter(l -> l.contains("in rcpersonopenflex")).findFirst().orElse("");
        assertTrue(contact.contains("msgReceiverType=1011") && contact.contains("msgSceneType=1080"));
        assertTrue(out.contains("visible false: bar_send"));
        // Passing out as the message prints the whole run when this fails. Row 63 is checked on
        // the lines below and must stay out of the cache.
        assertTrue(out.contains("[cache tsrbd_offertempreview] 61 = CNY"), out);
        assertTrue(out.contains("[cache tsrbd_offertempreview] 62 = USD"), out);
        assertFalse(out.contains("[cache tsrbd_offertempreview] 63"), out);
    }
}
