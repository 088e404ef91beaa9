package kd.tsc.tso.business.domain.offer.service.paramconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer 参数配置 (entity tso_offerparam: number, value), the one entity of the module's parameters.
 */
public class OfferParamConfigService {

    private static final OfferParamConfigService INSTANCE = new OfferParamConfigService();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_offerparam");

    private OfferParamConfigService() {
    }

    public static OfferParamConfigService getInstance() {
        return INSTANCE;
    }

    /** How the letter is sent: "1" in the mail body, "2" as an attachment. */
    public String getOfferLetterSendType() {
        return getValue("sendtype", "1");
    }

    /** How the candidate logs in to reply: "1" fixed password, "2" SMS code. */
    public String getLoginType() {
        return getValue("logintype", "1");
    }

    /** Days a letter stays valid after sending. */
    public int getValidTimeConfig() {
        return Integer.parseInt(getValue("validtime", "7"));
    }

    /** Whether submitting an offer needs approval: "true", else no approval. */
    public boolean isNeedApprove() {
        return Boolean.parseBoolean(getValue("needapprove", "false"));
    }

    private String getValue(String number, String defaultValue) {
        DynamicObject row = helper.queryOne("value", new QFilter("number", "=", number).toArray());
        return row == null || row.getString("value") == null ? defaultValue : row.getString("value");
    }
}
