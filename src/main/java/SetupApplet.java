/*
 * Prepares native setup support inside the browser and gives script callers an ISetupEther. init
 * gets privileges and reads the browser version. For version 4 or lower it copies three helper
 * classes from the applet jar into the browser's java classes directory, then extracts SetupNI.dll
 * into the user's home and loads it. Update may download, unpack and install setup.zip, and Open
 * waits for init and then opens a URL through a shared player. Failures are reported through
 * LastError and ErrorDescription.
 */
import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class SetupApplet extends Applet{
	
	//inner class for extracting Setup.zip
	private class SetupUncompress{
		private String outDir;
		/**
		 * Rejects a null or empty destination, so every output path built later has a directory
		 * prefix.
		 */
		public SetupUncompress(String destination) throws Exception{
			if(destination == null || destination.length() <= 0){
				throw new Exception("Invalid Destination");
			}
			outDir = destination;
		}
		
		/**
		 * Reads the archive twice. ZipFile first records each entry's size by name, because a
		 * ZipInputStream entry can report -1 when its size is stored after the data. The stream
		 * pass then writes each entry out. Returns 0 on success and rethrows any failure.
		 */
		public int extract(String sZipFile) throws Exception{
			try{
				PrivilegeManager.enablePrivilege("UniversalFileAccess");
				Hashtable htSizes = new Hashtable();
				if(sZipFile == null || sZipFile.length() <= 0){
					throw new Exception("Invalid compressed file");
				}
				ZipFile zf = new ZipFile(sZipFile);
				Enumeration e = zf.entries();
				while(e.hasMoreElements()) {
					ZipEntry ze = (ZipEntry) e.nextElement();
					htSizes.put(ze.getName(), new Integer((int)ze.getSize()));
				}
				zf.close();
				try(FileInputStream fisArchive = new FileInputStream(new File(sZipFile));
				ZipInputStream zisArchive = new ZipInputStream(
					new BufferedInputStream(fisArchive))){
				ZipEntry zeTemp;
				int iSize;
				byte[] bArray;
				while((zeTemp = zisArchive.getNextEntry()) != null){
					
					iSize = (int) zeTemp.getSize();
					// Falls back to the size recorded in the first pass.
					if(iSize == -1){
						iSize = ((Integer)htSizes.get(zeTemp.getName())).intValue();							
					}
					bArray = new byte[iSize];
					
					String sFileName;
					String sEntryName = zeTemp.getName();
					// Keeps only the text after the last backslash, so 'sub\a.txt' becomes 'a.txt'
					// and every entry lands directly in outDir. A name without a backslash is kept
					// whole, because lastIndexOf gives -1.
					sFileName = sEntryName.substring(sEntryName.lastIndexOf("\\") + 1);
					String outFileName = new StringBuffer(outDir).append("\\").append(sFileName).toString();
					try(FileOutputStream fosOut = new FileOutputStream(new File(outFileName));
					BufferedOutputStream bos = new BufferedOutputStream(fosOut)){
					
					// A single read can return fewer bytes than requested, so this loops until
					// iSize bytes are filled or the entry ends.
					int n = 0, iOffset = 0;
					while((iSize - iOffset > 0) &&
							(n = zisArchive.read(bArray, iOffset, iSize - iOffset)) != -1){
								iOffset += n;
							}
					
					bos.write(bArray);
					}
					zisArchive.closeEntry();
				}
				}
				
			}catch(Exception e){
				throw e;
			}
				return 0;
		}
	}
	
	/**
	 * Base error code, to which each stage adds its own offset: 1 for init, 2 for Update, 3 for
	 * creating the player, 4 for Player.Open and 5 for an interrupted wait in Open.
	 */
	private final int ERROR_CODE = 0x80048800;
	public String NetscapeJavaClassesPath = "";
	public String UserHomeDir = "";
	private boolean bUpdateDone = false;
	private boolean bCreatePlayerDone = false;
	/**
	 * Set by init and polled by Open on the caller's thread, hence volatile. init also sets it on
	 * its failure returns, so Open stops waiting.
	 */
	private volatile boolean bDoneInitialized = false;
	private boolean bPermissionsGranted = false;
	/**
	 * Counts calls to init and start; start uses the count to tell its first call from later ones.
	 */
	private int ninit = 0;

	public int 			LastError;
	public String 		ErrorDescription = "";
	public String 		NSType = "";
	public int			NSVersion = 4;

	/**
	 * Static, so the player created by an Open is shared by every instance.
	 */
	public static ISetupPlayer Player = null;
	

	
	public void init(){
		
		ninit++;
		
		try {
			// If this privilege is refused, init returns with bPermissionsGranted still false, so
			// a later start can retry.
			PrivilegeManager.enablePrivilege("Netcaster");
		} catch (ForbiddenTargetException f) {
			LastError = ERROR_CODE;
			ErrorDescription = "No permissions were granted.";
			System.out.println(ErrorDescription);
			bDoneInitialized = true;
			return;
		}
		
		bPermissionsGranted = true;
	
		UserHomeDir = System.getProperty("user.home");
		
		showStatus("Please wait while the applet is initializing.");
		
		try{
		
		/*
			Only Netscape 4 and older need the java classes extracted.
		 */
		
		NSType = getParameter("NetscapeVer");
		if(NSType != null)
			NSVersion = (NSType.trim()).charAt(0) - '0';
		
		// Only version 4 or lower gets the helper classes copied onto its class path. Newer
		// versions run Update at the end of init, while older ones wait until Open to run it.
		if(NSVersion <= 4)
		{
			NetscapeJavaClassesPath = NetscapeJavaClassesDir();
			if ( ExtractFromAppletJar("SetupUpdate.class",
				NetscapeJavaClassesPath + "SetupUpdate.class") == -1){
				throw new Error("Failed to extract ISUpdate.class");
			}
			
			
			if (ExtractFromAppletJar("ISetupPlayer.class",
				NetscapeJavaClassesPath + "ISetupPlayer.class") == -1){
				throw new Error("Failed to extract ISPlayer.class");
				
			}
			
			if (ExtractFromAppletJar("ISetupEther.class", 
				NetscapeJavaClassesPath + "ISetupEther.class") == -1){
					throw new Error("Failed to extract ISEther.class");
					
			}
		}
		// Delete any old copy of the DLL.
		
		(new File(UserHomeDir + "\\SetupNI.dll")).delete();
		
		// Extract our DLL into the users home directory.
		
		ExtractFromAppletJar("SetupNI.dll", UserHomeDir + "\\SetupNI.dll");
		// A load failure is an Error and is caught below, like the failures to extract the
		// classes.
		System.load(UserHomeDir + "\\SetupNI.dll");
		
		}catch(Exception ex){
			LastError = ERROR_CODE + 0x0001;
			ErrorDescription = ex.toString();
			System.out.println(ErrorDescription);
			showStatus("Applet error.");
			bDoneInitialized = true;
			return;
		}catch(Error er){
			LastError = ERROR_CODE + 0x0001;
			ErrorDescription = er.toString();
			System.out.println(ErrorDescription);
			showStatus("Applet error.");
			bDoneInitialized = true;
			return;			
		}
		
		LastError = 0;
		ErrorDescription = "";
		
		if(NSVersion > 4)
		{
			Update();
		}
		
		showStatus("Applet is ready.");
		
		System.out.println("SetupApplet::init is okay");	
		
		bDoneInitialized = true;
	}
	
	public void start()
	{	
		// The browser's init leaves ninit at 1, so the first start is skipped. A later start
		// re-runs init only while permissions are still missing.
		if(!bPermissionsGranted && (ninit != 1))
		{			
			init();
		}
		
		ninit++;
	}
	
	public boolean Update(){
	
		PrivilegeManager.enablePrivilege("Netcaster");
	
		try{
			
		// Without an nSetupVer parameter, NeedToUpdate is given '0,0,0,0'.
		String VerNo = getParameter("nSetupVer");
		if (VerNo == null)
			VerNo = "0,0,0,0";
			
		SetupUpdate	isUpdate;
		isUpdate = new SetupUpdate();
		
		
		
		if (isUpdate.NeedToUpdate(VerNo)){
			
			String CodeBase = getCodeBase().toString();
			
			if (!CodeBase.endsWith("/"))
				CodeBase += "/";
				
			if (!downloadFile(CodeBase + "setup.zip", UserHomeDir + "\\Setup.zip"))
					throw new Error("Unable to download Setup");

			// Setup.zip is unpacked into the home directory it was downloaded to, and that
			// directory is then passed to InstallSetupExe.
			SetupUncompress su = new SetupUncompress(UserHomeDir);
			su.extract(UserHomeDir + "\\Setup.zip");
			
			if (isUpdate.InstallSetupExe(UserHomeDir) == false)
				throw new Error("Unable to install Setup");
		}		
		}catch(Exception ex){
			LastError = ERROR_CODE + 0x0002;
			ErrorDescription = ex.toString();
			System.out.println(ErrorDescription);
			return(false);
		}catch(Error er){
			LastError = ERROR_CODE + 0x0002;
			ErrorDescription = er.toString();
			System.out.println(ErrorDescription);
			return(false);
		}
		LastError = 0;
		ErrorDescription = "";
		System.out.println("SetupApplet::Update is okay");
		bUpdateDone = true;
		return(true);
	}
	/*
		Waits up to 60 seconds for initialization to finish.
	 */
	public ISetupEther Open(String URL){
		
		ISetupEther asetup_ether = null;
		long lWaited; // milliseconds waited for init()
		
		lWaited = 0;
		
		// Polls once a second, at most 60 times.
		while ((!bDoneInitialized) && lWaited < 60 * 1000){
					try{   Thread.sleep(1000);   lWaited += 1000; }
					catch(Exception e){
						LastError = ERROR_CODE + 0x0005;
						ErrorDescription = e.toString();
						System.out.println(ErrorDescription);
						return(null);
					}
		
		}
		
		if (!bDoneInitialized)
			throw new Error("Applet not initalized");
			
		PrivilegeManager.enablePrivilege("Netcaster");

		// For version 4 or lower, the first Open runs Update here instead of init doing it.
		if (!bUpdateDone && NSVersion <= 4){
			if (!Update()){
				return(null);
			}
		}
		
		if (!bCreatePlayerDone){
			try{
			Player = new ISetupPlayer();
			Player.Initialize();
			Player.nLastError = 0;
			}catch(Exception ex){
				LastError = ERROR_CODE + 0x0003;
				ErrorDescription = ex.toString();
				System.out.println(ErrorDescription);
				return(null);
			}catch(Error er){
					LastError = ERROR_CODE + 0x0003;
					ErrorDescription = er.toString();					
					System.out.println(ErrorDescription);
					return(null);
			}
			
			LastError = 0;
			ErrorDescription = "";
			bCreatePlayerDone = true;
		}
		
		try{
			asetup_ether = Player.Open(URL);
			// Takes the player's nLastError, which was set to 0 after Initialize. If Open throws,
			// asetup_ether stays null and null is returned.
			LastError = Player.nLastError;			
		}catch(Exception ex){
			LastError = ERROR_CODE + 0x0004;
			ErrorDescription = ex.toString();
			System.out.println(ErrorDescription);			
		}catch(Error er){
			LastError = ERROR_CODE + 0x0004;
			ErrorDescription = er.toString();					
			System.out.println(ErrorDescription);
		}
			
		System.out.println("SetupApplet::Open is okay");		
		return(asetup_ether);
	}
	
	private int ExtractFromAppletJar(String SrcResourceAsString,
		String DestResourceAsString)
	{
		PrivilegeManager.enablePrivilege("Netcaster");
	
		// A relative name resolves against this class's package, which is the default package, so
		// the resource is looked up at the root of the jar.
		InputStream ResourceAsStream = this.getClass().getResourceAsStream(SrcResourceAsString);
	
		// Failed to find resource or getResourceAsStream failed
	
		if (ResourceAsStream == null){
			return (-1);
		}
	
		// Should be able to now pipe from InputStream to OutputStream
	
		int iCharIn;
		// Copies one byte at a time, with both streams closed by try-with-resources. Any failure
		// returns -1, as a missing resource does.
		try(ResourceAsStream; FileOutputStream destout = new FileOutputStream(new File(DestResourceAsString))){
		
		while((iCharIn = ResourceAsStream.read()) != -1){
			destout.write(iCharIn);
		}
	
		}catch(Exception ee){return(-1);}
	
		return(0);

	
	}
	
	/**
	 * Copies the URL's content into sLocalFile byte by byte and returns true. Failures come back
	 * as an Error carrying the exception text, not as a false return.
	 */
	private boolean downloadFile(String sURL, String sLocalFile){

		PrivilegeManager.enablePrivilege("UniversalFileAccess");

		try{
			URL url = new URL(sURL);
			url.openConnection();
			int nc;

			try(InputStream in = url.openStream(); FileOutputStream destout = new FileOutputStream(new File(sLocalFile))){
						while((nc = in.read()) != -1){
						destout.write(nc);
					}
			}
			
			return(true);
		}catch(Exception e){
			throw new Error(e.toString());
		}
	
	}
	
	/**
	 * Returns the first class path entry that ends in java<sep>classes, with a separator appended.
	 * For example, 'C:\a;C:\nav\java\classes' gives 'C:\nav\java\classes\'. If no entry matches,
	 * the last entry is used, and an empty class path gives just the separator.
	 */
	private String NetscapeJavaClassesDir(){
	
		String sClassPathParent;
	
		/*	Reading System Properties requires
		 *	UniversalPropertyRead to be enabled.
		 */
		 
		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		 
		String sClassPath = System.getProperty("java.class.path");
		String sPathSep = System.getProperty("path.separator");
		String sFileSep = System.getProperty("file.separator");
		String sParentDir = "java" + sFileSep + "classes";
	
		StringTokenizer st = new StringTokenizer(sClassPath, sPathSep);
	
		for(sClassPathParent = ""; st.hasMoreElements(); ){
			sClassPathParent = st.nextToken();
			if (sClassPathParent.endsWith(sParentDir)){
				break;
			}
		}
		sClassPathParent += sFileSep;
		
		return(sClassPathParent);
	}
}
