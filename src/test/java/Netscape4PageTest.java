/*
 * Checks that with NetscapeVer 4.7, init leaves three class files in the temporary classes folder,
 * while Setup.exe appears in the home folder only after the first Open.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class Netscape4PageTest extends SetupTest {

	@Test
	public void initCopiesTheClassesAndTheFirstOpenUpdates() throws Exception{
		SetupApplet applet = SetupPage.start(CODE_BASE, "4.7", "1,0,0,0");
		assertEquals(applet.ErrorDescription, 0, applet.LastError);
		for(String name : new String[]{ "SetupUpdate", "ISetupPlayer", "ISetupEther" })
			assertTrue(name, new File(classes, name + ".class").isFile());
		// Setup.exe must be absent here, so its presence after Open shows that Open produced it.
		assertFalse(new File(home + "\\Setup.exe").exists());
		assertNotNull(applet.Open(URL));
		assertEquals(0, applet.LastError);
		assertTrue(new File(home + "\\Setup.exe").canExecute());
	}
}
