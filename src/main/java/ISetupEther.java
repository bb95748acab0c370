/**
 * Wraps a native setup object: every public method passes its arguments straight to the private
 * native method of the same name with a leading underscore, and returns that result unchanged. The
 * three SetProperty overloads differ only in the value's type: string, boolean or int.
 */
public class ISetupEther {
	
	private int pSetupEther;
	private String URL;
	
	private native int	_SetProperty(String key, String val);
	private native int	_SetProperty(String key, boolean val);
	private native int	_SetProperty(String key, int val);
	private native int	_GetLastError();
	private native String	_GetProperty(String key);
	private native boolean	_IsPlaying();
	private native int		_Play();

	public int	GetLastError(){
		return(_GetLastError());
	}

	public String GetProperty(String key){
		return(_GetProperty(key));
	}
	
	public boolean IsPlaying(){
		return(_IsPlaying());
	}
	
	public int Play(){
		return(_Play());
	}
	
	public int SetProperty(String key, String val){
		return(_SetProperty(key, val));
	}

	public int SetProperty(String key, boolean val){
		return(_SetProperty(key, val));
	}
	
	public int SetProperty(String key, int val){
		return(_SetProperty(key, val));
	}
	
	
	
}
