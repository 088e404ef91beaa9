/*
 * Submits an offer application bill together with its offer. canExecute requires at least one
 * entry row and a loaded offer. mokaSubmitOfferBill then runs one required transaction. It marks
 * the bill in audit and enabled and saves it, then sets the offer's audit status, status and link
 * to the bill and saves the offer. Any exception is logged, rollback is marked and false is
 * returned.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;

/**
 * Offer申请单提交
 */
public class OfferBillSubmitService {
    private static final Log LOG = LogFactory.getLog(OfferBillSubmitService.class);
    private static final OfferBillSubmitService INSTANCE = new OfferBillSubmitService();

    public static OfferBillSubmitService getInstance() {
        return INSTANCE;
    }

    /**
     * 基础校验：申请单需有Offer分录，Offer需存在
     */
    public void canExecute(DynamicObject offerBill, DynamicObject offer) {
        // An empty entry collection and a null offer give the same message; the entries are not
        // compared with the offer.
        if (offerBill.getDynamicObjectCollection("entryentity").isEmpty() || offer == null) {
            throw new KDBizException(ResManager.loadKDString("Offer申请单没有关联的Offer。", "OfferBillSubmitService_0", "tsc-tso-business"));
        }
    }

    /**
     * 申请单置为已提交；Offer需审批时为审批中，否则为已审核，并关联申请单
     */
    public boolean mokaSubmitOfferBill(DynamicObject offerBill, DynamicObject offer, String operateName, boolean needWfAssignPersons) {
        try (TXHandle tx = TX.required()) {
            try {
                // The approval setting is read inside the try, so a failing lookup also ends in
                // rollback and false.
                boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
                offerBill.set("billstatus", OfferAuditStatus.IN_AUDIT.getCode());
                offerBill.set("enable", "1");
                OfferBillServiceHelper.getInstance().saveOfferBill(offerBill);
                // The bill is always set in audit, but without approval the offer is set to
                // passed. Its status follows through offerStatusOf; for example, the passed code
                // gives PASSED.
                String auditStatus = needApprove ? OfferAuditStatus.IN_AUDIT.getCode() : OfferAuditStatus.PASSED.getCode();
                offer.set("auditstatus", auditStatus);
                offer.set("status", OfferBaseSubmitService.offerStatusOf(auditStatus));
                offer.set("offerapprove", offerBill.getPkValue());
                new HRBaseServiceHelper(offer.getDynamicObjectType().getName()).saveOne(offer);
                return true;
            } catch (Exception e) {
                LOG.error(operateName + " offer bill fail", e);
                tx.markRollback();
                return false;
            }
        }
    }
}
