/*
 * Writes the field edit switches of an offer's induction page into tso_offerfieswit. Each write
 * uses the offer id and the page key tso_inductioninfo, and reads the page cache, the page model
 * and, when needed, the stored offer.
 */
package kd.tsc.tso.business.domain.offer.helper;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.util.InductionFieldEditSwitch;

/**
 * 候选人字段编辑开关（tso_offerfieswit）
 */
public class OfferFieldEditSwitchHelper {
    public static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tso_offerfieswit");
    private static final OfferFieldEditSwitchHelper INSTANCE = new OfferFieldEditSwitchHelper();

    public static OfferFieldEditSwitchHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Offer提交成功后写入该Offer入职页面的字段开关：页面缓存中的开关，否则默认开关；已填写的招聘场景不可再编辑
     */
    public void updateFieldSwitch(IFormView view, Long offerId) {
        // A null or 0 id means the offer is not saved yet, so nothing is written.
        if (offerId == null || offerId == 0L) {
            return;
        }
        String cached = view.getPageCache().get("fieldSwitchCacheKey");
        InductionFieldEditSwitch setting = InductionFieldEditSwitch.init();
        // The page's own recruscene is read first. The stored offer is loaded only when the page
        // value is empty, so a value saved earlier still locks the field.
        Object recruscene = view.getModel().getDataEntity(true).get("recruscene");
        if (recruscene == null) {
            DynamicObject offer = OfferServiceHelper.getInstance().queryOne(offerId);
            recruscene = offer == null ? null : offer.get("recruscene");
        }
        // A filled recruscene switches that field off in the default setting.
        if (recruscene != null) {
            setting.addFieldEditSetting("recruscene", OfferFieldEnableEnum.NOT_ENABLE);
        }
        // A non-empty cached JSON string is stored as parsed and replaces the default setting
        // whole. The recruscene lock added above therefore reaches the saved row only when the
        // cache is empty.
        Object control = HRStringUtils.isEmpty(cached) ? JSON.toJSON(setting.getFieldEditSetting()) : JSON.parseObject(cached);
        QFilter filter = new QFilter("offer", "=", offerId).and(new QFilter("pagekey", "=", "tso_inductioninfo"));
        DynamicObject[] rows = HELPER.loadDynamicObjectArray(filter.toArray());
        // When a row for this offer and page already exists, the first match is updated instead of
        // adding another row.
        DynamicObject row = rows != null && rows.length > 0 ? rows[0] : HELPER.generateEmptyDynamicObject();
        row.set("offer", offerId);
        row.set("pagekey", "tso_inductioninfo");
        row.set("displaycontrol", control);
        HELPER.saveOne(row);
    }
}
