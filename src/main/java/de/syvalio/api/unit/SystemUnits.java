package de.syvalio.api.unit;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * The unit systems values are given in: SI (code 0) and IP (inch-pound, code 1).
 */
public enum SystemUnits {
    SI,
    IP;

    /**
     * @param code the code of the unit system, as the host program and the XML files give it
     * @return the unit system with that code
     * @throws IllegalArgumentException for an unknown code
     */
    public static SystemUnits of(final int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("unknown unit system " + code);
        }
        return values()[code];
    }

    /**
     * Maps the unit system to its code in XML attributes.
     */
    public static class IntegerAdapter extends XmlAdapter<Integer, SystemUnits> {

        @Override
        public SystemUnits unmarshal(final Integer code) {
            return code == null ? null : of(code);
        }

        @Override
        public Integer marshal(final SystemUnits unit) {
            return unit == null ? null : unit.ordinal();
        }
    }
}
