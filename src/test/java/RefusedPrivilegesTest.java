/*
 * Checks that refused privileges make init fail with code 0x80048800, and that a later start()
 * succeeds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RefusedPrivilegesTest extends SetupTest {

	@Test
	public void initFailsAndALaterStartTriesAgain() throws Exception{
		System.setProperty("netscape.security.refused", "UniversalFileAccess,Netcaster");
		SetupApplet applet = SetupPage.start(CODE_BASE, "6.0", "1,0,0,0");
		assertEquals(0x80048800, applet.LastError);
		assertEquals("No permissions were granted.", applet.ErrorDescription);
		// With the property cleared, the PrivilegeManager stub grants every target, so this
		// start() can succeed.
		System.clearProperty("netscape.security.refused");
		applet.start();
		assertEquals(applet.ErrorDescription, 0, applet.LastError);
	}
}
