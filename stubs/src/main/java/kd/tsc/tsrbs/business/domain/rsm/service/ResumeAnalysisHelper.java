/* Replaces the sibling module kd.tsc.tsrbs: display texts of resume values. */
package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.dataentity.resource.ResManager;

public class ResumeAnalysisHelper {

    /** Work years as shown: 0 or less "无工作经验", else "{n}年". */
    public static String getWorkYearShow(int workAge) {
        if (workAge <= 0) {
            return ResManager.loadKDString("无工作经验", "ResumeAnalysisHelper_0", "tsc-tsrbs-business");
        }
        return ResManager.loadKDString("{0}年", "ResumeAnalysisHelper_1", "tsc-tsrbs-business", workAge);
    }
}
