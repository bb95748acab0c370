// Stand-in for the browser's netscape.security.PrivilegeManager (Netscape's own; no registry serves it).
// The browser asks the user to grant each target; here the targets the user refused are read from the
// system property netscape.security.refused (separated by commas), and every other target is granted.

package netscape.security;

import java.util.Arrays;

public class PrivilegeManager {

	public static void enablePrivilege(String target){
		String refused = System.getProperty("netscape.security.refused", "");
		if(Arrays.asList(refused.split(",")).contains(target))
			throw new ForbiddenTargetException(target);
	}
}
