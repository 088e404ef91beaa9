/* Replaces the sibling module kd.tsc.tspr: request for the salary amounts of an offer. */
package kd.tsc.tspr.common.dto.request.hsbs;

import java.util.List;

public class QuerySalaryAmountReqDTO {

    private String offerCode;
    private Long offerId;
    private String formId;
    private List<Long> salaryIdList;

    public void setOfferCode(String offerCode) { this.offerCode = offerCode; }
    public Long getOfferId() { return offerId; }
    public void setOfferId(Long offerId) { this.offerId = offerId; }
    public void setFormId(String formId) { this.formId = formId; }
    public List<Long> getSalaryIdList() { return salaryIdList; }
    public void setSalaryIdList(List<Long> salaryIdList) { this.salaryIdList = salaryIdList; }
}
