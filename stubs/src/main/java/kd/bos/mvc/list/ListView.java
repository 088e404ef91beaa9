/* Stand-in for the host platform: the view of a list page; its selected rows are the ids of the
   "selectedRows" custom param (the focused row is the first one). */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.mvc.base.BaseView;

public class ListView extends BaseView {
    public String getBillFormId() {
        return getEntityId();
    }

    public Object getFocusRowPkId() {
        ListSelectedRowCollection rows = getSelectedRows();
        return rows.isEmpty() ? null : rows.get(0).getPrimaryKeyValue();
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        List<?> ids = getFormShowParameter().getCustomParam("selectedRows");
        if (ids != null) {
            for (Object id : ids) {
                rows.add(new ListSelectedRow(id));
            }
        }
        return rows;
    }
}
