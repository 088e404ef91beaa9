package kd.tsc.tso.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

/**
 * Field edit switches of an induction: field key -> enable code ("1" editable, "0" locked).
 */
public class InductionFieldEditSwitch {

    /**
     * Fields of the induction form that the switches govern.
     */
    private static final String[] FIELDS = {"recruscene", "peadminorg", "postassignmode", "peposition", "pestdposition",
        "pejob", "jobgrade", "joblevel", "emprelationtype", "laborreltypecls", "pemploymenttime", "placework",
        "supervisor", "ishaveperiodterm", "pperiodterm", "pperiodtermunit"};

    private final Map<String, String> fieldEditSetting = new LinkedHashMap<>();

    /**
     * @return switches with every governed field editable
     */
    public static InductionFieldEditSwitch init() {
        InductionFieldEditSwitch fieldEditSwitch = new InductionFieldEditSwitch();
        for (String field : FIELDS) {
            fieldEditSwitch.addFieldEditSetting(field, OfferFieldEnableEnum.ENABLE);
        }
        return fieldEditSwitch;
    }

    public void addFieldEditSetting(String field, OfferFieldEnableEnum enable) {
        fieldEditSetting.put(field, enable.getCode());
    }

    public Map<String, String> getFieldEditSetting() {
        return fieldEditSetting;
    }
}
