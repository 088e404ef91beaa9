/*
 * Induction records (entity tso_inductioninfo) as the offer side reads and updates them.
 */
package kd.tsc.tso.business.domain.offer.helper.induction;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InductionServiceHelper extends HRBaseServiceHelper {

    private InductionServiceHelper() {
        super("tso_inductioninfo");
    }

    public enum Singleton {
        INSTANCE;

        private final InductionServiceHelper instance = new InductionServiceHelper();

        public InductionServiceHelper getInstance() {
            return instance;
        }
    }
}
