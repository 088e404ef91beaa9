/*
 * Field edit switches of induction records: rows of tso_offerfieswit {offer = induction id,
 * pagekey = "tso_inductioninfo", displaycontrol = JSON of field key -> setting}. A page keeps the
 * switches it applied in its page cache under "fieldSwitchCacheKey".
 */
package kd.tsc.tso.business.domain.induction.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.util.InductionFieldEditSwitch;

public class InductionFieldEditSwitchHelper {

    private static final String CACHE_KEY = "fieldSwitchCacheKey";
    private static final String PAGE_KEY = "tso_inductioninfo";
    private static final InductionFieldEditSwitchHelper INSTANCE = new InductionFieldEditSwitchHelper();
    private final HRBaseServiceHelper switchHelper = new HRBaseServiceHelper("tso_offerfieswit");

    public static InductionFieldEditSwitchHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The switches stored for the induction record, or null when it has none.
     */
    public JSONObject queryFieldEnableJsonByOfferId(Long inductionId) {
        DynamicObject row = querySwitch(inductionId);
        return row == null ? null : toJson(row.get("displaycontrol"));
    }

    /**
     * Stores the switches of the record in the view before it is saved: the stored ones (or the
     * defaults for a record without any), with a filled recruitment scene no longer editable. The
     * page cache gets the same settings.
     */
    public void updateFieldSwitch(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        long inductionId = bill.getLong("id");
        DynamicObject row = querySwitch(inductionId);
        JSONObject json = row == null ? null : toJson(row.get("displaycontrol"));
        if (json == null) {
            json = toJson(JSON.toJSON(InductionFieldEditSwitch.init().getFieldEditSetting()));
        }
        if (json == null) {
            json = new JSONObject();
        }
        if (bill.get("recruscene") != null) {
            json.put("recruscene", OfferFieldEnableEnum.NOT_ENABLE.getCode());
        }
        if (row == null) {
            row = switchHelper.generateEmptyDynamicObject();
            row.set("offer", inductionId);
            row.set("pagekey", PAGE_KEY);
        }
        row.set("displaycontrol", json.toJSONString());
        switchHelper.saveOne(row);
        view.getPageCache().put(CACHE_KEY, json.toJSONString());
    }

    private DynamicObject querySwitch(Long inductionId) {
        if (inductionId == null || inductionId == 0L) {
            return null;
        }
        QFilter filter = new QFilter("offer", "=", inductionId).and(new QFilter("pagekey", "=", PAGE_KEY));
        return switchHelper.queryOne("id,offer,pagekey,displaycontrol", new QFilter[]{filter});
    }

    @SuppressWarnings("unchecked")
    private static JSONObject toJson(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        if (value instanceof String && !HRStringUtils.isEmpty((String) value)) {
            return JSONObject.parseObject((String) value);
        }
        return null;
    }
}
