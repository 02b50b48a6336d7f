/*
 * Checks and installs upgrades for two MIDlets, called main and HS, using the platform application
 * manager and HTTP. Installed versions are read from the MIDlet-Version property of the
 * application whose entry point matches a fixed class name. A query URL is built from the running
 * MIDlet's KXUpgradeURL property plus version, kind, model and platform. followRedirects walks
 * HTTP redirects until it reaches a .jad or .jar link. installFromUrl downloads both the
 * descriptor and the archive into an Installer and starts it. checkUpgrade and startUpgrade share
 * the static URL and version fields, and every network step is tried up to three times.
 */
package unnamed;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.Installer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class UpgradeChecker {

    /**
     * This string is sent as the User-Agent header on every request, whether or not the proxy is
     * used.
     */
    private static String userAgent = "Profile/MIDP-2.1 Configuration/CLDC-1.1";

    /**
     * checkUpgrade leaves a resolved .jad or .jar URL here. startUpgrade overwrites it with a
     * freshly built query URL when target is 0 or 1.
     */
    private static String mainUrl = null;
    private static String mainVersion = null;
    /**
     * Only startUpgrade sets this, and only when target is 0 or 2.
     */
    private static String hsUrl = null;
    private static String hsVersion = null;
    
    
    /**
     * Scans every installed application's entry points and returns the MIDlet-Version of the first
     * application whose entry class matches. It returns null when none matches, for example when
     * that MIDlet is not installed.
     */
    private static String findMidletVersion(boolean mainMidlet) {
	    ApplicationManager am = ApplicationManager.getApplicationManager ();
	    Application[] apps = am.getApplications ();
	    for (int i = 0; i < apps.length; i++) {
	    	String clsName = "com.sonyericsson.kx.KxMIDlet";
	    	if(mainMidlet == false){
	  	  	   clsName = "com.sonyericsson.kx.KxHSMIDlet";
	    	}

	        Application.EntryPoint [] eps = apps [i].getEntryPoints ();
	        for (int j = 0; j < eps.length; j++) {
	            if (clsName.equals(eps[j].className)) {
	            	System.out.println(clsName + "  found, version:" + apps [i].getProperty ("MIDlet-Version"));
	                return apps [i].getProperty ("MIDlet-Version");
	            }
	        }
	    }
	    return null;
	    
    }

    /**
     * Uses the same matching as findMidletVersion but reports the application's started state
     * instead. If no installed application matches, the result is false.
     */
    public static boolean isKxStarted(boolean mainMidlet) {
	    ApplicationManager am = ApplicationManager.getApplicationManager ();
	    Application[] apps = am.getApplications ();
	    for (int i = 0; i < apps.length; i++) {
	    	String clsName = "com.sonyericsson.kx.KxMIDlet";
	    	if(mainMidlet == false){
	  	  	   clsName = "com.sonyericsson.kx.KxHSMIDlet";
	    	}
	        Application.EntryPoint [] eps = apps [i].getEntryPoints ();
	        for (int j = 0; j < eps.length; j++) {
	            if (clsName.equals(eps[j].className)) {
	            	System.out.print(clsName + "  found, start:" + apps[i].isStarted());
	                return apps [i].isStarted();
	            }
	        }
	    }
	    return false;
	    
    }
    
    
    /** 
     * 
     * check upgrade
     * @param midlet the running MIDlet
     * @param connType 0-no connection, 1-direct, 2-through the WAP proxy
     * @return true if a version is missing or the versions differ, or if an upgrade URL was resolved
     */
    public static boolean checkUpgrade(MIDlet midlet, int connType){
    	// With no connection nothing can be fetched, so no upgrade is reported.
    	if(connType == 0){
    		return false;
    	}
    	mainVersion = findMidletVersion(true);
    	hsVersion = findMidletVersion(false);
    	
    	System.out.println("Main Version:" + mainVersion);
    	System.out.println("HS Version:" + hsVersion);
    	
    	// A missing MIDlet counts as needing an upgrade. In this case no URL is resolved and
    	// mainUrl is left unchanged.
    	if(mainVersion == null || hsVersion == null){
    		return true;
    	}
    	
    	// When both versions are present but unequal, the method returns true without any network
    	// access.
    	if(!hsVersion.equals(mainVersion)){
    		return true;
    	}else{
        	mainUrl = buildUpgradeUrl(midlet, true);
        	
        	if(mainUrl == null || mainUrl.length() == 0){
        		return false;
        	}
        	
        	// The unresolved query URL is kept so that each of the up to three attempts starts
        	// from the same address.
        	String baseUrl = mainUrl;
        	mainUrl = followRedirects(baseUrl, connType);
        	if(mainUrl == null){
        		mainUrl = followRedirects(baseUrl, connType);
        	}
        	
        	if(mainUrl == null){
        		mainUrl = followRedirects(baseUrl, connType);
        	}
        	
        	System.out.println("Main URL:" + mainUrl);
        	
        	// A null result after three attempts means no attempt ended at a .jad or .jar link.
        	// Both a plain 200 reply and any exception give null.
        	if(mainUrl == null){
        		return false;
        	}
        	
    		return true;
    	}
    }

    /**
     * @param target 0-main and HS MIDlets, 1-main MIDlet only, 2-HS MIDlet only
     * @param midlet the running MIDlet
     * @param connType 0-no connection, 1-direct, 2-through the WAP proxy
     * @return true if the installation succeeded
     */
    public static boolean startUpgrade(int target, MIDlet midlet, int connType){

        // Any target outside 0..2 is rejected before any URL is built.
        if (target < 0 || target > 2) {
            return false;
        }


        if (target == 0 || target == 1) {
            mainUrl = buildUpgradeUrl(midlet, true);
        }

        if (target == 0 || target == 2) {
            hsUrl = buildUpgradeUrl(midlet, false);
        }

        boolean bOK = false;
        // Main is installed before HS. If main cannot be resolved or installed, the method returns
        // false and HS is never attempted.
        if (mainUrl != null && (target == 0 || target == 1)) {

            String rUrl = followRedirects(mainUrl, connType);

            if (rUrl == null) {
                rUrl = followRedirects(mainUrl, connType);
            }

            if (rUrl == null) {
                rUrl = followRedirects(mainUrl, connType);
            }

            if (rUrl == null) {
                return false;
            }

            // Each install attempt repeats both downloads from the start, for up to three tries.
            bOK = installFromUrl(rUrl, connType);
            if (!bOK) {
                bOK = installFromUrl(rUrl, connType);
            }

            if (!bOK) {
                bOK = installFromUrl(rUrl, connType);
            }

            if (!bOK) {
                return bOK;
            }
        }

        // When target is 1 this block is skipped, so the result is the main install result. When
        // target is 2 the main block is skipped and bOK starts false.
        if (hsUrl != null && (target == 0 || target == 2)) {
            String rUrl = followRedirects(hsUrl, connType);
            if (rUrl == null) {
                rUrl = followRedirects(hsUrl, connType);
            }

            if (rUrl == null) {
                rUrl = followRedirects(hsUrl, connType);
            }

            if (rUrl == null) {
                return false;
            }

            bOK = installFromUrl(rUrl, connType);
            if (!bOK) {
                bOK = installFromUrl(rUrl, connType);
            }

            if (!bOK) {
                bOK = installFromUrl(rUrl, connType);
            }

            if (!bOK) {
                return bOK;
            }
        }

        // If a URL field is null, its block is skipped, and bOK keeps the value from the last
        // block that ran.
        return bOK;

    }
    
    /**
     * Produces base?ver=V&kxopt=main|hs&model=M&plt=P. For example, a base of B with version 1.2
     * for main gives B?ver=1.2&kxopt=main&model=M&plt=P. A missing version leaves ver= empty. The
     * values are appended as they are, with no encoding.
     */
    private static String buildUpgradeUrl(MIDlet midlet, boolean mainMidlet){

        StringBuffer sb = new StringBuffer();
        sb.append(getUpgradeBaseUrl(midlet));
        sb.append('?');
        sb.append("ver=");

        if(mainMidlet){
            String ver = findMidletVersion(true);
            if(ver != null)
                sb.append(ver);
        }
        else{
            String ver = findMidletVersion(false);
            if(ver != null)
                sb.append(ver);
        }

        if(mainMidlet){
            sb.append("&kxopt=main");
        }
        else{
            sb.append("&kxopt=hs");
        }

        sb.append("&model=");
        sb.append(getModel());
        sb.append("&plt=");
        sb.append(getPlatform());
 
        String sUrl = sb.toString();
        System.out.println(sUrl);
       return sUrl;
    }
    

    
	/**
	 * Falls back to a fixed default string when the system property is absent.
	 */
	private static String getPlatform() {
		String platform = System.getProperty("com.sonyericsson.java.platform");
		if (platform == null) {
			platform = "JP-8.4.2";
		}
		return platform;
	}
	
	/**
	 * Returns the part of microedition.platform before the first slash, so ABC123/R1A gives
	 * ABC123. If there is no slash, or the slash is at index 0, the fixed default is returned
	 * instead.
	 */
	private static String getModel() {
		String microeditionPlatform = System.getProperty("microedition.platform");
		if (microeditionPlatform == null) {
			microeditionPlatform = "Norika";
		}
		int index;
		if ((index = microeditionPlatform.indexOf("/")) > 0) {
			return microeditionPlatform.substring(0, index);
		}
		return "Norika";
	}
 
	/**
	 * The KXUpgradeURL application property overrides the built-in base URL unless it is missing
	 * or empty.
	 */
	private static String getUpgradeBaseUrl(MIDlet midlet) {
		String prefix = midlet.getAppProperty("KXUpgradeURL");
		if (prefix == null || prefix.length() == 0) {
			prefix = "http://m.vendor.example/client";
		}

		return prefix;
	}



	/**
	 * Issues a GET and returns the Location target once it ends in .jad or .jar; otherwise it
	 * recurses on that Location. A 200 reply, any other non-redirect status, and any exception all
	 * return null.
	 */
	private static String followRedirects(String url, int connType) {

        if (connType == 0) {
            return null;
        }
        
        boolean proxy = false;
        if(connType == 1){
        	proxy = false;
        }else{
        	proxy = true;
        }

        // Parse host and port information from the URL.
        String hostport = "";
        if (proxy == true) {
            hostport = StringUtil.between(url, "http://", "/");

            // Append the default port when none is given.
            if(hostport.indexOf(":") < 0){
               hostport = hostport + ":80";
            }

            // The gateway URL is the fixed gateway prefix joined with the result of
            // StringUtil.segment on the original URL.
            url = "http://10.0.0.172:80/" + StringUtil.segment(url, "/", 10);
        }

        HttpConnection conn = null;
        InputStream istream = null;
        OutputStream ostream = null;

        try {            
            conn = SocketHttpConnection.open(url);

            if (proxy == true) {
                conn.setRequestProperty("User-Agent", userAgent);

                // Set header to host:port, NOT a full URL.
                conn.setRequestProperty("X-online-Host", hostport);
                conn.setRequestProperty("Accept", "*/*");
            } else {
                conn.setRequestProperty("User-Agent", userAgent);
            }

            conn.setRequestMethod(HttpConnection.GET);

            ostream = conn.openOutputStream();
            ostream.flush();
            istream = conn.openInputStream();

            // Get the status code of the response.
            int rc = conn.getResponseCode();
            System.out.println("HTTP status code:" + rc);

            // A 200 reply means the URL itself was not redirected, so there is no install link to
            // return.
            if(rc == HttpConnection.HTTP_OK)
                return null;

            // Only 301, 302 and 307 are followed. Every other status ends the walk with null.
            if ((rc != HttpConnection.HTTP_TEMP_REDIRECT)
                    && (rc != HttpConnection.HTTP_MOVED_PERM)
                    && (rc != HttpConnection.HTTP_MOVED_TEMP))
                return null;

            closeQuietly(conn, istream, ostream);

            // Follow the URL from the Location header.
            String location = conn.getHeaderField("Location");

            // A Location that ends in .jad or .jar is the final install link. Any other Location
            // is requested again through this same method.
            if( location.endsWith(".jad") || location.endsWith(".jar")){
                return location;
            }

            return followRedirects(location, connType);
        } catch (Exception e) {
            // Any failure, such as a null Location header that throws on endsWith, becomes a null
            // result, which callers treat as a failed attempt.
            return null;
        } finally {
            closeQuietly(conn, istream, ostream);
        }
    }

    
    /**
     * Closes the input stream, the output stream, then the connection. Each is closed
     * independently, so a failure closing one does not stop the others. Null arguments are
     * skipped.
     */
    private static void closeQuietly(HttpConnection conn,
            InputStream istream, OutputStream ostream) {

        if (istream != null) {
            try {
                istream.close();
            } catch (Exception e) {
            }
        }
        if (ostream != null) {
            try {
                ostream.close();
            } catch (Exception e) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    private static String getFileName(String url) {

        return url.substring(url.lastIndexOf('/')+1);
    }
    
    /**
     * Copies data from the input stream to the output stream, then
     * flushes and closes the output stream.
     * 
     * @param input
     *            the input stream to read from
     * @param output
     *            the output stream
     * @param len
     *            the number of bytes to copy, or 0 to copy until the end of the input
     * @throws IOException
     *             on I/O error
     */
    private static void copyStream(InputStream input, OutputStream output,
            int len) throws IOException {

        
        // An unknown length (0) copies byte by byte until end of stream. After the loop, len holds
        // the number of bytes copied.
        if(len == 0){
            try {
                int b = input.read();
                while (b != -1 ) {
                    len++;
                    output.write(b);
                    b = input.read();
                }
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
            
            System.out.println("nLen=" + len);
        }
        else{

            byte[] buffer = new byte[1024];
            int nPos = 0;
            int nRead = 0;

            try {
                // Each read asks for at most 1024 bytes and never more than remain. For len 2500
                // the reads request 1024, 1024 and then 452 bytes, after which nPos reaches 2500
                // and the loop stops.
                while ((nRead = input.read(buffer, 0,(len - nPos) > 1024 ? 1024 : (len-nPos))) != -1) {
                    if (nRead > 0) {
                        output.write(buffer, 0, nRead);
                    }
                    nPos += nRead;
                    if(nPos >= len)
                        break;
                }
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
            System.out.println("nPos=" + nPos);
        }
        // Closing the output stream here hands the finished file to whoever supplied it; in this
        // class that is the Installer.
        output.flush();
        output.close();
        System.out.println("nLen=" + len);
    }
    
    /**
     * Derives the paired .jad and .jar URLs, downloads each into the Installer, then starts the
     * install. It returns true only if installer.start() completes without throwing.
     */
    private static boolean installFromUrl(String urljad, int connType) {
    	
    	HttpConnection jad_conn = null;
    	OutputStream jad_os = null;
		InputStream jad_in = null;
		OutputStream jad_out = null;

		HttpConnection jar_conn = null;
        OutputStream jar_os = null;
		InputStream jar_in = null;
		OutputStream jar_out = null;

        if(urljad == null){
            return false;
        }

        String urljar = null;

        if(urljad.endsWith("jad")){
            urljar = urljad.substring(0, urljad.length()-4);
            urljar += ".jar";
        }
        else if(urljad.endsWith("jar")){
            urljar = urljad;
            urljad = urljar.substring(0, urljar.length()-4);
            urljad += ".jad";
        }
        else{
            // URLs that end in neither jad nor jar cannot be paired and are rejected.
            return false;
        }
		
		System.out.println(urljar);
		System.out.println(urljad);

        if(connType == 0){
            return false;
        }
        
        boolean proxy = false;
        if(connType == 1){
        	proxy = false;
        }else{
        	proxy = true;
        }

        String hostport = "";
        // Both files share one host:port header, which is taken from the jar URL.
        if (proxy == true) {
            hostport = StringUtil.between(urljar, "http://", "/");

            // Append the default port when none is given.
            if(hostport.indexOf(":") < 0){
               hostport = hostport + ":80";
            }
            // Both URLs are rewritten onto the gateway prefix in the same way as in
            // followRedirects.
            urljad = "http://10.0.0.172:80/" + StringUtil.segment(urljad, "/", 10);
            urljar = "http://10.0.0.172:80/" + StringUtil.segment(urljar, "/", 10);
        }

        boolean b = false;

		try {

			// JAD
			jad_conn = SocketHttpConnection.open(urljad);

            if (proxy == true) {
				jad_conn.setRequestProperty("User-Agent", userAgent);

				// Set header to host:port, NOT a full URL.
				jad_conn.setRequestProperty("X-online-Host", hostport);
				jad_conn.setRequestProperty("Accept", "*/*");
			} else {
				jad_conn.setRequestProperty("User-Agent", userAgent);
			}

			jad_conn.setRequestMethod(HttpConnection.GET);

			jad_out = jad_conn.openOutputStream();
			jad_out.flush();
			jad_in = jad_conn.openInputStream();

			int rc = jad_conn.getResponseCode();

	        System.out.println("Open Installer");
	        // The installer is obtained before either download, so both files go into the same
	        // Installer.
	        Installer installer = ApplicationManager.getApplicationManager ().getInstaller (true);
	        System.out.println("Open Installer ok");
			
			// When the descriptor request does not return 200, the jad is skipped but the jar is
			// still fetched and the installer is still started.
			if(rc ==  HttpConnection.HTTP_OK){
				String sLen = jad_conn.getHeaderField("Content-Length");

		        if(sLen == null){
		            sLen = jad_conn.getHeaderField("Content-length");
		        }

		        // A missing, empty or unparsable Content-Length stays 0, which makes copyStream
		        // read until end of stream.
		        int nLen = 0;

		        try {
		            if (sLen != null && sLen.length() != 0) {
		            	sLen = sLen.trim();
		                nLen = Integer.parseInt(sLen);
		            }
		        } catch (Exception ex) {
		            System.out.println("Content-Length:" + sLen);
		            nLen = 0;
		        }
		        
				System.out.println("Feed jad into installer:" + nLen);
				 // The installer is given the file name after the last slash of the jad URL.
				 jad_os = installer.addJad(getFileName(urljad));

				copyStream(jad_in, jad_os, nLen);
				System.out.println("Feed jad into installer OK");
			}

			// JAR
			jar_conn = SocketHttpConnection.open(urljar);

			if (proxy == true) {
				jar_conn.setRequestProperty("User-Agent", userAgent);

				// Set header to host:port, NOT a full URL.
				jar_conn.setRequestProperty("X-online-Host", hostport);
				jar_conn.setRequestProperty("Accept", "*/*");
			} else {
				jar_conn.setRequestProperty("User-Agent", userAgent);
			}

			jar_conn.setRequestMethod(HttpConnection.GET);

			jar_out = jar_conn.openOutputStream();
			jar_out.flush();

			jar_in = jar_conn.openInputStream();

			rc = jar_conn.getResponseCode();
			// if the HTTP request is OK
			if (rc == HttpConnection.HTTP_OK) {
				// This length handling mirrors the jad step, including the fallback header
				// spelling.
				String sLen = jar_conn.getHeaderField("Content-Length");

		        if(sLen == null){
		            sLen = jar_conn.getHeaderField("Content-length");
		        }

		        int nLen = 0;

		        try {
		            if (sLen != null && sLen.length() != 0) {
		            	sLen = sLen.trim();
		                nLen = Integer.parseInt(sLen);
		            }
		        } catch (Exception ex) {
		            System.out.println("Content-Length:" + sLen);
		            nLen = 0;
		        }

				System.out.println("Feed jar into installer:" + nLen);

                 // The jar is added under its own file name. copyStream closes this stream when
                 // the copy ends.
                 jar_os = installer.addJar(getFileName(urljar));
				 copyStream(jar_in, jar_os, nLen);

				System.out.println("Feed jar into installer OK");
			}


	        // The installer's own failure is caught here so that it only leaves b false, without
	        // reaching the outer handler.
	        try{
	            System.out.println("start installer");
	            installer.start();
	            System.out.println("Installed");
	            b = true;
	        }
	        catch(Exception ex){
	            System.out.println("install app failed:" + ex.getMessage());
	            System.out.println("install app failed:" + ex.toString());
	        }
	        

		} catch (Exception e) {
		} finally {
			// All six resources are released independently, whichever step failed and whether or
			// not they were opened.
			if (jad_out != null) {
				try {
					jad_out.close();
				} catch (Exception e) {
				}
			}

			if (jad_in != null) {
				try {
					jad_in.close();
				} catch (Exception e) {
				}
			}
			if (jad_conn != null) {
				try {
					jad_conn.close();
				} catch (Exception e) {
				}
			}

			if (jar_out != null) {
				try {
					jar_out.close();
				} catch (Exception e) {
				}
			}

			if (jar_in != null) {
				try {
					jar_in.close();
				} catch (Exception e) {
				}
			}
			if (jar_conn != null) {
				try {
					jar_conn.close();
				} catch (Exception e) {
				}
			}
		}

		// False covers every earlier return path, any download exception and a failed
		// installer.start().
		return b;
	}
}
