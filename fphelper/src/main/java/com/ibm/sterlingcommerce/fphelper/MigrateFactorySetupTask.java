package com.ibm.sterlingcommerce.fphelper;

import java.io.File;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * class to perform data migration for rebase and service installers for the
 * ones that are already installed
 */
public class MigrateFactorySetupTask extends Task {

    /**
     * The starting FP to consider for datamigration
     */
    private String fromFPNumber = null;

    /**
     * The ending FP to consider for datamigration. Once the installer files
     * are found, it is replaced with the FP of the last installer file.
     */
    private String toFPNumber = null;

    /**
     * directory with installer files
     */
    private File installerDir;

    /**
     * directory where datamigrator XMLs need to be stored
     */
    private File xmlDir;

    /**
     * common file name pattern of the installer files that needs to be
     * datamigrated
     */
    private String installFilePattern;

    /**
     * If restart files exist for datamigration for a particular installer file
     * then whether to delete that restart file and perform fresh.
     */
    private boolean forceDeleteRestartFiles;

    // some constant strings to be used as properties during ant call
    private static final String FS_XML_DIRECTORY = "fstask.xml.directory";
    private static final String FS_INSTALL_FILE = "fstask.install.file";
    private static final String FS_TO_HF = "fstask.to.fp";
    private static final String FS_TARGET = "-factorysetup";

    public void execute() throws BuildException {
        if (!validate()) {
            return;
        }
        migrate();
    }

    /**
     * Start data migration corresponding to the installer files available in
     * input directory
     * 
     * @throws BuildException
     */
    private void migrate() throws BuildException {

        log("Migrating Factory Setup for version 9.4.0...");

        log("installer files directory: " + installerDir);
        log("installer XML directory: " + xmlDir);
        log("installer file start pattern: " + installFilePattern);
        log("force delete restart files passed: " + forceDeleteRestartFiles);

        // filter all service installer files with given installerPattern and in
        // range of given fp numbers
        InstallerFileNameFilter filter = new InstallerFileNameFilter(
                installFilePattern, fromFPNumber, toFPNumber);
        // listFiles returns null if the directory cannot be read, and Arrays.sort would then
        // throw.
        File[] installerFiles = installerDir.listFiles(filter);
        // sort them based on fp number in increasing order

        Arrays.sort(installerFiles, filter);

        log("Total installer files to be processed: "
                + installerFiles.length);

        // sets the fp number for which data migration is going to be performed
        if (installerFiles.length > 0) {
            // After sorting, the last file has the highest fp number, so toFPNumber becomes the fp
            // actually reached rather than the requested bound.
            toFPNumber = filter
                    .getFSHFNumber(installerFiles[installerFiles.length - 1]
                            .getName());

            // set the fp number of the last installer file processed.
            getProject().setInheritedProperty(FS_TO_HF, toFPNumber);
        }

        log("migrating from FP: " + fromFPNumber);
        log("migrating through datamigration-FP: " + toFPNumber);

        // perform datamigration for all installer files found
        for (File installerFile : installerFiles) {
            log("Calling datamigration for installer file: "
                    + installerFile);
            callMigrator(installerFile);
        }
    }

    /**
     * Calls the datamigration for the file specified
     * 
     * @param installerFile
     *            the file to be considered for datamigration
     * @throws BuildException
     *             if error occurs during the process
     */
    private void callMigrator(File installerFile) throws BuildException {

        // An old restart file is removed only when forced; otherwise the migrator target can
        // resume from it.
        File restartFile = getRestartFile(installerFile);
        if (forceDeleteRestartFiles && restartFile != null) {
            log("Force deleting the restart file: " + restartFile);
            restartFile.delete();
        }

        Project myProject = getProject();

        // set the two properties that are needed for datamigration and call
        // datamigration target.
        myProject.setProperty(FS_INSTALL_FILE, installerFile.getPath());
        myProject.setProperty(FS_XML_DIRECTORY, xmlDir.getPath());

        try {
            myProject.executeTarget(FS_TARGET);
            log("datamigration call finished for installer file: "
                    + installerFile);
        } catch (BuildException e) {
            // if datamigration fails for any installer file, just delete the
            // restart file created in that step and abort.
            File res = getRestartFile(installerFile);
            if (res != null) {
                log("Datamigration failed for file: " + installerFile
                        + ". Deleting the restart file.");
                res.delete();
            }
            // The exception is rethrown so the remaining installer files are not processed after a
            // failure.
            throw e;
        }
    }

    /**
     * Gets the restart file corresponding to the installer file
     * 
     * @param installerFile
     * @return the restart file if it exists, null otherwise.
     */
    private File getRestartFile(File installerFile) {
        File res = new File(installerFile.getPath() + ".restart");
        if (res.exists() && res.isFile()) {
            return res;
        }
        return null;
    }

    /**
     * checks whether all properties are properly set
     * 
     * @return true if migration can go on, false if a directory is missing
     */
    private boolean validate() {
        log("Validating Factory Setup properties for Version 9.4.0...");

        // getFPNumber throws NumberFormatException for a null or non-numeric fromFPNumber before
        // this check is reached.
        if (InstallerFileNameFilter.getFPNumber(this.fromFPNumber) < -1) {
            throw new BuildException(
                    "Please provide valid value for fromFPNumber ["
                            + this.fromFPNumber + "]");
        }

        // A null toFPNumber means no upper limit, as in the filter; otherwise it must be numeric,
        // and "9999" parses and sets a high bound.
        if (this.toFPNumber != null && InstallerFileNameFilter.getFPNumber(this.fromFPNumber) > InstallerFileNameFilter
                .getFPNumber(this.toFPNumber)) {
            throw new BuildException("toFPNumber [" + toFPNumber
                    + "] should be greater than fromFPNumber ["
                    + fromFPNumber + "]");
        }

        // A missing installer or XML directory skips migration quietly instead of failing the
        // build.
        if (installerDir == null || !installerDir.exists()
                || !installerDir.isDirectory()) {
        	return false;
        }

        if (xmlDir == null || !xmlDir.exists() || !xmlDir.isDirectory()) {
        	return false;
        }

        if (installFilePattern == null || installFilePattern.trim().length() == 0) {
            throw new BuildException("Please provide a value for installFilePattern [" + installFilePattern + "] attribute.");
        }

        return true;
    }

    // setters for all attributes of the task
    /**
     * @param fromFPNumber
     *            the fromFPNumber to set
     */
    public void setFromFPNumber(String fromFPNumber) {
        this.fromFPNumber = fromFPNumber;
    }

    /**
     * @param toFPNumber
     *            the toFPNumber to set
     */
    public void setToFPNumber(String toFPNumber) {
        this.toFPNumber = toFPNumber;
    }

    /**
     * @param installerDir
     *            the installerDir to set
     */
    public void setInstallerDir(File installerDir) {
        this.installerDir = installerDir;
    }

    /**
     * @param xmlDir
     *            the xmlDir to set
     */
    public void setXmlDir(File xmlDir) {
        this.xmlDir = xmlDir;
    }

    /**
     * @param installFilePattern
     *            the installFilePattern to set
     */
    public void setInstallFilePattern(String installFilePattern) {
        this.installFilePattern = installFilePattern;
    }

    /**
     * @param forceDeleteRestartFiles
     *            the forceDeleteRestartFiles to set
     */
    public void setForceDeleteRestartFiles(boolean forceDeleteRestartFiles) {
        this.forceDeleteRestartFiles = forceDeleteRestartFiles;
    }

}
