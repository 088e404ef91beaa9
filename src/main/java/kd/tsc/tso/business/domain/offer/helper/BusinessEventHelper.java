/*
 * Business events (entity tso_businessevent): one record per business object (busid) whose
 * callback a later step runs, e.g. the start of an induction for an application file.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessEventHelper extends HRBaseServiceHelper {

    private static final BusinessEventHelper INSTANCE = new BusinessEventHelper();

    private BusinessEventHelper() {
        super("tso_businessevent");
    }

    public static BusinessEventHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Whether an event is recorded for this business id.
     */
    public boolean isExists(long busId) {
        return isExists(new QFilter[]{new QFilter("busid", "=", busId)});
    }
}
