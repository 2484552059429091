/*
 * Holds a number and a unit, and converts between units of the same group using each unit's size
 * in the group's base unit, grams or metres. convertTo rewrites value and unit in place and
 * returns the same object, while getValueAs only computes the result. A conversion across groups
 * throws UnknownFormatConversionException from Unit.getConversionFactor.
 */
package com.renvizo.tools;

import java.text.DecimalFormat;
import java.util.UnknownFormatConversionException;

public class Measure {
    public Measure(Measure.Unit u, double v) {
        unit = u;
        value = v;
    }

    public Measure(Measure m) {
        unit = m.unit;
        value = m.value;
    }

    protected Measure() {
    }

    public Measure convertTo(Measure.Unit u) {
        value = getValueAs(u);
        unit = u;
        return this;
    }

    public double getValueAs(Measure.Unit u) {
        return unit.getConversionFactor(u) * value;
    }

    /**
     * The cast to int truncates toward zero, so 2.9 kg prints as "2 kg".
     */
    public String toString() {
        return Integer.toString((int) value) + " " + unit.toString();
    }

    /**
     * sig_fig sets the maximum number of fraction digits in a "#.##"-style pattern; with 2, a
     * value of 1.234 formats as "1.23".
     */
    public String toString(int sig_fig) {
        if (sig_fig == 0) {
            return toString();
        } else {
            char[] pattern = new char[sig_fig + 2];
            pattern[0] = '#';
            pattern[1] = '.';
            for (int i = 2; i < sig_fig + 2; ++i)
                pattern[i] = '#';
            return new DecimalFormat(new String(pattern)).format(value) + " " + unit.toString();
        }
    }

    protected enum UnitGroup {
        WEIGHT,
        LENGTH,
        ENERGY,
        DUMMY
    }

    /* Units of measure. */
    public enum Unit {
        // mass
        g(1, UnitGroup.WEIGHT),
        kg(1000, UnitGroup.WEIGHT),
        lbs(453.592, UnitGroup.WEIGHT),
        // length
        mm(0.001, UnitGroup.LENGTH),
        cm(0.01, UnitGroup.LENGTH),
        m(1, UnitGroup.LENGTH),
        km(1000, UnitGroup.LENGTH),
        in(0.0254, UnitGroup.LENGTH),
        mi(1609.34, UnitGroup.LENGTH),
        /**
         * DUMMY has factor 0; it converts only to itself, which divides zero by zero and gives
         * NaN.
         */
        DUMMY(0, UnitGroup.DUMMY);

        /**
         * The size of one unit in its group's base unit; for lbs this is 453.592 grams.
         */
        private final double m_value_si;
        private final UnitGroup m_group;

        private Unit(double value_si, Measure.UnitGroup group) {
            m_value_si = value_si;
            m_group = group;
        }

        public double getConversionFactor(Unit u) {
            if (!isCompatible(u))
                throw new UnknownFormatConversionException("Trying to convert to an unsupported unit (" + name() + " -> " + u.name() + ")");
            // The formula is this/u, so kg to g yields 1000 / 1 and 2 kg becomes 2000 g.
            return m_value_si / u.m_value_si;
        }

        /**
         * Units convert only within one UnitGroup, so km to mi passes while kg to m throws.
         */
        public boolean isCompatible(Unit u) {
            return u.m_group == m_group;
        }
    }

    public double value;
    public Measure.Unit unit;
}
