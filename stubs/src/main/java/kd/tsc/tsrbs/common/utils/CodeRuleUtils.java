/* Replaces the sibling module kd.tsc.tsrbs: bill numbers from the host's code rules. */
package kd.tsc.tsrbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class CodeRuleUtils {

    /** Gives the bill a new number in the field unless it already has one. */
    public static void generateOneCodeRule(String field, String entity, DynamicObject data) {
        String number = data.getString(field);
        if (number == null || number.isEmpty()) {
            data.set(field, CodeRuleServiceHelper.getNumber(entity, data, null));
        }
    }
}
