/* Replaces the sibling module kd.tsc.tspr: salary amounts of an offer, read from the store entity "tso_offersalary"
   {offer:{id}, salaryitem:{id,number,name}, amount, currency:{id,sign}}. */
package kd.tsc.tspr.business.domain.rpc.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.rpc.IHsbsRpcService;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;

public class HsbsRpcServiceImpl implements IHsbsRpcService {

    /** The offer's salary lines, limited to the listed salary items when a list is given. */
    @Override
    public CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmount(QuerySalaryAmountReqDTO dto) {
        List<QuerySalaryAmountRespVal> vals = new ArrayList<>();
        if (dto.getOfferId() == null) {
            return new CommonRespDTO<>(false, "offerId is empty", vals);
        }
        QFilter filter = new QFilter("offer.id", "=", dto.getOfferId());
        if (dto.getSalaryIdList() != null) {
            filter = filter.and(new QFilter("salaryitem.id", "in", dto.getSalaryIdList()));
        }
        DynamicObject[] rows = new HRBaseServiceHelper("tso_offersalary")
                .query("salaryitem.id,salaryitem.name,amount,currency.sign", new QFilter[]{filter});
        for (DynamicObject row : rows) {
            vals.add(new QuerySalaryAmountRespVal(row.getLong("salaryitem.id"), row.getString("salaryitem.name"),
                    row.getBigDecimal("amount"), row.getString("currency.sign")));
        }
        return new CommonRespDTO<>(true, null, vals);
    }
}
