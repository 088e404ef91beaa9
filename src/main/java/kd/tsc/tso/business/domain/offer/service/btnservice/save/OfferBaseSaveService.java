/*
 * After a copied offer is saved, points the page at the saved record by setting the new id on the
 * show parameter and on the page's data entity. Pages not opened as a copy are left alone.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.save;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;

/**
 * Offer保存后处理
 */
public class OfferBaseSaveService {
    private static final OfferBaseSaveService INSTANCE = new OfferBaseSaveService();

    public static OfferBaseSaveService getInstance() {
        return INSTANCE;
    }

    /**
     * 复制产生的Offer保存成功后，页面指向新保存的Offer
     */
    public void afterSaveSuccessForCopy(IFormView view, Long offerId) {
        if (!OfferCopyService.getInstance().isViewFromCopy(view)) {
            return;
        }
        ((BillShowParameter) view.getFormShowParameter()).setPkId(offerId);
        view.getModel().getDataEntity(true).set("id", offerId);
    }
}
