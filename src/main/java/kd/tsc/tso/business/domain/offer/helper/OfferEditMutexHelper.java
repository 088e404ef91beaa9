package kd.tsc.tso.business.domain.offer.helper;

import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.operate.MutexHelper;
import kd.bos.servicehelper.MutexServiceHelper;

/**
 * Offer 编辑互斥锁: one "modify" lock per offer, held by the user who edits it.
 */
public class OfferEditMutexHelper {

    public static final String ENTITY = "tso_somk_offerbase";

    public static final String OP_KEY = "modify";

    private OfferEditMutexHelper() {
    }

    /** Takes the offer's edit lock (host lock table) for the current user; false (with the reason in errorMsg) when another user holds it. */
    public static boolean requireMutex(Long offerId, StringBuilder errorMsg) {
        if (offerId == null || offerId == 0L) {
            return true;
        }
        if (MutexServiceHelper.require(ENTITY, offerId, OP_KEY)) {
            return true;
        }
        errorMsg.append(ResManager.loadKDString("该Offer正在被其他用户（{0}）编辑，请稍后再试。", "OfferEditMutexHelper_0",
            "tsc-tso-business", MutexServiceHelper.holder(ENTITY, offerId, OP_KEY)));
        return false;
    }

    public static void releaseMutex(Long offerId) {
        if (offerId != null) {
            MutexServiceHelper.release(ENTITY, offerId, OP_KEY);
        }
    }

    /** Releases the offer's edit lock only when the current user holds it. */
    public static void releaseMutexIfIsCurrentUser(long offerId) {
        Long holder = MutexServiceHelper.holder(ENTITY, offerId, OP_KEY);
        if (Objects.equals(holder, RequestContext.get().getCurrUserId())) {
            MutexServiceHelper.release(ENTITY, offerId, OP_KEY);
        }
    }

    /** As above, and drops the locks the page itself took on its bill. */
    public static void releaseMutexIfIsCurrentUser(IFormView view, long offerId) {
        releaseMutexIfIsCurrentUser(offerId);
        MutexHelper.release(view);
    }
}
