/* Replaces the sibling module kd.tsc.tsrbd: receiver types of configured messages, with their preset base data ids. */
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgRecvType {
    CANDIDATE(1010L);

    private final Long baseDataId;

    CfgMsgRecvType(Long baseDataId) {
        this.baseDataId = baseDataId;
    }

    public Long getBaseDataId() {
        return baseDataId;
    }
}
