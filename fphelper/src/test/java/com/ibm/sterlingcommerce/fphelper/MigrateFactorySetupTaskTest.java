/*
 * Tests MigrateFactorySetupTask, which runs the -factorysetup target once for each installer file
 * in an FP range. task builds a fresh Project whose -factorysetup target holds the shared Loader,
 * and points both the installer and XML folders at the temporary root. Loader reads the file from
 * fstask.install.file, records whether a .restart file lay beside it, and can be told to leave a
 * restart file and fail on one name. The tests cover bad arguments, a missing folder, restart
 * files and a failed load.
 */
package com.ibm.sterlingcommerce.fphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.Task;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigrateFactorySetupTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One Loader per test instance is shared by every task built in that test, so calls from two
     * runs in one test land in a single list.
     */
    private final Loader loader = new Loader();

    /** stands in for the factory-setup loader that target -factorysetup runs */
    public static class Loader extends Task {

        /** installer files it was called with, and whether a restart file lay beside each */
        final List<String> calls = new ArrayList<String>();

        /** installer file on which it leaves a restart file and fails */
        String failOn;

        public void execute() {
            File file = new File(getProject().getProperty("fstask.install.file"));
            File restart = new File(file.getPath() + ".restart");
            // The +restart suffix records whether the restart file still existed when the load
            // started.
            calls.add(file.getName() + (restart.exists() ? "+restart" : ""));
            if (file.getName().equals(failOn)) {
                try {
                    restart.createNewFile();
                } catch (IOException e) {
                    throw new BuildException(e);
                }
                throw new BuildException("load failed");
            }
        }
    }

    private MigrateFactorySetupTask task(String from, String to, String pattern) {
        Project project = new Project();
        project.init();
        Target factorySetup = new Target();
        factorySetup.setName("-factorysetup");
        factorySetup.setProject(project);
        // The loader is bound to each new Project because its execute reads the install file
        // property through getProject().
        loader.setProject(project);
        factorySetup.addTask(loader);
        project.addTarget(factorySetup);

        MigrateFactorySetupTask task = new MigrateFactorySetupTask();
        task.setProject(project);
        task.setFromFPNumber(from);
        task.setToFPNumber(to);
        task.setInstallerDir(tmp.getRoot());
        task.setXmlDir(tmp.getRoot());
        task.setInstallFilePattern(pattern);
        return task;
    }

    @Test
    public void fromAboveToOrEmptyPatternFails() {
        // A from value above the to value fails, and so does a pattern of only a blank, which
        // counts as empty.
        for (MigrateFactorySetupTask task : Arrays.asList(task("5", "4", "fs_"), task("1", "4", " "))) {
            try {
                task.execute();
                fail();
            } catch (BuildException expected) {
            }
        }
    }

    @Test
    public void missingFolderIsSkipped() throws IOException {
        tmp.newFile("fs_FP1.xml");
        MigrateFactorySetupTask task = task("1", "4", "fs_");
        task.setInstallerDir(new File(tmp.getRoot(), "missing"));
        task.execute();
        assertTrue(loader.calls.isEmpty());
        // fstask.to.fp stays unset when nothing was loaded.
        assertNull(task.getProject().getProperty("fstask.to.fp"));
    }

    @Test
    public void restartFileIsDeletedOnlyWhenForced() throws IOException {
        tmp.newFile("fs_FP1.xml");
        tmp.newFile("fs_FP1.xml.restart");
        task("1", "4", "fs_").execute();
        MigrateFactorySetupTask forced = task("1", "4", "fs_");
        forced.setForceDeleteRestartFiles(true);
        forced.execute();
        // The first run still saw the restart file, so without the force flag it is left in place,
        // while the forced run removed it before loading.
        assertEquals(Arrays.asList("fs_FP1.xml+restart", "fs_FP1.xml"), loader.calls);
        // fstask.to.fp holds 1, the FP of the only file loaded, not the range's upper bound 4.
        assertEquals("1", forced.getProject().getProperty("fstask.to.fp"));
    }

    @Test
    public void failedLoadDeletesItsRestartFileAndStops() throws IOException {
        tmp.newFile("fs_FP1.xml");
        tmp.newFile("fs_FP2.xml");
        loader.failOn = "fs_FP1.xml";
        try {
            task("1", "4", "fs_").execute();
            fail();
        } catch (BuildException expected) {
        }
        // FP2 is never loaded after FP1 fails, and the restart file the loader left is gone
        // afterwards.
        assertEquals(Arrays.asList("fs_FP1.xml"), loader.calls);
        assertFalse(new File(tmp.getRoot(), "fs_FP1.xml.restart").exists());
    }
}
