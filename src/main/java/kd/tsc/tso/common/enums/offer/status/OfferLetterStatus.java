package kd.tsc.tso.common.enums.offer.status;

/**
 * Status of an offer letter: the id of its "letterstatus" base data; NULL when the offer has no
 * letter or the letter no status.
 */
public enum OfferLetterStatus {

    NULL(0L),
    PRE_SEND(1030010L),
    SENT(1030020L),
    NOSEND_OUTTIME(1030030L),
    PRE_GENERATE(1030040L);

    private final Long code;

    OfferLetterStatus(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }

    public static OfferLetterStatus getByCode(long code) {
        for (OfferLetterStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return NULL;
    }
}
