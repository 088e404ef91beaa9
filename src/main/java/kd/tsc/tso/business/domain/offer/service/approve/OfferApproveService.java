/*
 * Answers whether offers need approval and merges page data over stored records. The enum holds
 * the one shared instance. copyDynamicObject reloads the approval bill and the offer, then writes
 * all of the page objects' values over the loaded ones. The returned pair holds the stored objects
 * carrying the page's values.
 */
package kd.tsc.tso.business.domain.offer.service.approve;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Offer审批服务
 */
public class OfferApproveService {
    public enum Singleton {
        INSTANCE;

        private final OfferApproveService instance = new OfferApproveService();

        public OfferApproveService getInstance() {
            return instance;
        }
    }

    /**
     * 是否需要审批：Offer参数配置中的 needapprove，未配置时不需要审批
     */
    public boolean isNeedApprove() {
        return OfferParamConfigService.getInstance().isNeedApprove();
    }

    /**
     * 以页面上的审批单和Offer数据覆盖库中的数据，返回 (审批单, Offer)
     */
    public Pair<DynamicObject, DynamicObject> copyDynamicObject(AbstractFormPlugin plugin, DynamicObject offerBill, DynamicObject offer) {
        DynamicObject storedBill = OfferBillServiceHelper.getInstance().queryOne(offerBill.getPkValue());
        Object offerId = offer.getPkValue();
        // A new offer may have no pk yet; its id is then taken from the page cache's "offerid".
        if (offerId == null) {
            offerId = plugin.getView().getPageCache().get("offerid");
        }
        DynamicObject storedOffer = offerId == null ? null : OfferServiceHelper.getInstance().queryOne(Long.parseLong(offerId.toString()));
        return Pair.of(copy(offerBill, storedBill), copy(offer, storedOffer));
    }

    private DynamicObject copy(DynamicObject source, DynamicObject target) {
        // When nothing is stored (no id, or no row found), the page object itself is returned
        // unchanged.
        if (target == null) {
            return source;
        }
        target.getValues().putAll(source.getValues());
        return target;
    }
}
