/* Stand-in for the host platform: the view of a list page; its focused row is the first id of the
   "selectedIds" custom param. */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.mvc.base.BaseView;

public class ListView extends BaseView {
    public String getBillFormId() {
        return getEntityId();
    }

    public Object getFocusRowPkId() {
        List<?> ids = getFormShowParameter().getCustomParam("selectedIds");
        return ids == null || ids.isEmpty() ? null : ids.get(0);
    }
}
