/* Replaces the sibling module kd.tsc.tspr: reads candidate application files (store entity "tsrsc_appfile_viewmabr"). */
package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppFileHelper {

    public static final String ENTITY = "tsrsc_appfile_viewmabr";

    /** The application file with this id, or null. */
    public static DynamicObject queryOne(Long id) {
        return new HRBaseServiceHelper(ENTITY).loadSingle(id);
    }
}
