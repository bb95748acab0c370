/*
 * Checks that with NetscapeVer 6.0, init already installs an executable Setup.exe. An ether from
 * Open takes boolean, int and string properties and returns each one as a string. Play then runs
 * in the background and writes a log in home.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class Netscape6PageTest extends SetupTest {

	@Test
	public void initInstallsSetupAndAnEtherPlaysIt() throws Exception{
		SetupApplet applet = SetupPage.start(CODE_BASE, "6.0", "1,0,0,0");
		assertEquals(applet.ErrorDescription, 0, applet.LastError);
		assertTrue(new File(home + "\\Setup.exe").canExecute());
		ISetupEther ether = applet.Open(URL);
		assertEquals(0, applet.LastError);
		assertEquals(0, ether.SetProperty("InstallDir", "/opt/product"));
		assertEquals(0, ether.SetProperty("Silent", true));
		assertEquals(0, ether.SetProperty("Retries", 3));
		assertEquals("/opt/product", ether.GetProperty("InstallDir"));
		// Silent was set as boolean true and Retries as int 3, yet both read back as strings.
		assertEquals("true", ether.GetProperty("Silent"));
		assertEquals("3", ether.GetProperty("Retries"));
		assertEquals(0, ether.Play());
		assertTrue(ether.IsPlaying());
		// Polls at most 100 times at 100 ms each, giving the play about ten seconds to finish.
		for(int i = 0; i < 100 && ether.IsPlaying(); i++)
			Thread.sleep(100);
		assertFalse(ether.IsPlaying());
		// The log holds the URL, then each key=value in the order the properties were set.
		assertEquals(URL + " InstallDir=/opt/product Silent=true Retries=3",
			Files.readString(new File(home + "\\Setup.log").toPath()).trim());
		SetupApplet.Player.Finalize();
	}
}
