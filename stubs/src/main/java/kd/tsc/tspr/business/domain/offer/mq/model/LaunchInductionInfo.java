/* Replaces the sibling module kd.tsc.tspr: what an induction launch carries: the application file and the offer data. */
package kd.tsc.tspr.business.domain.offer.mq.model;

public class LaunchInductionInfo {

    private Long appfileId;
    private InductionOfferDataBo inductionOfferDataBo;

    public Long getAppfileId() {
        return appfileId;
    }

    public void setAppfileId(Long appfileId) {
        this.appfileId = appfileId;
    }

    public InductionOfferDataBo getInductionOfferDataBo() {
        return inductionOfferDataBo;
    }

    public void setInductionOfferDataBo(InductionOfferDataBo inductionOfferDataBo) {
        this.inductionOfferDataBo = inductionOfferDataBo;
    }
}
