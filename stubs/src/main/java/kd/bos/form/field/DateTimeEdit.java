/* Stand-in for the host platform: a date field. */
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeEdit extends FieldEdit {
    public void setMinDate(Date minDate) {
        print("min date = " + (minDate == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(minDate)));
    }
}
