/*
 * Shared helpers for the offer notice sending pages. They build a form shown inside a container,
 * find an open page by its page id, turn an operation result into a message, and supply the
 * ordered variable maps of the notice texts. Each call builds the variable maps anew, and the
 * candidate map extends the reporting-contact map.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Offer 通知发送页面的公共方法.
 */
public class OfferAdviceBizHelper {

    private OfferAdviceBizHelper() {
    }

    /** A form shown inside the container targetKey of the calling page, with the given params. */
    public static FormShowParameter getInContainerForm(String formId, String targetKey, Map<String, Object> params) {
        // The form opens inside the control targetKey of the page that shows it, and params become
        // its custom params.
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey(targetKey);
        param.setCustomParams(params);
        return param;
    }

    public static void putParentCache(IPageCache cache, String key, String value) {
        cache.put(key, value);
    }

    /** The open page with this page id, or null. */
    public static IFormView getFormViewByCacheKey(String pageId) {
        // An empty page id returns null without asking the current session.
        return HRStringUtils.isEmpty(pageId) ? null : SessionManager.getCurrent().getView(pageId);
    }

    public static String getOperateResultMessage(OperationResult result) {
        // A null result, or a result with an empty message, falls back to the localized "send
        // failed" text, so the caller always gets text to show.
        String message = result == null ? null : result.getMessage();
        return HRStringUtils.isEmpty(message)
            ? ResManager.loadKDString("发送失败。", "OfferAdviceBizHelper_0", "tsc-tso-business") : message;
    }

    /** Variables of the candidate notice message: field key -> the label used as {label} in the message text. */
    public static Map<String, String> getMsgFieldByScene() {
        // Starting from the reporting-contact map puts its four keys first. The LinkedHashMap
        // keeps insertion order, so the candidate map lists contact, contactphone, reportaddress,
        // contactemail, placework, verifycode.
        Map<String, String> map = getReportPersonMsgFieldByScene();
        map.put("placework", ResManager.loadKDString("工作地点", "OfferAdviceBizHelper_1", "tsc-tso-business"));
        map.put("verifycode", ResManager.loadKDString("固定密码", "OfferAdviceBizHelper_2", "tsc-tso-business"));
        return map;
    }

    /** Variables of the reporting-contact notice message. */
    public static Map<String, String> getReportPersonMsgFieldByScene() {
        // A new map is built on each call, so a caller that adds keys does not change the map
        // other callers get.
        Map<String, String> map = new LinkedHashMap<>(8);
        map.put("contact", ResManager.loadKDString("联系人", "OfferAdviceBizHelper_3", "tsc-tso-business"));
        map.put("contactphone", ResManager.loadKDString("联系人电话", "OfferAdviceBizHelper_4", "tsc-tso-business"));
        map.put("reportaddress", ResManager.loadKDString("报到地点", "OfferAdviceBizHelper_5", "tsc-tso-business"));
        map.put("contactemail", ResManager.loadKDString("联系人邮箱", "OfferAdviceBizHelper_6", "tsc-tso-business"));
        return map;
    }
}
