/*
 * Carries the outcome of an offer check: a result code, the ids of offers that passed, and one
 * VerifyOfferFailedInfo per offer that failed.
 */
package kd.tsc.tso.business.domain.offer.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * Offer校验结果：结果编码、校验通过的id、失败明细
 */
public class OfferVerifyResult {
    private String resultCode;
    /**
     * The setters swap a null list for a new empty one, so getPassIds and getFailInfos never
     * return null. They return the list held here, so callers can add to it directly.
     */
    private List<Long> passIds = new ArrayList<>();
    private List<VerifyOfferFailedInfo> failInfos = new ArrayList<>();

    public OfferVerifyResult(String resultCode) {
        this.resultCode = resultCode;
    }

    public OfferVerifyResult(String resultCode, List<Long> passIds, List<VerifyOfferFailedInfo> failInfos) {
        this.resultCode = resultCode;
        setPassIds(passIds);
        setFailInfos(failInfos);
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public List<Long> getPassIds() {
        return passIds;
    }

    public void setPassIds(List<Long> passIds) {
        this.passIds = passIds == null ? new ArrayList<>() : passIds;
    }

    public List<VerifyOfferFailedInfo> getFailInfos() {
        return failInfos;
    }

    public void setFailInfos(List<VerifyOfferFailedInfo> failInfos) {
        this.failInfos = failInfos == null ? new ArrayList<>() : failInfos;
    }
}
