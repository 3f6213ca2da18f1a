// Stand-in for the installer host's post-install plug-in interface, which is not to be had.
package com.sterlingcommerce.woodstock.install.utils;

import java.util.Properties;

import com.sterlingcommerce.woodstock.install.module_loader.ServiceInstallException;

/**
 * a plug-in that the installer host calls once the files of an install are
 * in place
 */
public interface IPostInstall {

    /**
     * @param siEnvProps
     *            the installer's environment properties
     * @param patchScriptDir
     *            folder of the patch scripts
     */
    void doPostInstallTasks(Properties siEnvProps, String patchScriptDir) throws ServiceInstallException;
}
