package kd.tsc.tso.business.domain.offer.service.head;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * 表头信息: reads the header values of an offer (or induction) row.
 */
public class OfferHeadInfoService {

    private static final OfferHeadInfoService INSTANCE = new OfferHeadInfoService();

    private OfferHeadInfoService() {
    }

    public static OfferHeadInfoService getInstance() {
        return INSTANCE;
    }

    /** The bill id the header shows: the "offerid"/"id" param, else the header's or its parent's pk id. */
    public Long getPkId(IFormView view) {
        FormShowParameter param = view.getFormShowParameter();
        for (String key : new String[]{"offerid", "offerId", "id"}) {
            Object value = param.getCustomParam(key);
            if (value != null && !value.toString().isEmpty()) {
                return Long.valueOf(value.toString());
            }
        }
        if (param instanceof BillShowParameter && ((BillShowParameter) param).getPkId() != null) {
            return Long.valueOf(((BillShowParameter) param).getPkId().toString());
        }
        IFormView parent = view.getParentView();
        if (parent != null && parent.getFormShowParameter() instanceof BillShowParameter) {
            Object pk = ((BillShowParameter) parent.getFormShowParameter()).getPkId();
            return pk == null ? 0L : Long.valueOf(pk.toString());
        }
        return 0L;
    }

    /** Header of the offer held in the page's "offer" field; a copied offer shows the "number" param instead. */
    public OfferHeadInfoBO getOfferHeadInfoBoForBase(IFormView view) {
        DynamicObject offer = (DynamicObject) view.getModel().getValue("offer");
        OfferHeadInfoBO bo = new OfferHeadInfoBO();
        if (offer == null) {
            return bo;
        }
        Object number = view.getFormShowParameter().getCustomParam("number");
        bo.setNumber(number != null ? number.toString() : offer.getString("number"));
        OperationStatus status = view.getFormShowParameter().getStatus();
        bo.setApplicantName(getApplicantName(status, offer));
        bo.setApplyTime(offer.getDate("applytime") == null ? "-"
                : HRInteDateTimeUtil.formatDate("tso_somk_offerbase", "applytime", offer.getDate("applytime")));
        bo.setOfferStatus(getStatus(offer));
        DynamicObject recruitType = offer.getDynamicObject("recrutyp");
        if (recruitType != null) {
            bo.setRecruitType(recruitType.getString("name"));
        }
        DynamicObject busUnit = offer.getDynamicObject("busunit");
        if (busUnit != null) {
            bo.setBusUnit(busUnit.getString("name"));
        }
        return bo;
    }

    /** The applicant's name; without one, the current user while editing, else "-". */
    public String getApplicantName(OperationStatus pageStatus, DynamicObject bill) {
        DynamicObject applicant = bill.getDynamicObject("applicant");
        if (applicant != null && applicant.getString("name") != null) {
            return applicant.getString("name");
        }
        return pageStatus == OperationStatus.EDIT ? RequestContext.get().getUserName() : "-";
    }

    /** The offer status of the row's "status" (base data reference or its id), or null when it has none. */
    public OfferStatus getStatus(DynamicObject bill) {
        return OfferStatus.getByCode(getStatusId(bill));
    }

    /** Id of the bill's "status" base data, 0 when empty. */
    public static long getStatusId(DynamicObject bill) {
        Object status = bill.containsProperty("status") ? bill.get("status") : null;
        if (status instanceof DynamicObject) {
            return ((DynamicObject) status).getLong("id");
        }
        return status == null || status.toString().isEmpty() ? 0L : Long.parseLong(status.toString());
    }
}
