package com.ibm.sterlingcommerce.fphelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;

/**
 * class to filter fresh source service installer files
 */
public class InstallerFileNameFilter implements FilenameFilter, Comparator<File> {

	/**
	 * This will be used to filter the file names
	 */
	private String fileNamePattern = null;

	/**
	 * fp number with which data migration needs to be started
	 */
	private String fromFPnumber = null;

	/**
	 * fp number with which data migration needs to be ended
	 */
	private String toFPnumber = null;

	/**
	 * 
	 * @param fileNamePattern
	 *            start of the installer file names to accept
	 * @param fromFPnumber
	 *            lowest fp number to accept
	 * @param toFPnumber
	 *            highest fp number to accept, no upper limit if null or "9999"
	 */
	public InstallerFileNameFilter(String fileNamePattern, String fromFPnumber, String toFPnumber) {
		this.fileNamePattern = fileNamePattern;
		this.fromFPnumber = fromFPnumber;
		this.toFPnumber = toFPnumber;
	}

	/**
	 * accept only files starting with {@link #fileNamePattern} whose fp number
	 * lies in the given range
	 */
	@Override
	public boolean accept(File dir, String name) {
		if (fileNamePattern != null && fileNamePattern.trim().length() != 0) {

			// Only XML files are accepted.
			if (!name.endsWith(".xml")) {
				return false;
			}

			if (name.startsWith(this.fileNamePattern)) {
				String hfNumber = getFSHFNumber(name);
				// Only plain numbers or a four-digit prefix, a dot and digits get past here, so
				// getFPNumber below cannot fail on a name that got this far.
				if (hfNumber.matches("\\d+|\\d{4}\\.\\d+")) {
					int fpNum = getFPNumber(hfNumber);
					int fromFp = getFPNumber(this.fromFPnumber);
					int toFp;
					// "9999" or null means no upper bound, so every fp number from fromFp up is
					// accepted.
					if (toFPnumber != null && !"9999".equals(toFPnumber)) {
						toFp = getFPNumber(this.toFPnumber);
					} else {
						toFp = Integer.MAX_VALUE;
					}

					if (fpNum >= fromFp && fpNum <= toFp) {
						return true;
					}
				}
			}

			return false;
		}
		return false;
	}

	public static int getFPNumber(String fpNumber) {
		int fpNum;
		if (fpNumber.contains(".")) {
			String[] hf = fpNumber.split("\\.");
			// A dotted value is weighted as first part times 100 plus second part, e.g. "1234.5"
			// gives 123405, so a second part of 100 or more overlaps the next first part.
			fpNum = (Integer.parseInt(hf[0]) * 100 + Integer.parseInt(hf[1]));
		} else {
			fpNum = Integer.parseInt(fpNumber);
		}
		return fpNum;
	}

	public String getFSHFNumber(String name) {
		int index = name.indexOf(this.fileNamePattern);
		int extnIndex = name.lastIndexOf(".xml");
		// Text between the pattern and the last ".xml" is the number part, e.g. pattern "fs_" and
		// "fs_FP12.xml" give "FP12".
		String hfNumber = name.substring(index + this.fileNamePattern.length(), extnIndex);
		if (hfNumber.startsWith("FP")) {
			hfNumber = hfNumber.substring(2);
		} else {
			int uindex = hfNumber.indexOf("_");
			// The two characters after the underscore are dropped, e.g. "1234_HF7" becomes
			// "1234.7"; with no underscore, or fewer than two characters after it, the number part
			// is empty and the name is not accepted.
			if (uindex < 0 || uindex + 3 > hfNumber.length()) {
				return "";
			}
			hfNumber = hfNumber.substring(0, uindex) + "." + hfNumber.substring(uindex + 3);
		}
		return hfNumber;
	}

	/**
	 * Sort based on fp numbers
	 * 
	 */
	@Override
	public int compare(File o1, File o2) {
		// Nulls sort before any file, and two nulls count as equal.
		if(o1==null && o2==null){
			return 0;
		}else if(o1!=null && o2==null){
			return 1;
		}else if(o1==null && o2!=null){
			return -1;
		}
		String strHFNum1 = getFSHFNumber(o1.getName());
		String strHFNum2 = getFSHFNumber(o2.getName());

		// Subtraction is used for ordering; derived values stay small enough here that it cannot
		// overflow.
		return getFPNumber(strHFNum1) - getFPNumber(strHFNum2);
	}
}
