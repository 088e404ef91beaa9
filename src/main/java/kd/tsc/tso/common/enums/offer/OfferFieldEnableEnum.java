package kd.tsc.tso.common.enums.offer;

/**
 * Whether a field may be edited; the code is what the field edit switch JSON stores.
 */
public enum OfferFieldEnableEnum {

    ENABLE("1"),
    NOT_ENABLE("0");

    private final String code;

    OfferFieldEnableEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
