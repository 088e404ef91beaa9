/*
 * Reads, saves and deletes offer approval bills through one HRBaseServiceHelper bound to
 * tso_somk_offerapproveinfo, reached through a single shared instance.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer审批单（tso_somk_offerapproveinfo）数据服务
 */
public class OfferBillServiceHelper {
    private static final OfferBillServiceHelper INSTANCE = new OfferBillServiceHelper();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_somk_offerapproveinfo");

    public static OfferBillServiceHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(Object pk) {
        // A String key is parsed to a Long first: "1024" becomes 1024L, and a non-numeric String
        // throws NumberFormatException. Keys of any other type pass through unchanged.
        return helper.loadSingle(pk instanceof String ? Long.valueOf((String) pk) : pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(filters);
        // Returns the first matching row, or null when nothing matches.
        return rows == null || rows.length == 0 ? null : rows[0];
    }

    public Object saveOfferBill(DynamicObject offerBill) {
        return helper.saveOne(offerBill);
    }

    public void deleteByFilter(QFilter[] filters) {
        helper.deleteByFilter(filters);
    }
}
