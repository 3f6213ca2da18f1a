/*
 * Runs as an install post-step. It reads the isc.version and isc.buildnumber entries from
 * versioninfo.properties_isc_ext.in in the property directory and parses them into an FP number
 * and build. It merges those as FP_NUMBER and FP_BUILD into isccsfpfactorysetup.properties in the
 * same directory. Only after that file is written does it use LOAD_FACTORY_SETUP to decide whether
 * to run the resume-fp-datamigration target of ISCCSFSHelper.xml in the bin directory through
 * AntDeployer, or just print how to run it later. I/O and Ant failures are rethrown as
 * ServiceInstallException.
 */
package selvotor.scripts;

import com.sterlingcommerce.woodstock.install.deployer.AntDeployer;
import com.sterlingcommerce.woodstock.install.module_loader.ServiceInstallException;
import com.sterlingcommerce.woodstock.install.utils.IPostInstall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ISCCSPostInstallScript implements IPostInstall {
	private static final String BUILD_PATTERN = "Build ";
	private static final String BIN_DIR = "BIN_DIR";
	private static final String PROP_DIR = "PROP_DIR";
	private static final String LOAD_FC = "LOAD_FACTORY_SETUP";
	private static final String ANT_SCRIPT_NAME = "ISCCSFSHelper.xml";
	private static final String VERSIONINFO_FILE = "versioninfo.properties_isc_ext.in";
	private static final String ANT_SCRIPT_TARGET_NAME  = "resume-fp-datamigration";
	private static final String HF_FACTORYSETUP_PROPERTIES="isccsfpfactorysetup.properties";
	/**
	 * Key names under which persistVersionInfo writes the parsed FP number and build into the
	 * factory setup properties.
	 */
	private String CURR_HF = "FP_NUMBER";
	private String CURR_HF_BUILD = "FP_BUILD";
	private static Pattern FP_VERSION_TXT_PATTERN =  Pattern.compile("\\d+\\.\\d+\\.(\\d+\\.\\d+)\\s*\\(\\s*Build\\s+(\\d+(?:\\-*\\d+)?)\\s*\\).*");

	public ISCCSPostInstallScript() {}

	public void doPostInstallTasks(Properties siEnvProps, String patchScriptDir)
			throws ServiceInstallException {
		// BIN_DIR and PROP_DIR must be set, since a missing one reaches new File(null), which
		// throws NullPointerException.
		File binDir = new File(siEnvProps.getProperty(BIN_DIR));
		File propDir = new File(siEnvProps.getProperty(PROP_DIR));

		System.out.println("Inside post Install Tasks");
		String versionInfo = readVersionInfoFile(propDir);
		// Version info is persisted before the LOAD_FACTORY_SETUP check. FP_NUMBER and FP_BUILD
		// are therefore written whether or not the factory setup runs, and a failure here stops
		// the install before any Ant call.
		persistVersionInfo(versionInfo,propDir);
		String loadFC = siEnvProps.getProperty(LOAD_FC);

		// Any value other than "false" in any letter case, including "no" or an empty string, runs
		// the data migration; only an absent property or "false" skips it.
		if (loadFC != null && !loadFC.equalsIgnoreCase("false")) {
			logStartMessage(binDir);
			callExternalDatamigrationTask(binDir);
			logEndMessage();
		} else {
			logSkipMessage(binDir);
		}
	}

	private String readVersionInfoFile(File propDir) throws ServiceInstallException {
		System.out.println("Reading file:"+propDir+File.separator+VERSIONINFO_FILE);
		File versionInfoFile = new File(propDir.getPath()+ File.separator+ VERSIONINFO_FILE);

		if (!versionInfoFile.exists() || versionInfoFile.isDirectory()) {
			throw new ServiceInstallException("Could not find the version text file:"+versionInfoFile);
		}

		BufferedReader reader = null;
		try {
			// Reads the isc.version and isc.buildnumber entries
			String line = null;
			String fpversion = "";
			String buildno = "";
			reader = new BufferedReader(new FileReader(versionInfoFile));
			while ((line = reader.readLine()) != null) {
				System.out.println("Found following version infomation:" + line);
				// A blank or whitespace-only line anywhere in the file aborts the install, not
				// only a wholly empty file.
				if(line==null || line.trim().length()==0) {
					throw new ServiceInstallException("Found empty version text file:"+versionInfoFile);
				} else if(line.startsWith("isc.version")){
					// Takes the text between the first and second "=". If the same key appears on
					// a later line, that value overwrites the earlier one.
					fpversion = line.split("=")[1];
				} else if(line.startsWith("isc.buildnumber")){
					buildno = line.split("=")[1];
				}
			}
			return fpversion + " " + buildno;
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceInstallException(" Error reading version text file:"+versionInfoFile,e);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {}
		}
	}


	/**
	 * Invoke an external ant script to perform the actual Factory setup load.
	 * To restart datamigration, the same ant script in the bin directory can be used.
	 *
	 * @param binDir
	 * @throws ServiceInstallException
	 */

	private void callExternalDatamigrationTask(File binDir) throws ServiceInstallException {
		System.out.println("Calling ant file: "+ANT_SCRIPT_NAME+" in directroy "+binDir);
		File buildFile = new File(binDir.getPath() + File.separator + ANT_SCRIPT_NAME);
		try {
			Map<String, String> userPropMap = new HashMap<String, String>();
			// ant.file points the script at its own absolute path, and FORCE_DELETE_RESTART_FILES
			// is always passed as true for this run.
			userPropMap.put("ant.file", buildFile.getAbsolutePath());
			userPropMap.put("FORCE_DELETE_RESTART_FILES", "true");
			AntDeployer antDeployer = new AntDeployer();
			antDeployer.setTargetName(ANT_SCRIPT_TARGET_NAME);
			antDeployer.setUserProps (userPropMap);
			antDeployer.deploy(buildFile.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceInstallException("FP Factory Setup threw an exception.", e);
		}
	}

	private void logSkipMessage(File binDir) {
		System.out.println();
		System.out.println("** FP FILE-SYSTEM INSTALLATION COMPLETED. SKIPPING FP FACTORYSETUP AS LOAD_FACTORY_SETUP IS NOT TRUE");
		System.out.println("** YOU CAN INSTALL FP FACTORYSETUP LATER USING ISCCSFSHelper.xml IN DIR "+binDir);
		System.out.println("*********************************************************************************************");
		System.out.println();
	}

	private void logStartMessage(File binDir) {
		System.out.println();
		System.out.println("** FP FILE-SYSTEM INSTALLATION COMPLETED. STARTING FP FACTORYSETUP INSTALL NOW *****");
		System.out.println("*");
		System.out.println("* If installation fails beyond this point,");
		System.out.println("* you can restart it from the external ant script,");
		System.out.println("* "+ANT_SCRIPT_NAME +" in the directory "+binDir);
		System.out.println("* without running the InstallService again.");
		System.out.println("*");
		System.out.println("************************************************************************************");
		System.out.println();
	}

	private void logEndMessage() {
		System.out.println();
		System.out.println("******************* FP FACTORYSETUP INSTALLATION COMPLETED ******************");
		System.out.println();
	}

	private void persistVersionInfo(String versionInfo,File propDir) throws ServiceInstallException {
		// The detected FP number and build are saved as the FP_NUMBER and FP_BUILD properties

		System.out.println("Version info:" + versionInfo);
		Properties hfFactorySetupProps = new Properties();
		// Existing entries are loaded first, so the later store rewrites the file with them plus
		// the two updated keys rather than with those keys alone.
		loadHFFactorysetupProps(propDir, hfFactorySetupProps);
		System.out.println("FP factory setup property file:" + hfFactorySetupProps);

		String currentHF = "0";
		String currentHFBuild = "0";
		Matcher m = getFPVersionTxtMatcher(versionInfo);

		// With no match, both values stay "0" and are still written, so an unreadable version
		// string only produces a warning.
		if (m==null) {
			System.out.println("[WARNING]: Could not read FP number/ Build number for version info:" + versionInfo);
		} else {
			String fpNum = m.group(1);
			String[] fn=fpNum.split("\\.");
			// Group 1 always has two dot-separated parts. A leading zero part is dropped, so "0.3"
			// becomes "3", while "1.2" is kept whole as "1.2".
			if(fn[0].equals("0"))
			{	
				currentHF=fn[1];
			}
			else
			{
				currentHF=fpNum;
			}
			currentHFBuild = m.group(2);
			System.out.println("Found FP #:" + currentHF);
			System.out.println("Found Build #:" + currentHFBuild);
		}
		hfFactorySetupProps.setProperty(CURR_HF,currentHF);
		hfFactorySetupProps.setProperty(CURR_HF_BUILD,currentHFBuild);
		storeHFFactorysetupProps(propDir, hfFactorySetupProps);
	}

	/**
	 * returns a Matcher for versionInfo if it matches FP_VERSION_TXT_PATTERN, otherwise null.
	 * Group 1 holds the FP number and group 2 the FP Build number.
	 *
	 * @param versionInfo
	 * @return
	 */

	private Matcher getFPVersionTxtMatcher(String versionInfo) {
		if (versionInfo == null || versionInfo.trim().length() == 0) {
			return null;
		}
		// Trimming makes surrounding blanks harmless. matches() requires the whole string, not
		// just a prefix, to fit the pattern.
		Matcher matcher = FP_VERSION_TXT_PATTERN.matcher(versionInfo.trim());
		if (matcher != null && matcher.matches()) {
			return matcher;
		}
		else return null;
	}

	/**
	 * Returns the index of the first non-digit character after startIndex, or -1 if there is none.
	 */
	private int getNextNonNumberIndex(String str, int startIndex) {
		int in=-1;
		// The string is trimmed before indexing, so startIndex counts from the first non-blank
		// character. The character at startIndex itself is never tested: "12a" from 0 gives 2, and
		// "123" from 0 gives -1.
		str = str.trim();
		if (startIndex < 0 ||  startIndex >= str.length()) return in;

		Pattern pattern = Pattern.compile("[\\d]");
		for (int j=startIndex+1; j<str.length(); j++) {
			if (!pattern.matcher(String.valueOf(str.charAt(j))).matches()) {
				in = j;
				break;
			}
		}
		return in;
	}

	private void loadHFFactorysetupProps(File propDir, Properties hfFactorySetupProps) throws ServiceInstallException {
		FileInputStream hfPropStream = null;
		try {
			File hfFactoryPropFile = new File(propDir.getPath()+ File.separator+ HF_FACTORYSETUP_PROPERTIES);
			// A missing file is not an error. The properties stay as passed in, and
			// storeHFFactorysetupProps later creates the file.
			if (hfFactoryPropFile.exists() && !hfFactoryPropFile.isDirectory()) {
				System.out.println("Reading FP Factory setup file: "+hfFactoryPropFile);
				hfPropStream = new FileInputStream(hfFactoryPropFile);
				hfFactorySetupProps.load(hfPropStream);

			} else {
				System.out.println("Did not find an existing FP factory setup properties file:"+HF_FACTORYSETUP_PROPERTIES);
			}
		}catch (IOException e) {
			e.printStackTrace();
			throw new ServiceInstallException(e);
		} finally {
			try {
				if (hfPropStream != null) hfPropStream.close();
			} catch (IOException e) {}
		}
	}

	private void storeHFFactorysetupProps(File propDir,
			Properties hfFactorySetupProps) throws ServiceInstallException {
		File hfFactorysetupFile = new File(propDir.getPath() + File.separator + HF_FACTORYSETUP_PROPERTIES);
		System.out.println("Persisting the properties in FP factory setup file: " + hfFactorysetupFile);
		System.out.println("Properties to be persisted: " + hfFactorySetupProps);
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(hfFactorysetupFile);
			// Properties.store replaces the file's whole content with escaped key=value lines
			// after a date comment line. The null argument only omits an extra header comment.
			hfFactorySetupProps.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceInstallException("Error persisting properties into "+ HF_FACTORYSETUP_PROPERTIES, e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {}
		}
	}
}
