/*
 * Checks that Setup is fetched from the code base only when nSetupVer is higher than the installed
 * version.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class UpdateTest extends SetupTest {

	@Test
	public void setupIsFetchedOnlyForAHigherVersion() throws Exception{
		File emptyBase = tmp.newFolder("empty");
		// Installs 1,2,0,0 from target, so later starts can use an empty code base.
		SetupPage.start(CODE_BASE, "6.0", "1,2,0,0");
		assertEquals(0, SetupPage.start(emptyBase, "6.0", "1,2,0,0").LastError);
		assertEquals(0, SetupPage.start(emptyBase, "6.0", "1,1,9,9").LastError);
		// The test expects 1,10,0,0 to count as higher than 1,2,0,0, so parts compare as numbers
		// rather than text.
		SetupApplet applet = SetupPage.start(emptyBase, "4", "1,10,0,0");
		assertEquals(0, applet.LastError);
		// The empty folder has nothing to fetch, so Open returns null with 0x80048802.
		assertNull(applet.Open(URL));
		assertEquals(0x80048802, applet.LastError);
	}
}
