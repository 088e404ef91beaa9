package kd.tsc.tso.formplugin.web.offer.letter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Scenario;

class OfferLetterPreviewInfoPluginTest {

    @Test
    void templateIsFilledWithTheOffersValuesAndSalaryLines() throws Exception {
        String out = Scenario.play(Scenario.example("offer-letter-template-preview.json"));
        assertTrue(out.contains("content html = <p>Dear Li Lei, we offer you Java Engineer at Shenzhen HQ: "
            + "￥8000 a month, ￥20000 a year."), out);
    }
}
