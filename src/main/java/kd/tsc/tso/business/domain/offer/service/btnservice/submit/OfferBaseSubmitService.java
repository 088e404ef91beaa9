/*
 * Submits an offer inside one required transaction, either directly as passed or as in audit with
 * an approval bill. canExecute rejects a blank candidate name, and any offer whose stored audit
 * status is already in audit or passed. Both submit paths go through submitOffer, which writes the
 * audit status, matching offer status and submitter, saves the offer and points the candidate's
 * application file at it. Any exception is logged and the rollback is marked. A false pair is then
 * returned instead of rethrowing.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Offer提交（BD场景）
 */
public class OfferBaseSubmitService {
    private static final Log LOG = LogFactory.getLog(OfferBaseSubmitService.class);
    private static final OfferBaseSubmitService INSTANCE = new OfferBaseSubmitService();

    public static OfferBaseSubmitService getInstance() {
        return INSTANCE;
    }

    /**
     * 基础校验：候选人必填，已提交的Offer不可再次提交
     */
    public void canExecute(DynamicObject offer, boolean needSave) {
        if (HRStringUtils.isEmpty(offer.getString("candidatename"))) {
            throw new KDBizException(ResManager.loadKDString("候选人不能为空。", "OfferBaseSubmitService_0", "tsc-tso-business"));
        }
        // An id of 0 means the offer was never saved, so there is no stored status and the repeat
        // check passes. The stored row, not the page object, decides.
        DynamicObject stored = offer.getLong("id") == 0L ? null
                : new HRBaseServiceHelper(offer.getDynamicObjectType().getName()).loadSingle(offer.getLong("id"));
        String auditStatus = stored == null ? null : stored.getString("auditstatus");
        if (OfferAuditStatus.IN_AUDIT.getCode().equals(auditStatus) || OfferAuditStatus.PASSED.getCode().equals(auditStatus)) {
            throw new KDBizException(ResManager.loadKDString("Offer已提交，请勿重复提交。", "OfferBaseSubmitService_1", "tsc-tso-business"));
        }
    }

    /**
     * 无需审批：Offer直接置为已审核
     *
     * @return key:是否成功；value:成功时为offerId，失败时为0
     */
    public Pair<Boolean, Long> mokaSubmitOfferWithoutApprove(DynamicObject offer, boolean needSave, boolean isCopy,
                                                            String operateName, IFormView view) {
        // The inner try keeps the handle open while the failure is logged and the rollback marked.
        // The caller gets a false pair, not an exception.
        try (TXHandle tx = TX.required()) {
            try {
                return Pair.of(Boolean.TRUE, submitOffer(offer, needSave, OfferAuditStatus.PASSED.getCode(), null));
            } catch (Exception e) {
                LOG.error(operateName + " offer without approve fail", e);
                tx.markRollback();
                return Pair.of(Boolean.FALSE, 0L);
            }
        }
    }

    /**
     * 需审批：审批单置为已提交并生效，Offer置为审批中并关联审批单
     *
     * @return key:是否成功；value:成功时为offerId，失败时为审批单id
     */
    public Pair<Boolean, Long> mokaSubmitOfferWithApprove(DynamicObject offer, DynamicObject offerApprove, boolean needSave,
                                                         boolean isCopy, String operateName, boolean needWfAssignPersons,
                                                         IFormView view) {
        // The bill id is read before the transaction so a failure can still report it; with no
        // bill it is 0.
        long approveId = offerApprove == null ? 0L : offerApprove.getLong("id");
        try (TXHandle tx = TX.required()) {
            try {
                // A missing bill is thrown inside the try, so it takes the same log-and-rollback
                // path and returns (false, 0).
                if (offerApprove == null) {
                    throw new KDBizException("offer approve bill not found");
                }
                // The bill is saved before the offer in the same transaction, so a failure while
                // saving the offer also marks the bill's change for rollback.
                offerApprove.set("billstatus", OfferAuditStatus.IN_AUDIT.getCode());
                offerApprove.set("enable", "1");
                OfferBillServiceHelper.getInstance().saveOfferBill(offerApprove);
                return Pair.of(Boolean.TRUE, submitOffer(offer, needSave, OfferAuditStatus.IN_AUDIT.getCode(), offerApprove.getPkValue()));
            } catch (Exception e) {
                LOG.error(operateName + " offer with approve fail", e);
                tx.markRollback();
                return Pair.of(Boolean.FALSE, approveId);
            }
        }
    }

    /**
     * 保存Offer的提交状态，并将候选人关联到该Offer
     */
    private long submitOffer(DynamicObject offer, boolean needSave, String auditStatus, Object approveId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(offer.getDynamicObjectType().getName());
        // With needSave the page object is saved. Otherwise the stored row is loaded and only the
        // fields below change, so unsaved page edits are not written.
        DynamicObject target = needSave ? offer : helper.loadSingle(offer.getLong("id"));
        if (target == null) {
            throw new KDBizException("offer not found: " + offer.getLong("id"));
        }
        target.set("auditstatus", auditStatus);
        long status = offerStatusOf(auditStatus);
        target.set("status", status);
        target.set("isdelete", Boolean.FALSE);
        target.set("submitter", RequestContext.get().getCurrUserId());
        target.set("submittime", new Date());
        // Only the approval path passes a bill id; a direct submit keeps whatever offerapprove the
        // offer already holds.
        if (approveId != null) {
            target.set("offerapprove", approveId);
        }
        // The pk returned by saveOne becomes the id, which gives a new offer its id. The page
        // object is then updated so callers see the saved state.
        long offerId = Long.parseLong(String.valueOf(helper.saveOne(target)));
        offer.set("id", offerId);
        offer.set("auditstatus", auditStatus);
        offer.set("status", status);
        linkAppFile(target, offerId);
        return offerId;
    }

    /** The offer status a submit leaves: passed when approved at once, else in approval. */
    public static long offerStatusOf(String auditStatus) {
        // Example: PASSED's audit code gives OfferStatus.PASSED; IN_AUDIT, or any other code,
        // gives IN_APPROVE.
        return (OfferAuditStatus.PASSED.getCode().equals(auditStatus) ? OfferStatus.PASSED : OfferStatus.IN_APPROVE).getCode();
    }

    private void linkAppFile(DynamicObject offer, long offerId) {
        long appfileId = offer.getLong("appfile.id");
        if (appfileId == 0L) {
            return;
        }
        HRBaseServiceHelper appfileHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        DynamicObject appfile = appfileHelper.queryOne(appfileId);
        if (appfile == null) {
            return;
        }
        // The file gets a bare offer reference holding only the id and the status just saved.
        DynamicObject offerRef = new DynamicObject(offer.getDynamicObjectType());
        offerRef.set("id", offerId);
        offerRef.set("status", offer.get("status"));
        appfile.set("offer", offerRef);
        appfileHelper.updateOne(appfile);
    }
}
