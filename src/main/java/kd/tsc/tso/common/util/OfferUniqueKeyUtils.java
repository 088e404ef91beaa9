package kd.tsc.tso.common.util;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * The job-seeking unique key ("pindexes") of an offer: the candidate's contact data, so the same
 * candidate gives the same key.
 */
public class OfferUniqueKeyUtils {

    public enum Strategy {
        /** key of a new offer, from the candidate phone and email */
        INIT(new String[]{"candidatephone", "candidateemail"});

        private final String[] fields;

        Strategy(String[] fields) {
            this.fields = fields;
        }
    }

    /**
     * @return the non-empty values of the strategy's fields, trimmed, lower-case, joined with "|"
     */
    public static String getPrimaryIndex(DynamicObject offer, Strategy strategy) {
        StringJoiner joiner = new StringJoiner("|");
        for (String field : strategy.fields) {
            String value = offer.containsProperty(field) ? offer.getString(field) : null;
            if (HRStringUtils.isNotEmpty(value)) {
                joiner.add(value.trim().toLowerCase());
            }
        }
        return joiner.toString();
    }
}
