package kd.tsc.tso.common.enums.offer;

import kd.bos.dataentity.resource.ResManager;

/**
 * Reasons why an induction cannot be started; the code is the failed reason of a verify result.
 */
public enum OfferErrorEnum {

    INDUCTION_START_ERR_001("induction_start_001", "入职协同已被删除，请刷新数据。"),
    INDUCTION_START_ERR_002("induction_start_002", "只有待发起入职的入职协同才能发起入职。"),
    INDUCTION_START_ERR_003("induction_start_003", "候选人已被删除，请刷新数据。"),
    INDUCTION_START_ERR_005("induction_start_005", "入职信息不完整，请补充后再发起入职。");

    private final String code;
    private final String msg;

    OfferErrorEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return ResManager.loadKDString(msg, "OfferErrorEnum_" + code, "tsc-tso-common");
    }
}
