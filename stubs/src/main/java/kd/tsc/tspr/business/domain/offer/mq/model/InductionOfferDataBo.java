/* Replaces the sibling module kd.tsc.tspr: offer data of an induction launch, kept as named values for the on-boarding row. */
package kd.tsc.tspr.business.domain.offer.mq.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class InductionOfferDataBo {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Field name -> value, in the order set. */
    public Map<String, Object> getValues() {
        return values;
    }

    public void setRecrutyp(DynamicObject v) { values.put("recrutyp", v); }
    public void setPeadminorg(DynamicObject v) { values.put("peadminorg", v); }
    public void setPlacework(DynamicObject v) { values.put("placework", v); }
    public void setAgreePlacework(DynamicObject v) { values.put("agreeplacework", v); }
    public void setPostassignmode(String v) { values.put("postassignmode", v); }
    public void setPeposition(DynamicObject v) { values.put("peposition", v); }
    public void setPestdposition(DynamicObject v) { values.put("pestdposition", v); }
    public void setPejob(DynamicObject v) { values.put("pejob", v); }
    public void setJobgrade(DynamicObject v) { values.put("jobgrade", v); }
    public void setJoblevel(DynamicObject v) { values.put("joblevel", v); }
    public void setEmprelationtype(DynamicObject v) { values.put("emprelationtype", v); }
    public void setPemploymenttime(Date v) { values.put("pemploymenttime", v); }
    public void setNumber(String v) { values.put("offernumber", v); }
    public void setOfferId(Long v) { values.put("offer", v); }
    public void setLaborRelTypeCls(Long v) { values.put("laborreltypecls", v); }
    public void setIsHavePeriodTerm(String v) { values.put("ishaveperiodterm", v); }
    public void setPperiodterm(Integer v) { values.put("pperiodterm", v); }
    public void setPperiodtermunit(String v) { values.put("pperiodtermunit", v); }
    public void setSupervisorIdList(List<Long> v) { values.put("supervisor", v); }
    public void setPerOrg(DynamicObject v) { values.put("perorg", v); }
}
