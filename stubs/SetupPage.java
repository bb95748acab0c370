// Stand-in for the browser page that starts SetupApplet and calls it from its script (no registry
// serves a browser that runs applets): start() does the host's part, main() the script's.

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;

public class SetupPage {

	/*
		Creates the applet as a page with the given code base folder and PARAM tags
		NetscapeVer and nSetupVer would, then calls init() and start().
	 */
	public static SetupApplet start(File codeBase, String netscapeVer, String setupVer) throws Exception{
		URL base = codeBase.toURI().toURL();
		AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
			new Class[]{ AppletContext.class }, (proxy, method, args) -> {
				// Only showStatus does anything; every other context method returns null, where a
				// browser would return images, applets and so on.
				if(method.getName().equals("showStatus"))
					System.out.println("status: " + args[0]);
				return null;
			});
		SetupApplet applet = new SetupApplet();
		applet.setStub(new AppletStub(){
			public boolean isActive(){ return true; }
			public URL getDocumentBase(){ return base; }
			public URL getCodeBase(){ return base; }
			// Compares names case-sensitively, unlike Applet.getParameter, whose name is
			// case-insensitive.
			public String getParameter(String name){
				return name.equals("NetscapeVer") ? netscapeVer : name.equals("nSetupVer") ? setupVer : null;
			}
			public AppletContext getAppletContext(){ return context; }
			public void appletResize(int width, int height){}
		});
		applet.init();
		applet.start();
		return applet;
	}

	// SetupPage <code base folder> <NetscapeVer> <nSetupVer> <URL> [key=value ...]
	public static void main(String[] args) throws Exception{
		SetupApplet applet = start(new File(args[0]), args[1], args[2]);
		System.out.println("init: LastError " + applet.LastError + " " + applet.ErrorDescription);
		ISetupEther ether = applet.Open(args[3]);
		System.out.println("Open: LastError " + applet.LastError);
		if(ether == null)
			System.exit(1);
		for(int i = 4; i < args.length; i++){
			String key = args[i].substring(0, args[i].indexOf('=')), val = args[i].substring(key.length() + 1);
			if(val.equals("true") || val.equals("false"))
				ether.SetProperty(key, val.equals("true"));
			else if(val.matches("-?\\d{1,9}"))
				ether.SetProperty(key, Integer.parseInt(val));
			else
				ether.SetProperty(key, val);
			System.out.println(key + " = " + ether.GetProperty(key) + " (GetLastError " + ether.GetLastError() + ")");
		}
		System.out.println("Play: " + ether.Play());
		while(ether.IsPlaying())
			Thread.sleep(100);
		SetupApplet.Player.Finalize();
		System.exit(0);
	}
}
