/*
 * One record that failed a check: its id and number, the reason code and the message shown.
 */
package kd.tsc.tso.business.domain.offer.bo;

public class VerifyOfferFailedInfo {

    private Long offerId;
    private String number;
    private String failedReason;
    private String failedMsg;

    public VerifyOfferFailedInfo() {
    }

    public VerifyOfferFailedInfo(Long offerId, String failedReason, String failedMsg) {
        this(offerId, null, failedReason, failedMsg);
    }

    public VerifyOfferFailedInfo(Long offerId, String number, String failedReason, String failedMsg) {
        this.offerId = offerId;
        this.number = number;
        this.failedReason = failedReason;
        this.failedMsg = failedMsg;
    }

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }
}
