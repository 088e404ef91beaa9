package kd.tsc.tso.common.enums.offer.status;

/**
 * Audit status of an offer approval bill ("billstatus").
 */
public enum OfferAuditStatus {

    TEMP_STORAGE("A"),
    IN_AUDIT("B"),
    PASSED("C"),
    REJECTED("D"),
    ALR_ABANDON("E");

    private final String code;

    OfferAuditStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @return the status with this code, or null when none has it
     */
    public static OfferAuditStatus getStatusByCode(String code) {
        for (OfferAuditStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
