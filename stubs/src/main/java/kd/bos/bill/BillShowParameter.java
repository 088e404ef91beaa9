/* Stand-in for the host platform: the show parameter of a bill page, with the row it shows. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** The stand-in opens a bill by its status alone; the bill status changes nothing. */
    public void setBillStatus(BillOperationStatus billStatus) {
    }
}
