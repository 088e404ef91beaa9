package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.MutexServiceHelper;

/**
 * 仅查看: a page is view-only when opened with the "onlyview" param, or when another user is editing its bill.
 */
public class OfferOnlyViewHelper {

    private static final String[] EDIT_BUTTONS = {"bar_edit", "bar_save", "bar_submit", "bar_cancel", "bar_del",
        "bar_sendoffer", "bar_startinduction", "bar_copy"};

    private OfferOnlyViewHelper() {
    }

    /**
     * True for an "onlyview" opening. An edit opening of a saved bill takes the bill's edit lock for the current user
     * (offers: the offer lock of OfferEditMutexHelper); when another user holds it the page must only be viewed, and
     * is marked "onlyview".
     */
    public static boolean checkIsOnlyView(FormShowParameter showParameter) {
        Object onlyView = showParameter.getCustomParam("onlyview");
        if (onlyView != null && ("1".equals(onlyView.toString()) || "true".equals(onlyView.toString()))) {
            return true;
        }
        if (!(showParameter instanceof BillShowParameter) || showParameter.getStatus() != OperationStatus.EDIT) {
            return false;
        }
        Object pkId = ((BillShowParameter) showParameter).getPkId();
        if (pkId == null || "0".equals(pkId.toString())) {
            return false;
        }
        long id = Long.parseLong(pkId.toString());
        String formId = showParameter.getFormId();
        boolean locked = formId != null && formId.contains("offer")
            ? OfferEditMutexHelper.requireMutex(id, new StringBuilder())
            : MutexServiceHelper.require(formId, id, OfferEditMutexHelper.OP_KEY);
        if (!locked) {
            // from now on the page is an "onlyview" opening, so the later checks (buttons, header) answer the same
            showParameter.setCustomParam("onlyview", "1");
        }
        return !locked;
    }

    /** Hides every button that changes the offer. */
    public static void initButtonVisible(IFormView view) {
        view.setVisible(Boolean.FALSE, EDIT_BUTTONS);
    }

    /** The header of a view-only page does not link to the application file. */
    public static void onlyViewForHeadInfo(IFormView view) {
        IFormView parent = view.getParentView();
        Object onlyView = parent == null ? null : parent.getFormShowParameter().getCustomParam("onlyview");
        if (onlyView == null) {
            onlyView = view.getFormShowParameter().getCustomParam("onlyview");
        }
        if (onlyView != null && ("1".equals(onlyView.toString()) || "true".equals(onlyView.toString()))) {
            view.setEnable(Boolean.FALSE, "appfilevector");
        }
    }
}
