// Stand-in for the browser's netscape.security.ForbiddenTargetException (Netscape's own; no registry serves it).

package netscape.security;

public class ForbiddenTargetException extends RuntimeException {

	public ForbiddenTargetException(String target){
		super(target);
	}
}
