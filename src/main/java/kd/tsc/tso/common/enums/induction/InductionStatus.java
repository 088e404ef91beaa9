package kd.tsc.tso.common.enums.induction;

import kd.bos.dataentity.resource.ResManager;

/**
 * Status of an induction record ("inductionstatus").
 */
public enum InductionStatus {

    PRE_INDUCTION("1", "待发起入职"),
    INDUCTION_PROCESS("2", "入职办理中"),
    INDUCTED("3", "已入职"),
    TERMINATED("4", "已终止");

    private final String code;
    private final String name;

    InductionStatus(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, "InductionStatus_" + code, "tsc-tso-common");
    }

    /**
     * @return the status with this code, or null when none has it
     */
    public static InductionStatus getInductionStatus(String code) {
        for (InductionStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
