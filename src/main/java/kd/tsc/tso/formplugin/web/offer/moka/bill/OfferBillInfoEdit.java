/*
 * Edit plug-in of the offer approval bill. After binding it shows the bill's offer, read only, in
 * "embedofferflex" (not when the offer page's own submit opens the bill: that offer may not be
 * stored yet) and keeps what the bill's button plug-ins read from the page caches: "offerid"
 * and "offerInfoPageId" on the bill, "offerAttachPageId" on the offer page, which holds the
 * attachment panel.
 */
package kd.tsc.tso.formplugin.web.offer.moka.bill;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * offer申请单：查看/编辑界面
 */
public class OfferBillInfoEdit extends HRCoreBaseBillEdit {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        DynamicObjectCollection entries = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Object offerId = entries.isEmpty() ? getView().getFormShowParameter().getCustomParam("offerid")
                : entries.get(0).getString("offer.id");
        if (offerId == null) {
            return;
        }
        getPageCache().put("offerid", String.valueOf(offerId));
        if (getView().getFormShowParameter().getCustomParam("invokeSubmit") != null) {
            return;
        }
        BillShowParameter offerParameter = new BillShowParameter();
        offerParameter.setFormId("tso_somk_offerbaseinfo");
        offerParameter.setPkId(Long.valueOf(String.valueOf(offerId)));
        offerParameter.setStatus(OperationStatus.VIEW);
        offerParameter.getOpenStyle().setShowType(ShowType.InContainer);
        offerParameter.getOpenStyle().setTargetKey("embedofferflex");
        getPageCache().put("offerInfoPageId", offerParameter.getPageId());
        getView().showForm(offerParameter);
        IFormView offerView = getView().getView(offerParameter.getPageId());
        if (offerView != null) {
            offerView.getPageCache().put("offerAttachPageId", offerParameter.getPageId());
        }
    }
}
