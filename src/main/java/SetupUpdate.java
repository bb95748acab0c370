// Native methods for the Java Setup wrapper

public class SetupUpdate {

	/**
	 * Update passes the user home directory, where Setup.zip was extracted, to InstallSetupExe.
	 */
	public native boolean NeedToUpdate(String nSetupVer);
	public native boolean InstallSetupExe(String CodeBase);
}
