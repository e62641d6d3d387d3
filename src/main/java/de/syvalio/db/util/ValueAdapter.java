/*
 * Converts value strings between the bound object and its XML text. On reading, an empty value
 * becomes a placeholder constant; on writing, the placeholder becomes empty and scientific or long
 * values are reformatted by their exponent length.
 */
package de.syvalio.db.util;

import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ValueAdapter extends XmlAdapter<String, String> {

    private static final NumberFormat format1 = new DecimalFormat("0.000000E0;0.00000E0");
    private static final NumberFormat format2 = new DecimalFormat("0.00000E0;0.0000E0");
    private static final NumberFormat format3 = new DecimalFormat("0.0000E0;0.000E0");
    private static final DecimalScientificFormat format = new DecimalScientificFormat();

    @SuppressWarnings("all")
    @Override
    public String unmarshal(final String v) throws Exception {
        if ((v == null) || v.isEmpty()) {
            return Constants.DEFAULT_EMPTY_VALUE;
        }

        return v;
    }

    @SuppressWarnings("all")
    @Override
    public String marshal(final String v) throws Exception {
        // Reverses unmarshal, so the placeholder never reaches the XML.
        if ((v == null) || Constants.DEFAULT_EMPTY_VALUE.equals(v)) {
            return "";
        }

        int e = v.indexOf('E');
        int length = v.length();
        if ((e > 0) || (length > 10)) {
            // Counts the characters after the 'E'; with no 'E' this is length minus one. For
            // example, "1.5E3" gives 1 and uses format1, while "1.5E-12" gives 3 and uses format3.
            int expSize = length - Math.max(e, 0) - 1;
            Number val = format.parse(v);
            switch (expSize) {
                case 1: {
                    return format1.format(val);
                }

                case 2: {
                    return format2.format(val);
                }

                default: {
                    return format3.format(val);
                }
            }
        }

        return v;
    }

}
