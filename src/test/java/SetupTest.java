import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/*
	Each test class runs in a JVM of its own (pom.xml): a JVM that loads SetupNI.dll from two
	user.home folders may link each native method to either copy, each with its own state.
 */
public abstract class SetupTest {

	protected static final File CODE_BASE = new File("target");
	protected static final String URL = "http://example.invalid/product.ini";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected String home;
	protected File classes;

	@Before
	public void setUp(){
		home = new File(tmp.getRoot(), "home").getPath();
		classes = new File(tmp.getRoot(), "java" + File.separator + "classes");
		classes.mkdirs();
		// Each test gets a fresh user.home; it is not created here, so Setup.exe starts out
		// absent.
		System.setProperty("user.home", home);
		// Appends the folder that init copies classes into, so those classes sit on
		// java.class.path.
		System.setProperty("java.class.path", System.getProperty("java.class.path") + File.pathSeparator + classes);
	}
}
