/*
 * Checks the unit value classes, which convert between SI and IP, and the DecimalScientificFormat
 * used to show and read their text. A value is built from SI text unless a system is named.
 * getValue gives a Double in a system, or text when a format is passed. -1 marks an empty value
 * and passes every conversion unchanged.
 */
package de.syvalio.unit;

import static de.syvalio.api.unit.SystemUnits.IP;
import static de.syvalio.api.unit.SystemUnits.SI;
import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.text.NumberFormat;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

class UnitValueTest {

    /**
     * The default format shows six significant digits, as 1/3 giving 0.333333 proves, and switches
     * to E notation for very large or small values.
     */
    private static final NumberFormat FORMAT = new DecimalScientificFormat();

    @Test
    void linearConversionRoundTrips() {
        // 1000 in SI gives 62.428 in IP. Building a Density from that IP text, or from "62,428"
        // with a decimal comma, leads back to about 1000.
        final Density density = new Density("1000");
        final Double ip = density.getValue(IP);
        assertAll(
                () -> assertEquals(62.428, ip, 1e-3),
                () -> assertEquals("62.428", density.getValue(IP, FORMAT)),
                () -> assertEquals(density, new Density(ip.toString(), IP)),
                () -> assertEquals(1000, new Density("62,428", IP).getValue(SI), 1e-2));
    }

    @Test
    void temperatureConvertsAffineAndKeepsRealMinusOne() {
        // Temperature conversion is affine: 20 gives 68 and -40 gives -40, i.e. times 1.8 plus 32.
        // The text "-1.0" is a real value, so it becomes -1 × 1.8 + 32 = 30.2. Plain "-1" stays
        // the empty marker "-1" in IP.
        final Temperature minusOne = new Temperature("-1.0");
        assertAll(
                () -> assertEquals(68, new Temperature("20").getValue(IP), 1e-9),
                () -> assertEquals(-40, new Temperature("-40", IP).getValue(SI), 1e-9),
                () -> assertEquals(30.2, minusOne.getValue(IP), 1e-9),
                () -> assertEquals("-1.0", minusOne.getValue(SI, FORMAT)),
                () -> assertEquals(minusOne, new Temperature(minusOne.getValue(IP, FORMAT), IP)),
                () -> assertEquals("-1", new Temperature("-1").getValue(IP, FORMAT)));
    }

    @Test
    void reciprocalPairRoundTrips() {
        // 10 gives 13.7625 in IP. A Permeance of 0 maps to infinity and Infinity back to 0, as a
        // reciprocal conversion does.
        final Permeability mu = new Permeability("10");
        final Double permInch = mu.getValue(IP);
        assertAll(
                () -> assertEquals(13.7625, permInch, 1e-4),
                () -> assertEquals(mu, new Permeability(permInch.toString(), IP)),
                () -> assertEquals(3.49568, new Permeance("1").getValue(IP), 1e-5),
                () -> assertEquals(Double.POSITIVE_INFINITY, new Permeance("0").getValue(IP)),
                () -> assertEquals(0, new Permeance("Infinity", IP).getValue(SI)));
    }

    @Test
    void emptyValuePassesEveryConversion() {
        // A null, blank, "-1" or "-1.0" text, or setValue(-1), all give -1 in the other system;
        // unlike Temperature, these classes treat "-1.0" as empty.
        final Water.Content content = new Water.Content("12", IP);
        content.setValue(-1d, IP);
        assertAll(
                () -> assertEquals(-1, new Heat.Capacity("-1").getValue(IP)),
                () -> assertEquals("-1", new Conductivity("-1.0", IP).getValue(SI, FORMAT)),
                () -> assertEquals("-1", new Dimension.Feet(null).getValue(IP, FORMAT)),
                () -> assertEquals("-1", new Transfer.Heat.Resistance(" ", IP).getValue(SI, FORMAT)),
                () -> assertEquals(-1, content.getValue(SI)),
                () -> assertEquals(new Porosity("-1"), new Porosity("-1.0", IP)));
    }

    @Test
    void formatsWithSignificantDigitsAndENotation() {
        // With 3 significant digits, 1234.5 rounds to 1230 and 0.05884 to 0.0588. A second
        // argument of 2 gives a two-digit exponent, E-07. false turns E notation off.
        assertAll(
                () -> assertEquals("0.333333", FORMAT.format(1d / 3)),
                () -> assertEquals("1.0E10", FORMAT.format(1e10)),
                () -> assertEquals("-2.5E-4", FORMAT.format(-0.00025)),
                () -> assertEquals("1230", new DecimalScientificFormat(3).format(1234.5)),
                () -> assertEquals("0.0588", new DecimalScientificFormat(3).format(0.05884)),
                () -> assertEquals("1.23E-07", new DecimalScientificFormat(3, 2).format(1.234e-7)),
                () -> assertEquals("0.0000000001", new DecimalScientificFormat(false).format(1e-10)),
                () -> assertEquals("0", FORMAT.format(0L)),
                () -> assertEquals("Infinity", FORMAT.format(Double.POSITIVE_INFINITY)));
    }

    @Test
    void parsesCommaAndExponentAndCountsDigits() throws ParseException {
        assertEquals(1.0E-4, FORMAT.parse("1.0E-4").doubleValue());
        assertEquals(0.5, FORMAT.parse("0,5").doubleValue());
        assertEquals(-2000, FORMAT.parse("-2e3").doubleValue());
        // Parsing stops at the first character that cannot belong to the number, so " kg" is
        // ignored. Text with no leading number throws instead.
        assertEquals(12, FORMAT.parse("12 kg").doubleValue());
        assertThrows(ParseException.class, () -> FORMAT.parse("kg"));
        assertAll(
                () -> assertEquals(3, DecimalScientificFormat.getNumberOfSignificantDigits("0.0588")),
                () -> assertEquals(5, DecimalScientificFormat.getNumberOfSignificantDigits("-12,340")),
                () -> assertEquals(3, DecimalScientificFormat.getNumberOfSignificantDigits("1.5E-10")));
    }
}
