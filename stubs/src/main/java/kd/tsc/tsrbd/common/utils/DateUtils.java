/* Replaces the sibling module kd.tsc.tsrbd: dates counted from now. */
package kd.tsc.tsrbd.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class DateUtils {

    public static Date nowDateTime() {
        return new Date();
    }

    /** The start of the day the given number of days after today. */
    public static Date afterNowDate(int days) {
        return Date.from(LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Now plus the given number of days. */
    public static Date afterNowDateTime(int days) {
        return Date.from(LocalDateTime.now().plusDays(days).atZone(ZoneId.systemDefault()).toInstant());
    }
}
