package kd.tsc.tso.common.enums;

/**
 * Preset base data of the module, by id.
 */
public enum TSOPreDataEnum {

    /** labor relation type class: probation employment */
    LABORRELRELTYPECLS_PROBATION(1010L),
    /** labor relation type class: rehire */
    LABORRELRELTYPECLS_REHIRE(1040L),
    /** employment relation type: intern */
    LABORREL_TYPE_INTERN(1030L);

    private final long id;

    TSOPreDataEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
