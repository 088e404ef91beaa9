/* Replaces the sibling module kd.tsc.tsrbd: filters of the recruitment base data used by reward rules. */
package kd.tsc.tsrbd.business.domain.rewardrule;

import kd.bos.orm.query.QFilter;

public class RewardRuleQFilterHelper {

    /** Recruitment scenes ("tsrbd_recruscene") that belong to the recruitment type. */
    public static QFilter queryRecrusceneByRecrutyp(long recrutypId) {
        return new QFilter("recrutyp.id", "=", recrutypId);
    }
}
