/*
 * Reads offer records of tso_somk_offerbase through a single shared instance, adding lookups by id
 * and by filters on top of HRBaseServiceHelper.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer 数据读写 (entity tso_somk_offerbase).
 */
public class OfferServiceHelper extends HRBaseServiceHelper {

    public static final String ENTITY = "tso_somk_offerbase";

    private static final OfferServiceHelper INSTANCE = new OfferServiceHelper();

    private OfferServiceHelper() {
        super(ENTITY);
    }

    public static OfferServiceHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject getOfferById(Long offerId) {
        // A null id returns null without running a query.
        return offerId == null ? null : queryOne(offerId);
    }

    public DynamicObject queryOfferInfoById(String selectProperties, long offerId) {
        // Only the listed properties are loaded, for the offer whose id matches.
        return queryOne(selectProperties, new QFilter("id", "=", offerId).toArray());
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    /** Offer rows matching every non-null filter; the offer info page (tso_somk_offerbaseinfo) shows these rows. */
    @Override
    public int count(String entity, QFilter[] filters) {
        return super.count("id", Arrays.stream(filters).filter(Objects::nonNull).toArray(QFilter[]::new));
    }
}
