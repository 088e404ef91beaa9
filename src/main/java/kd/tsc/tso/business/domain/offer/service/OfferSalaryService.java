/*
 * Keeps and reads the salary lines of offers with salary type "2" in tso_offersalary. saveSalary
 * replaces all stored lines of an offer with the page's salaryentry rows and refuses a submit that
 * would leave none. getSalaryMap turns the stored lines into letter variables for
 * OfferAttachmentService.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer 薪酬组成: salary lines of an offer (entity tso_offersalary: offer, salaryitem, amount, currency),
 * used when the offer's salary type is "2".
 */
public class OfferSalaryService {

    public static final String ENTITY = "tso_offersalary";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /**
     * Keeps the salary lines of the page's "salaryentry" against the offer; on the approval bill page the offer is
     * the bill's. Result: "success" (Boolean) and, on a
     * refusal, "message".
     */
    public Map<String, Object> saveSalary(IFormView view, String operateKey) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        DynamicObject offer = view.getModel().getDataEntity(true);
        // On the approval bill the offer is taken from the first row of entryentity; a bill with
        // no rows throws here.
        if ("tso_somk_offerapproveinfo".equals(offer.getDynamicObjectType().getName())) {
            offer = offer.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer");
        }
        // Other salary types keep no lines, and the save reports success without touching stored
        // data.
        if (!"2".equals(offer.getString("salarytype"))) {
            return result;
        }
        long offerId = offer.getLong("id");
        QFilter filter = new QFilter("offer.id", "=", offerId);
        DynamicObjectCollection lines = offer.containsProperty("salaryentry")
            ? offer.getDynamicObjectCollection("salaryentry") : null;
        // When the page carries no salaryentry, stored lines are left as they are. A submit is
        // refused only when the offer has no stored lines at all.
        if (lines == null) {
            if ("submit".equals(operateKey) && !helper.isExists(filter.toArray())) {
                return refuse(result);
            }
            return result;
        }
        // An empty entry refuses a submit. On a plain save it goes on and clears every stored
        // line.
        if (lines.isEmpty() && "submit".equals(operateKey)) {
            return refuse(result);
        }
        // All old lines are deleted before the new ones are written, so the stored set always
        // equals the page's entry. Lines are saved one by one, so a failure midway leaves only
        // part of them.
        helper.deleteByFilter(filter.toArray());
        for (DynamicObject line : lines) {
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("offer", offer);
            row.set("salaryitem", line.get("salaryitem"));
            row.set("amount", line.get("amount"));
            row.set("currency", line.get("currency"));
            helper.saveOne(row);
        }
        return result;
    }

    /** Salary item number -> currency sign and amount, e.g. "prpemonthly" -> "￥8000". */
    public Map<String, String> getSalaryMap(DynamicObject offer) {
        Map<String, String> map = new LinkedHashMap<>();
        // Lines are read by offer id, and the LinkedHashMap keeps them in query order. A repeated
        // item number keeps only its last amount.
        for (DynamicObject line : helper.query("salaryitem,amount,currency", new QFilter("offer.id", "=", offer.getLong("id")).toArray())) {
            DynamicObject item = line.getDynamicObject("salaryitem");
            if (item == null) {
                continue;
            }
            BigDecimal amount = line.getBigDecimal("amount");
            DynamicObject currency = line.getDynamicObject("currency");
            // A missing currency or sign gives an amount with no sign.
            String sign = currency == null || currency.getString("sign") == null ? "" : currency.getString("sign");
            // Trailing zeros are dropped and no exponent is shown: an amount of 8000.00 with the
            // sign "￥" gives "￥8000". A null amount gives an empty string.
            map.put(item.getString("number"), amount == null ? "" : sign + amount.stripTrailingZeros().toPlainString());
        }
        return map;
    }

    /**
     * This marks the result as failed and adds the localized "please fill in the salary
     * information" message.
     */
    private Map<String, Object> refuse(Map<String, Object> result) {
        result.put("success", Boolean.FALSE);
        result.put("message", ResManager.loadKDString("请填写薪酬信息。", "OfferSalaryService_0", "tsc-tso-business"));
        return result;
    }
}
