/*
 * Checks run before an offer is submitted: integration fields, candidate phone and email, reply
 * and employment dates, salary view permission, and salary plan status. Each method shows one tip
 * on the given page at its first failed check and returns false, and returns true when nothing
 * fails. The methods share no state, so callers can run them in any order and stop at the first
 * false.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Offer提交前的集成、联系方式、日期、薪酬校验；不通过时在页面提示并返回false
 */
public class OfferIntegrateService {
    /** 集成到入职所必需的字段 */
    private static final String[] INTEGRATE_FIELDS = {"busunit", "adminorg", "recruscene"};
    /** 薪酬查看的权限项 */
    private static final String SALARY_PERM_ITEM = "salaryview";

    public static boolean verifyIntegrate(DynamicObject offer, IFormView view) {
        List<String> empty = new ArrayList<>();
        for (String field : INTEGRATE_FIELDS) {
            Object value = offer.get(field);
            // Non-String values, such as referenced base data, count as empty only when null. A
            // String also counts as empty when it is empty.
            if (value == null || value instanceof String && HRStringUtils.isEmpty((String) value)) {
                empty.add(field);
            }
        }
        if (empty.isEmpty()) {
            return true;
        }
        // The message lists the keys of every missing field at once, e.g. "busunit,recruscene"
        // when both are missing.
        view.showTipNotification(ResManager.loadKDString("以下集成字段未填写：%s", "OfferIntegrateService_0", "tsc-tso-business",
                String.join(",", empty)));
        return false;
    }

    public static boolean verifyPhoneAndEmail(DynamicObject offer, IFormView view) {
        // The phone is checked before the email, so an offer missing both shows only the phone
        // message.
        if (HRStringUtils.isEmpty(offer.getString("candidatephone"))) {
            view.showTipNotification(ResManager.loadKDString("候选人手机号不能为空。", "OfferIntegrateService_1", "tsc-tso-business"));
            return false;
        }
        if (HRStringUtils.isEmpty(offer.getString("candidateemail"))) {
            view.showTipNotification(ResManager.loadKDString("候选人邮箱不能为空。", "OfferIntegrateService_2", "tsc-tso-business"));
            return false;
        }
        return true;
    }

    public static boolean verifyDate(DynamicObject offer, IFormView view) {
        Date lastReply = offer.getDate("lastreplytime");
        Date employment = offer.getDate("pemploymenttime");
        // The last reply time is compared with the current moment, time of day included, so a time
        // earlier today already fails.
        if (lastReply != null && lastReply.before(new Date())) {
            view.showTipNotification(ResManager.loadKDString("最晚答复时间不能早于当前时间。", "OfferIntegrateService_3", "tsc-tso-business"));
            return false;
        }
        // Employment is compared with the last reply by calendar day in the server's default zone.
        // An employment date of 10 March 09:00 with a last reply of 10 March 18:00 passes, because
        // both fall on the same day.
        if (lastReply != null && employment != null && day(employment).isBefore(day(lastReply))) {
            view.showTipNotification(ResManager.loadKDString("预计入职日期不能早于最晚答复时间。", "OfferIntegrateService_4", "tsc-tso-business"));
            return false;
        }
        return true;
    }

    /**
     * 薪酬类型为"2"（薪酬方案）时，当前用户需有该实体的薪酬查看权限
     */
    public static boolean verifyHasSalaryPerm(DynamicObject offer, IFormView view, String entityNumber) {
        // Offers of any other salary type skip the permission check.
        if (!"2".equals(offer.getString("salarytype"))) {
            return true;
        }
        // The permission item is checked for the current user under the app tsrsc and the entity
        // number the caller passes.
        if (PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsrsc", entityNumber, SALARY_PERM_ITEM)) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("您没有薪酬信息的查看权限，请联系管理员。", "OfferIntegrateService_5", "tsc-tso-business"));
        return false;
    }

    /**
     * 薪酬类型为"2"时，薪酬方案状态需为最新（salarystatus 为"0"表示已失效）
     */
    public static boolean verifySalaryStatus(DynamicObject offer, IFormView view) {
        // Only salary type "2" with salarystatus "0" fails; any other status, or any other salary
        // type, passes.
        if (!"2".equals(offer.getString("salarytype")) || !"0".equals(offer.getString("salarystatus"))) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("薪酬方案已变更，请重新获取最新薪酬方案。", "OfferIntegrateService_6", "tsc-tso-business"));
        return false;
    }

    /**
     * The date is turned into a calendar day in the JVM default time zone, so the time of day is
     * dropped.
     */
    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
