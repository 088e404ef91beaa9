/* Replaces the sibling module kd.tsc.tspr: one salary line of an offer: item, amount and currency sign. */
package kd.tsc.tspr.common.dto.response.hsbs;

import java.math.BigDecimal;

public class QuerySalaryAmountRespVal {

    private final long salaryStdItemId;
    private final String salaryStdItemName;
    private final BigDecimal amount;
    private final String currency;

    public QuerySalaryAmountRespVal(long salaryStdItemId, String salaryStdItemName, BigDecimal amount, String currency) {
        this.salaryStdItemId = salaryStdItemId;
        this.salaryStdItemName = salaryStdItemName;
        this.amount = amount;
        this.currency = currency;
    }

    public long getSalaryStdItemId() { return salaryStdItemId; }
    public String getCurrency() { return currency; }
}
