/*
 * Reads and writes induction records (entity tso_inductioninfo).
 */
package kd.tsc.tso.business.domain.induction.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InductionFormHelper extends HRBaseServiceHelper {

    private InductionFormHelper() {
        super("tso_inductioninfo");
    }

    /**
     * The selected properties of the induction record with this id, or null.
     */
    public DynamicObject queryOne(String select, long id) {
        return queryOne(select, new QFilter[]{new QFilter("id", "=", id)});
    }

    public enum Singleton {
        INSTANCE;

        private final InductionFormHelper instance = new InductionFormHelper();

        public InductionFormHelper getInstance() {
            return instance;
        }
    }
}
