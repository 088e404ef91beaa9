/* Replaces the sibling module kd.tsc.tspr: file statuses of a candidate application file. */
package kd.tsc.tspr.common.constants.appfile;

public enum AppFileStatusEnum {
    /** to be employed: an induction has been launched for the file */
    TBEMP("TBEMP");

    private final String value;

    AppFileStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
