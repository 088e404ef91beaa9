/*
 * One record that failed a check: its id and number, the reason code and the message shown.
 */
package kd.tsc.tso.business.domain.offer.bo;

public class VerifyOfferFailedInfo {

    private final Long offerId;
    private final String number;
    private final String failedReason;
    private final String failedMsg;

    public VerifyOfferFailedInfo(Long offerId, String number, String failedReason, String failedMsg) {
        this.offerId = offerId;
        this.number = number;
        this.failedReason = failedReason;
        this.failedMsg = failedMsg;
    }

    public Long getOfferId() {
        return offerId;
    }

    public String getNumber() {
        return number;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public String getFailedMsg() {
        return failedMsg;
    }
}
