/*
 * Reads field edit switch settings: a JSON object of field key -> enable code.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

import org.apache.commons.lang3.tuple.Pair;

public class OfferFieldEnableService {

    private static final OfferFieldEnableService INSTANCE = new OfferFieldEnableService();

    public static OfferFieldEnableService getInstance() {
        return INSTANCE;
    }

    /**
     * Splits the settings into the keys to enable (left) and the keys to disable (right).
     */
    public Pair<List<String>, List<String>> partJsonByEnable(Map<String, Object> fieldEnableJson) {
        List<String> enable = new ArrayList<>();
        List<String> unEnable = new ArrayList<>();
        for (Map.Entry<String, Object> e : fieldEnableJson.entrySet()) {
            String v = String.valueOf(e.getValue());
            if (OfferFieldEnableEnum.NOT_ENABLE.getCode().equals(v)) {
                unEnable.add(e.getKey());
            } else {
                enable.add(e.getKey());
            }
        }
        return Pair.of(enable, unEnable);
    }
}
