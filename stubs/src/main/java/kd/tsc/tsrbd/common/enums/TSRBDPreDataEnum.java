/* Replaces the sibling module kd.tsc.tsrbd: preset base data rows and their ids. */
package kd.tsc.tsrbd.common.enums;

public enum TSRBDPreDataEnum {
    /** Recruitment type "social recruitment" of "tsrbd_recrutyp". */
    RECRUTYP_SOCIALRECRUITMENT(1020L);

    private final Long id;

    TSRBDPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
