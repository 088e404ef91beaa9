package kd.tsc.tso.business.domain.offer.service.offerLetter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;

/**
 * Offer Letter 模板变量: adds the letter's own variables (reply date, report address, contact ...) to the value map.
 * A variable that none of the data objects holds is left out, so callers see it as unresolved.
 */
public class DefaultOfferLetterTemplateBizService extends AbstractOfferLetterTemplateBizService {

    /** Letter variables read from the offer, its notice or its letter: key -> kind (d date, r reference name, s text). */
    private static final String[][] LETTER_PARAMS = {{"validtime", "d"}, {"lastreplytime", "d"}, {"sendtime", "d"},
        {"pemploymenttime", "d"}, {"reportaddress", "r"}, {"contact", "r"}, {"placework", "r"}, {"contactphone", "s"},
        {"contactemail", "s"}, {"verifycode", "s"}};

    @Override
    public void getOfferLetterTemplateParams(Map<String, String> valueMap, List<DynamicObject> dataList) {
        for (String[] param : LETTER_PARAMS) {
            if (HRStringUtils.isNotEmpty(valueMap.get(param[0]))) {
                continue;
            }
            for (DynamicObject data : dataList) {
                String value = data == null ? null : getValue(data, param[0], param[1]);
                if (HRStringUtils.isNotEmpty(value)) {
                    valueMap.put(param[0], value);
                    break;
                }
            }
        }
    }

    private String getValue(DynamicObject data, String key, String kind) {
        if (!data.containsProperty(key) || data.get(key) == null) {
            return null;
        }
        Object value = data.get(key);
        if ("d".equals(kind) && value instanceof Date) {
            return HRInteDateTimeUtil.formatDate("tso_offerletter", key, (Date) value);
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        return value.toString();
    }
}
