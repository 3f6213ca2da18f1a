/*
 * Tests SetDatamigrationFromFPTask, which writes into a named property the FP at which data
 * migration should start, worked out from the last migrated FP and the current one. fromFP runs
 * the task on a fresh Project and reads the property back.
 */
package com.ibm.sterlingcommerce.fphelper;

import static org.junit.Assert.assertEquals;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Test;

public class SetDatamigrationFromFPTaskTest {

    private String fromFP(String lastDatamigrationFP, String currentFP) {
        Project project = new Project();
        project.init();
        SetDatamigrationFromFPTask task = new SetDatamigrationFromFPTask();
        task.setProject(project);
        task.setPropertyToSet("from.fp");
        task.setLastDatamigrationFP(lastDatamigrationFP);
        task.setCurrentFP(currentFP);
        task.execute();
        return project.getProperty("from.fp");
    }

    @Test
    public void startsAtTheLastFpWhenCurrentElseTheNextOne() {
        // When last equals current (4 and 4) migration restarts at 4; otherwise it starts at the
        // next FP, so 4 and 7 give 5.
        assertEquals("4", fromFP("4", "4"));
        assertEquals("5", fromFP("4", "7"));
    }

    @Test
    public void missingOrNonNumericLastFpCountsAsZero() {
        // Null, empty, a decimal and an unresolved Ant property all count as 0, so with current 3
        // the start is 1.
        for (String last : new String[] { null, "", "1.2", "${LAST_DATAMIGRATION_FP}" }) {
            assertEquals("1", fromFP(last, "3"));
        }
        // With current 0, a last FP of 0 equals current, so the start stays 0.
        assertEquals("0", fromFP("abc", "0"));
    }

    @Test(expected = BuildException.class)
    public void emptyPropertyNameFails() {
        SetDatamigrationFromFPTask task = new SetDatamigrationFromFPTask();
        task.setProject(new Project());
        task.setPropertyToSet(" ");
        task.execute();
    }
}
