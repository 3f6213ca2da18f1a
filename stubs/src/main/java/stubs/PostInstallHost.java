// Stand-in for the installer host's start of a post-install plug-in, which is not to be had.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import com.sterlingcommerce.woodstock.install.module_loader.ServiceInstallException;
import com.sterlingcommerce.woodstock.install.utils.IPostInstall;

/**
 * Loads the installer's environment properties (BIN_DIR, PROP_DIR,
 * LOAD_FACTORY_SETUP) and calls a post-install plug-in with them.
 * Arguments: the environment properties file, the plug-in's class name.
 */
public class PostInstallHost {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: PostInstallHost <environment properties file> <post-install class>");
            System.exit(2);
        }
        Properties siEnvProps = new Properties();
        InputStream in = new FileInputStream(args[0]);
        try {
            siEnvProps.load(in);
        } finally {
            in.close();
        }
        IPostInstall postInstall = (IPostInstall) Class.forName(args[1]).getDeclaredConstructor().newInstance();
        try {
            postInstall.doPostInstallTasks(siEnvProps, new File(args[0]).getAbsoluteFile().getParent());
        } catch (ServiceInstallException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
