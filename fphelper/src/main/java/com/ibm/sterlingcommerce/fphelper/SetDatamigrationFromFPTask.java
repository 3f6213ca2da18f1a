/*
 * Ant task that sets a named project property to the fix pack where data migration should start.
 * It compares the last migrated FP with the current FP: equal values keep that FP, otherwise it
 * moves to the next integer.
 */
package com.ibm.sterlingcommerce.fphelper;

import java.util.Objects;

import com.ibm.sterlingcommerce.fphelper.condition.NumericCondition;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class SetDatamigrationFromFPTask extends Task
{

    private String propertyToSet;
    private String lastDatamigrationFP;
    private String currentFP;

    @Override
    public void init() throws BuildException
    {
        super.init();

    }

    public void execute() throws BuildException
    {
        if (!validate()) {
            return;
        }

        log("Property to set:" + propertyToSet);
		log("lastDatamigrationFP:" + lastDatamigrationFP);
		log("currentFP:" + currentFP);

		NumericCondition cond = new NumericCondition();
		cond.setValue(lastDatamigrationFP);

		// A last FP that fails the NumericCondition check is treated as "0", so migration then
		// starts at "1" unless currentFP is also "0".
		if (!cond.eval()) {
			lastDatamigrationFP = "0";
		}

		// if previous datamigration FP number matches with current one.
		// then set property value to that number.
		if (Objects.equals(currentFP, lastDatamigrationFP)) {
			// Example: last "7" and current "7" give "7"; last "5" and current "7" give "6". The
			// match is by string, so "07" and "7" count as different.
			getProject().setProperty(propertyToSet, lastDatamigrationFP);
		} else {
			// else, set the property one number more than the last datamigration FP number
			getProject().setProperty(propertyToSet, String.valueOf(Integer.parseInt(lastDatamigrationFP) + 1));
		}

        log("Property:" + propertyToSet + " set to:" + getProject().getProperty(propertyToSet));
    }

    private boolean validate()
    {
		// A missing property name stops the build with an exception instead of quietly skipping
		// the task.
		if (propertyToSet == null || propertyToSet.trim().length() == 0) {
			throw new BuildException("Please provide a property name to set.");
		}

        return true;
    }

    public void setLastDatamigrationFP(String lastDatamigrationFP) {
        this.lastDatamigrationFP = lastDatamigrationFP;
    }

    public void setPropertyToSet(String propertyToSet) {
        this.propertyToSet = propertyToSet;
    }

    public void setCurrentFP(String currentFP) {
        this.currentFP = currentFP;
    }
}
