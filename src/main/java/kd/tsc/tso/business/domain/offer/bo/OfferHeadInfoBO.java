/*
 * Plain holder for the header values of an offer or induction: six fields, each with one getter
 * and one setter, with no checks or defaults, so every value stays null until it is set.
 */
package kd.tsc.tso.business.domain.offer.bo;

import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * 表头展示信息: number, apply time, status, applicant, recruit type and business unit of an offer or induction.
 */
public class OfferHeadInfoBO {

    private String number;
    /**
     * The apply time is held as text, so any conversion from a date happens before it is set.
     */
    private String applyTime;
    /**
     * Only the status is kept as an enum; the other header values are strings.
     */
    private OfferStatus offerStatus;
    private String applicantName;
    private String recruitType;
    private String busUnit;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public OfferStatus getOfferStatus() {
        return offerStatus;
    }

    public void setOfferStatus(OfferStatus offerStatus) {
        this.offerStatus = offerStatus;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getRecruitType() {
        return recruitType;
    }

    public void setRecruitType(String recruitType) {
        this.recruitType = recruitType;
    }

    public String getBusUnit() {
        return busUnit;
    }

    public void setBusUnit(String busUnit) {
        this.busUnit = busUnit;
    }
}
