package com.renvizo.ui;

public class StringFormat {

    /**
     * Values equal to their int cast print with no decimal part, e.g. 3.0 gives "3", while 2.5
     * gives "2.5".
     */
    public static String doubleToString(double value) {
        // does not work for large numbers that do not fit in int
        return (value == (int) value) ?
                String.format("%d", (int) value) :
                String.format("%s", value);
    }
}
