/*
 * Runs ISCCSPostInstallScript.doPostInstallTasks on a temporary install tree that has the shipped
 * ISCCSFSHelper.xml in bin and fs_FP1.xml to fs_FP4.xml in the installer folder, then reads back
 * isccsfpfactorysetup.properties. The tests check that the FP and build numbers come from
 * versioninfo.properties_isc_ext.in, that keys already in the file are kept, that
 * LOAD_FACTORY_SETUP decides whether migration runs, and that a missing version file fails the
 * install. migrated lists the xml folder, which shows the installer files that were loaded.
 */
package selvotor.scripts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sterlingcommerce.woodstock.install.module_loader.ServiceInstallException;

public class ISCCSPostInstallScriptTest {

    @Rule
    public TemporaryFolder install = new TemporaryFolder();

    /** runs the post-install as the host does, on an install with fs_FP1.xml to fs_FP4.xml */
    private Properties postInstall(String loadFactorySetup, String versionInfo) throws Exception {
        File bin = install.newFolder("bin");
        File props = install.newFolder("properties");
        File installer = install.newFolder("installer");
        install.newFolder("xml");
        // The relative path reaches into the fphelper module, so the test must run with the
        // scripts module folder as its working directory.
        Files.copy(new File("../fphelper/src/main/resources/ISCCSFSHelper.xml").toPath(), new File(bin, "ISCCSFSHelper.xml").toPath());
        for (int fp = 1; fp <= 4; fp++) {
            new File(installer, "fs_FP" + fp + ".xml").createNewFile();
        }
        if (versionInfo != null) {
            // A null versionInfo leaves the version file absent, which missingVersionFileThrows
            // relies on.
            Files.write(new File(props, "versioninfo.properties_isc_ext.in").toPath(), versionInfo.getBytes());
        }
        // KEPT is a key the test expects to survive, so finding it afterwards shows that the file
        // is updated rather than replaced.
        Files.write(new File(props, "isccsfpfactorysetup.properties").toPath(), "KEPT=yes\n".getBytes());

        Properties siEnvProps = new Properties();
        siEnvProps.setProperty("BIN_DIR", bin.getPath());
        siEnvProps.setProperty("PROP_DIR", props.getPath());
        siEnvProps.setProperty("LOAD_FACTORY_SETUP", loadFactorySetup);
        new ISCCSPostInstallScript().doPostInstallTasks(siEnvProps, bin.getPath());

        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(new File(props, "isccsfpfactorysetup.properties"))) {
            stored.load(in);
        }
        return stored;
    }

    private String[] migrated() {
        String[] names = new File(install.getRoot(), "xml").list();
        // File.list gives no set order, so the names are sorted before they are compared.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void storesFpAndBuildThenMigratesThroughTheShippedScript() throws Exception {
        Properties stored = postInstall("true", "isc.version=9.5.0.3\nisc.buildnumber=(Build 120)\n");
        assertEquals("3", stored.getProperty("FP_NUMBER"));
        assertEquals("120", stored.getProperty("FP_BUILD"));
        assertEquals("yes", stored.getProperty("KEPT"));
        assertEquals("3", stored.getProperty("LAST_DATAMIGRATION_FP"));
        assertArrayEquals(new String[] { "fs_FP1.xml", "fs_FP2.xml", "fs_FP3.xml" }, migrated());
    }

    @Test
    public void loadFactorySetupFalseStoresTheNumbersAndMigratesNothing() throws Exception {
        Properties stored = postInstall("false", "isc.version=9.5.0.3\nisc.buildnumber=(Build 120)\n");
        assertEquals("3", stored.getProperty("FP_NUMBER"));
        assertEquals("120", stored.getProperty("FP_BUILD"));
        assertEquals(0, migrated().length);
    }

    @Test
    public void unmatchedVersionTextStoresZeros() throws Exception {
        // A version without a fourth part and a build number without the (Build n) form both store
        // 0.
        Properties stored = postInstall("false", "isc.version=9.5\nisc.buildnumber=120\n");
        assertEquals("0", stored.getProperty("FP_NUMBER"));
        assertEquals("0", stored.getProperty("FP_BUILD"));
    }

    @Test(expected = ServiceInstallException.class)
    public void missingVersionFileThrows() throws Exception {
        postInstall("true", null);
    }
}
