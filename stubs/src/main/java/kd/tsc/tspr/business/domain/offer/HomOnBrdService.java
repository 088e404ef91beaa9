/* Replaces the sibling module kd.tsc.tspr: creates the on-boarding record of a launched induction
   (store entity "hom_onbrdinfo", one row per application file). */
package kd.tsc.tspr.business.domain.offer;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;

public class HomOnBrdService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_onbrdinfo");

    /** Saves the on-boarding row of the file; a file already on-boarding gets its row updated. */
    public void createOnBrd(LaunchInductionInfo info) {
        if (info == null || info.getAppfileId() == null || info.getAppfileId() == 0L) {
            throw new KDBizException("createOnBrd: no application file.");
        }
        DynamicObject row = helper.queryOne("id", new QFilter[]{new QFilter("appfile", "=", info.getAppfileId())});
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
        }
        row.set("appfile", info.getAppfileId());
        if (info.getInductionOfferDataBo() != null) {
            for (Map.Entry<String, Object> e : info.getInductionOfferDataBo().getValues().entrySet()) {
                if (e.getValue() instanceof List) {
                    DynamicObjectCollection col = new DynamicObjectCollection("supervisor");
                    for (Object id : (List<?>) e.getValue()) {
                        col.addNew().set("fbasedataid_id", id);
                    }
                    row.set(e.getKey(), col);
                } else {
                    row.set(e.getKey(), e.getValue());
                }
            }
        }
        row.set("createtime", new Date());
        helper.saveOne(row);
    }
}
