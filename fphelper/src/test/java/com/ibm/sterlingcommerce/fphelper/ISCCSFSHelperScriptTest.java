/*
 * Runs the resume-fp-datamigration target of the shipped Ant script twice on a temporary install
 * tree and checks which installer files it hands to data migration and what it records in the
 * properties file. The test builds bin, properties, installer and xml folders, copies the script
 * into bin and seeds the properties file. resume configures a fresh Project on that script,
 * captures its log and reads the migrated file names from the log lines. Each resume call also
 * checks the xml folder against the log and then empties it, so the second run starts from an
 * empty folder.
 */
package com.ibm.sterlingcommerce.fphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ISCCSFSHelperScriptTest {

    @Rule
    public TemporaryFolder install = new TemporaryFolder();

    @Test
    public void resumeMigratesTheFpRangeInOrderAndStartsNextRunFromTheRecord() throws Exception {
        File bin = install.newFolder("bin");
        File props = new File(install.newFolder("properties"), "isccsfpfactorysetup.properties");
        File installer = install.newFolder("installer");
        install.newFolder("xml");
        Files.copy(new File("src/main/resources/ISCCSFSHelper.xml").toPath(), new File(bin, "ISCCSFSHelper.xml").toPath());
        // The set mixes files inside the range (FP3, FP4, FP10), the already migrated FP2, FP11
        // above FP_NUMBER and a .txt file, yet the assertion expects only FP3, FP4 and FP10.
        for (String name : new String[] { "fs_FP10.xml", "fs_FP2.xml", "fs_FP3.xml", "fs_FP4.xml", "fs_FP11.xml", "fs_FP3.txt" }) {
            new File(installer, name).createNewFile();
        }
        // With LAST_DATAMIGRATION_FP=2 and FP_NUMBER=10 the expected run covers FP3 to FP10 in
        // numeric order, not name order, since fs_FP10 sorts before fs_FP3 as text.
        Files.write(props.toPath(), "FP_NUMBER=10\nFP_BUILD=120\nLAST_DATAMIGRATION_FP=2\n".getBytes());

        assertEquals(Arrays.asList("fs_FP3.xml", "fs_FP4.xml", "fs_FP10.xml"), resume(bin));
        Properties recorded = new Properties();
        try (FileInputStream in = new FileInputStream(props)) {
            recorded.load(in);
        }
        // The first run must raise LAST_DATAMIGRATION_FP to FP_NUMBER and leave FP_BUILD as it
        // was.
        assertEquals("10", recorded.getProperty("LAST_DATAMIGRATION_FP"));
        assertEquals("120", recorded.getProperty("FP_BUILD"));
        // With LAST_DATAMIGRATION_FP now equal to FP_NUMBER, the second run migrates FP10 again,
        // so on resume the last recorded FP is itself included.
        assertEquals(Arrays.asList("fs_FP10.xml"), resume(bin));
    }

    private List<String> resume(File bin) {
        Project project = new Project();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(new PrintStream(log));
        logger.setErrorPrintStream(new PrintStream(log));
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        project.init();
        File script = new File(bin, "ISCCSFSHelper.xml");
        project.setUserProperty("ant.file", script.getAbsolutePath());
        ProjectHelper.configureProject(project, script);
        project.executeTarget("resume-fp-datamigration");

        List<String> migrated = new ArrayList<String>();
        // Captures the last path segment after either a slash or a backslash, so the names come
        // out the same with either path separator.
        Matcher m = Pattern.compile("Calling datamigration for installer file: .*[/\\\\](\\S+)").matcher(log.toString());
        while (m.find()) {
            migrated.add(m.group(1));
        }
        // the -factorysetup stand-in copies each file it loads into the XML folder
        File[] xmlFiles = new File(bin.getParentFile(), "xml").listFiles();
        // The log and the xml folder must agree: one loaded file per migrated name.
        assertEquals(migrated.size(), xmlFiles.length);
        for (File loaded : xmlFiles) {
            // Deleting each file empties the xml folder so a later call counts only its own loads,
            // and the assertion fails if a file cannot be deleted.
            assertTrue(migrated.contains(loaded.getName()) && loaded.delete());
        }
        return migrated;
    }
}
