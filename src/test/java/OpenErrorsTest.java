/*
 * Checks two failures: Open("") returns null with a nonzero LastError, and reading an unset
 * property returns null.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OpenErrorsTest extends SetupTest {

	@Test
	public void emptyUrlAndUnsetPropertyGiveErrors() throws Exception{
		SetupApplet applet = SetupPage.start(CODE_BASE, "6.0", "1,0,0,0");
		assertNull(applet.Open(""));
		assertNotEquals(0, applet.LastError);
		ISetupEther ether = applet.Open(URL);
		assertNull(ether.GetProperty("Never"));
		// This error is reported by the ether's GetLastError, not by the applet's LastError.
		assertNotEquals(0, ether.GetLastError());
	}
}
