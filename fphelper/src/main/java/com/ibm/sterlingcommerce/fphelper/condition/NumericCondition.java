package com.ibm.sterlingcommerce.fphelper.condition;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.condition.Condition;

/**
 * condition that holds when the value is a whole number
 */
public class NumericCondition implements Condition {

    /**
     * value to check
     */
    private String value;

    /**
     * @return true if the value parses as an int, false for null, empty or
     *         any other text
     */
    public boolean eval() throws BuildException {
        try {
            // parseInt accepts a leading sign, so "-5" and "+5" count as numbers, while "1.2",
            // surrounding spaces or values beyond int range do not.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
}
