/*
 * Checks InstallerFileNameFilter, which accepts installer file names by prefix, extension and an
 * FP range and also orders files as a Comparator. Names come in two forms, prefix plus FPn.xml and
 * prefix plus n_HFm.xml, and the tests pin how each maps to the number compared against the range.
 */
package com.ibm.sterlingcommerce.fphelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class InstallerFileNameFilterTest {

    @Test
    public void acceptsXmlFilesOfThePatternWithinTheFpRange() {
        InstallerFileNameFilter filter = new InstallerFileNameFilter("fs_", "2", "5");
        assertTrue(filter.accept(null, "fs_FP2.xml"));
        assertTrue(filter.accept(null, "fs_FP5.xml"));
        assertFalse(filter.accept(null, "fs_FP1.xml"));
        assertFalse(filter.accept(null, "fs_FP6.xml"));
        assertFalse(filter.accept(null, "fs_FP3.xml.restart"));
        assertFalse(filter.accept(null, "other_FP3.xml"));
        assertFalse(filter.accept(null, "fs_FPx.xml"));
        assertFalse(filter.accept(null, "fs_notes.xml"));
        // An empty prefix rejects even a plain FP3.xml that lies within the range.
        assertFalse(new InstallerFileNameFilter("", "2", "5").accept(null, "FP3.xml"));
    }

    @Test
    public void hotfixNamesCountAsPrefixTimesHundredPlusHotfix() {
        // A hotfix name counts as its prefix times 100 plus the hotfix: fs_1234_HF7 gives 123407,
        // inside 123401 to 123409, while HF12 gives 123412 and 1233_HF9 gives 123309, both
        // outside.
        InstallerFileNameFilter filter = new InstallerFileNameFilter("fs_", "123401", "123409");
        assertEquals("1234.7", filter.getFSHFNumber("fs_1234_HF7.xml"));
        assertTrue(filter.accept(null, "fs_1234_HF7.xml"));
        assertFalse(filter.accept(null, "fs_1234_HF12.xml"));
        assertFalse(filter.accept(null, "fs_1233_HF9.xml"));
    }

    @Test
    public void toFp9999OrNullHasNoUpperLimit() {
        // An upper bound of 9999 or null removes the upper limit, but 9998 still caps the range,
        // so FP9999 itself is rejected there.
        assertTrue(new InstallerFileNameFilter("fs_", "2", "9999").accept(null, "fs_FP123456.xml"));
        assertTrue(new InstallerFileNameFilter("fs_", "2", null).accept(null, "fs_FP123456.xml"));
        assertFalse(new InstallerFileNameFilter("fs_", "2", "9998").accept(null, "fs_FP9999.xml"));
    }

    @Test
    public void sortsByFpNumber() {
        // FP9 sorts before FP10 by number, and the hotfix file sorts last because it counts as
        // 123401.
        File[] files = { new File("fs_FP10.xml"), new File("fs_1234_HF1.xml"), new File("fs_FP9.xml") };
        Arrays.sort(files, new InstallerFileNameFilter("fs_", "0", null));
        assertArrayEquals(new File[] { new File("fs_FP9.xml"), new File("fs_FP10.xml"), new File("fs_1234_HF1.xml") }, files);
    }
}
