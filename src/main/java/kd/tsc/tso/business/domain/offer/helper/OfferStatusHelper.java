package kd.tsc.tso.business.domain.offer.helper;

import java.util.HashMap;
import java.util.Map;

import kd.tsc.tso.common.enums.induction.InductionStatus;

/**
 * 状态标签的显示元数据.
 */
public class OfferStatusHelper {

    /** Fore colours of the status tag, one per status in declaration order. */
    private static final String[] COLORS = {"#276FF5", "#FF991C", "#1BA854", "#FB2323", "#999999"};

    private OfferStatusHelper() {
    }

    public static Map<String, Object> getStatusMetaDataMap(InductionStatus status) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("text", status.getName());
        map.put("forecolor", COLORS[status.ordinal() % COLORS.length]);
        return map;
    }
}
