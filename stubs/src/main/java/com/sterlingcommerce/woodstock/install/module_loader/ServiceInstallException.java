// Stand-in for the installer host's install failure, which is not to be had.
package com.sterlingcommerce.woodstock.install.module_loader;

/**
 * an install step failed
 */
public class ServiceInstallException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceInstallException(String message) {
        super(message);
    }

    public ServiceInstallException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceInstallException(Throwable cause) {
        super(cause);
    }
}
