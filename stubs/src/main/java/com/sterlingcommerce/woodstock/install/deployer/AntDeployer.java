// Stand-in for the installer host's AntDeployer, which is not to be had: it hands on to Ant.
package com.sterlingcommerce.woodstock.install.deployer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * runs a target of an Ant build file, logging to standard output
 */
public class AntDeployer {

    private String targetName;

    private Map<String, String> userProps = new HashMap<String, String>();

    /**
     * @param buildFile
     *            path of the build file
     * @throws BuildException
     *             if the build fails
     */
    public void deploy(String buildFile) throws BuildException {
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(System.out);
        logger.setErrorPrintStream(System.out);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        for (Map.Entry<String, String> prop : userProps.entrySet()) {
            project.setUserProperty(prop.getKey(), prop.getValue());
        }
        project.fireBuildStarted();
        try {
            project.init();
            ProjectHelper.configureProject(project, new File(buildFile));
            project.executeTarget(targetName);
        } catch (BuildException e) {
            project.fireBuildFinished(e);
            throw e;
        }
        project.fireBuildFinished(null);
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setUserProps(Map<String, String> userProps) {
        this.userProps = userProps;
    }
}
