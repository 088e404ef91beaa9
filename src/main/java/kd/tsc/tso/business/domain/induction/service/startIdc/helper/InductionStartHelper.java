/*
 * Writes induction records (entity tso_inductioninfo) while an induction is started.
 */
package kd.tsc.tso.business.domain.induction.service.startIdc.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InductionStartHelper extends HRBaseServiceHelper {

    private static final InductionStartHelper INSTANCE = new InductionStartHelper();

    private InductionStartHelper() {
        super("tso_inductioninfo");
    }

    public static InductionStartHelper getInstance() {
        return INSTANCE;
    }
}
