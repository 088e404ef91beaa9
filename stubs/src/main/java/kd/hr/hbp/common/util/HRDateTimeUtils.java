/* Stand-in for the host platform: date and time helpers. */
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRDateTimeUtils {

    public static Date getNowDateTime() {
        return new Date();
    }
}
