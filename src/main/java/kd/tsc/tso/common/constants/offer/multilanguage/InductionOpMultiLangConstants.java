/*
 * Gives the localized messages of induction operations: each method loads its text under its own
 * key from one resource project, with the Chinese text as the default.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Messages of the induction operations.
 */
public class InductionOpMultiLangConstants {

    /**
     * Resource project that every key of this class is looked up in.
     */
    private static final String PROJECT = "tsc-tso-formplugin";

    public static String inductionInfoName() {
        return ResManager.loadKDString("入职协同", "InductionOpMultiLangConstants_0", PROJECT);
    }

    public static String successIdcStart() {
        return ResManager.loadKDString("发起入职成功。", "InductionOpMultiLangConstants_1", PROJECT);
    }

    public static String errorIdcStart() {
        return ResManager.loadKDString("发起入职失败。", "InductionOpMultiLangConstants_2", PROJECT);
    }

    /**
     * Message shown when candidate data fails to synchronize.
     */
    public static String synchronizedFail() {
        return ResManager.loadKDString("候选人数据同步失败。", "InductionOpMultiLangConstants_3", PROJECT);
    }
}
