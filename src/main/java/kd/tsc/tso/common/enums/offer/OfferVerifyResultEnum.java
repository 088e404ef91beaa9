package kd.tsc.tso.common.enums.offer;

/**
 * Outcome of verifying the offers an operation runs on.
 */
public enum OfferVerifyResultEnum {

    ALL_PASS("1"),
    PART_PASS("2"),
    ALL_FAIL("3");

    private final String code;

    OfferVerifyResultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
