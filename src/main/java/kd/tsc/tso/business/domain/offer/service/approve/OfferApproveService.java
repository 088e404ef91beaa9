package kd.tsc.tso.business.domain.offer.service.approve;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Offer审批服务
 */
public class OfferApproveService {
    /** Offer参数配置，字段 needapprove 表示提交Offer是否需要审批 */
    private static final String PARAM_ENTITY = "tso_offerparamconfig";

    public enum Singleton {
        INSTANCE;

        private final OfferApproveService instance = new OfferApproveService();

        public OfferApproveService getInstance() {
            return instance;
        }
    }

    /**
     * 是否需要审批：取参数配置中的首行，未配置时不需要审批
     */
    public boolean isNeedApprove() {
        DynamicObject[] params = new HRBaseServiceHelper(PARAM_ENTITY).loadDynamicObjectArray(new QFilter[0]);
        return params != null && params.length > 0 && params[0].getBoolean("needapprove");
    }

    /**
     * 以页面上的审批单和Offer数据覆盖库中的数据，返回 (审批单, Offer)
     */
    public Pair<DynamicObject, DynamicObject> copyDynamicObject(AbstractFormPlugin plugin, DynamicObject offerBill, DynamicObject offer) {
        DynamicObject storedBill = OfferBillServiceHelper.getInstance().queryOne(offerBill.getPkValue());
        Object offerId = offer.getPkValue();
        if (offerId == null) {
            offerId = plugin.getView().getPageCache().get("offerid");
        }
        DynamicObject storedOffer = offerId == null ? null : OfferServiceHelper.getInstance().queryOne(Long.parseLong(offerId.toString()));
        return Pair.of(copy(offerBill, storedBill), copy(offer, storedOffer));
    }

    private DynamicObject copy(DynamicObject source, DynamicObject target) {
        if (target == null) {
            return source;
        }
        target.getValues().putAll(source.getValues());
        return target;
    }
}
