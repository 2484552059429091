/*
 * An unchecked exception carrying only a message; JSONMeasure throws it for bad or incomplete
 * JSON.
 */
package com.renvizo.tools;

public class RuntimeJSONException
        extends RuntimeException {
    public RuntimeJSONException(String s) {
        super(s);
    }
}
