/* Stand-in for the host platform: the edit locks of a page's row (the lock table is MutexServiceHelper). */
package kd.bos.form.operate;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.MutexServiceHelper;

public class MutexHelper {
    /** Releases the current user's locks on the row the page shows. */
    public static void release(IFormView view) {
        if (!(view.getFormShowParameter() instanceof BillShowParameter)) {
            return;
        }
        Object pkId = ((BillShowParameter) view.getFormShowParameter()).getPkId();
        if (pkId != null) {
            MutexServiceHelper.releaseAll(view.getEntityId(), pkId);
            ((BaseView) view).print("mutex released " + view.getEntityId() + " id=" + pkId);
        }
    }
}
