package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Status of an offer: the id of its "status" base data.
 */
public enum OfferStatus {

    PRE_APPLY(1010010L, "待申请"),
    IN_APPROVE(1010020L, "审批中"),
    PASSED(1010030L, "已通过"),
    TERMINATED(1010040L, "已终止"),
    ABANDON(1010050L, "已作废");

    private final Long code;
    private final String name;

    OfferStatus(Long code, String name) {
        this.code = code;
        this.name = name;
    }

    public Long getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, "OfferStatus_" + code, "tsc-tso-common");
    }

    /**
     * @return the status with this base data id, or null when none has it
     */
    public static OfferStatus getByCode(long code) {
        for (OfferStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
