/*
 * Fills the offer header's labels from a prepared header object and handles the candidate-name
 * link. The candidate name and application-file id come from the page's "offer" bill when set.
 * Otherwise they come from custom parameters of the header or of its parent page. The before-click
 * handler cancels the click when no application file is found. The click handler opens the file in
 * a new main tab, read only.
 */
package kd.tsc.tso.business.domain.offer.service.head;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;

/**
 * 表头页面: writes the header labels and opens the candidate's application file from the name link.
 */
public class OfferHeadFormPluginService {

    private static final OfferHeadFormPluginService INSTANCE = new OfferHeadFormPluginService();

    private static final String APPFILE_FORM = "tsrsc_appfile_viewmabr";

    private OfferHeadFormPluginService() {
    }

    public static OfferHeadFormPluginService getInstance() {
        return INSTANCE;
    }

    public void initPageInfo(IFormView view, OfferHeadInfoBO bo) {
        setText(view, "number", bo.getNumber());
        setText(view, "applytime", bo.getApplyTime());
        setText(view, "applicant", bo.getApplicantName());
        setText(view, "recrutyp", bo.getRecruitType());
        setText(view, "busunitname", bo.getBusUnit());
        // A missing offer status leaves the label's existing text as it was, while the other
        // fields show "-" when null.
        if (bo.getOfferStatus() != null) {
            setText(view, "status", bo.getOfferStatus().getName());
        }
        DynamicObject bill = (DynamicObject) view.getModel().getValue("offer");
        // Without a bill the name falls back to the "name" parameter; null then shows as "-"
        // through setText.
        Object name = bill == null ? getParam(view, "name") : bill.getString("candidatename");
        setText(view, "candidatename", name == null ? null : name.toString());
    }

    /** The name link works only when the bill has an application file. */
    public void handleCddNameBeforeClickEvt(BeforeClickEvent evt, IFormView view) {
        if (isAppFileLink(evt) && getAppFileId(view) == 0L) {
            evt.setCancel(true);
        }
    }

    /** Opens the application file of the bill in a new tab, read only. */
    public void handleCddNameLblClickEvt(EventObject evt, IFormView view) {
        long appFileId = getAppFileId(view);
        if (!isAppFileLink(evt) || appFileId == 0L) {
            return;
        }
        BillShowParameter param = new BillShowParameter();
        param.setFormId(APPFILE_FORM);
        param.setPkId(appFileId);
        param.setStatus(OperationStatus.VIEW);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }

    private boolean isAppFileLink(EventObject evt) {
        // Only clicks on the control keyed "appfilevector" are handled; other sources pass through
        // both handlers.
        return evt.getSource() instanceof Control && "appfilevector".equals(((Control) evt.getSource()).getKey());
    }

    private long getAppFileId(IFormView view) {
        DynamicObject bill = (DynamicObject) view.getModel().getValue("offer");
        if (bill != null && bill.getDynamicObject("appfile") != null) {
            return bill.getDynamicObject("appfile").getLong("id");
        }
        // The parameter is parsed as a long. An unset parameter gives 0, which both handlers treat
        // as no file.
        Object appFile = getParam(view, "appfile");
        return appFile == null ? 0L : Long.parseLong(appFile.toString());
    }

    private void setText(IFormView view, String key, String text) {
        Control control = view.getControl(key);
        // Controls that are absent or are not labels are ignored.
        if (control instanceof Label) {
            ((Label) control).setText(text == null ? "-" : text);
        }
    }

    /** A parameter of the header, else of the page that shows it. */
    private Object getParam(IFormView view, String key) {
        Object value = view.getFormShowParameter().getCustomParam(key);
        IFormView parent = view.getParentView();
        // The parent is consulted only when the header's own parameter is null.
        return value == null && parent != null ? parent.getFormShowParameter().getCustomParam(key) : value;
    }
}
