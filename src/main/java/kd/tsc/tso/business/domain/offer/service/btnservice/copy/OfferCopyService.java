package kd.tsc.tso.business.domain.offer.service.btnservice.copy;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * Offer 复制: a page opened with the "copy" param ("1") shows a new offer made from the loaded one.
 */
public class OfferCopyService {

    private static final OfferCopyService INSTANCE = new OfferCopyService();

    private OfferCopyService() {
    }

    public static OfferCopyService getInstance() {
        return INSTANCE;
    }

    public boolean isViewFromCopy(IFormView view) {
        Object copy = view.getFormShowParameter().getCustomParam("copy");
        return copy != null && "1".equals(copy.toString());
    }

    /** Turns the loaded offer into a new one: new id and number, not applied, no letter, applied by the current user now. */
    public static void initOfferModel(IDataModel model, IFormView view) {
        String entity = "tso_somk_offerbase";
        model.setValue("id", ORM.create().genLongId(entity));
        model.setValue("number", CodeRuleServiceHelper.readNumber(entity, model.getDataEntity(true), null));
        model.setValue("status", OfferStatus.PRE_APPLY.getCode());
        model.setValue("offerletter", null);
        model.setValue("applicant", RequestContext.get().getCurrUserId());
        model.setValue("applytime", new Date());
        model.setDataChanged(true);
    }

    /** A copy can only be saved, submitted or cancelled. */
    public void initButtonForCopy(IFormView view) {
        view.setVisible(Boolean.TRUE, "bar_save", "bar_submit", "bar_cancel");
        view.setVisible(Boolean.FALSE, "bar_edit", "bar_copy", "bar_sendoffer", "bar_del");
    }
}
