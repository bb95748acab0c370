/**
 * Declares native methods to initialize, finalize and open a URL, which returns an ISetupEther.
 */
public class ISetupPlayer {
	
	public int nLastError;
	private int pSetupPlayer;
	private int parrayISEther;
	
	
	public native int				Initialize();
	public native void				Finalize();
	public native ISetupEther 	Open(String URL);

}
