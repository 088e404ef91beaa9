/* Stand-in for the host platform: a number field. */
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
