package com.torvira.stereomerger.main;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVHtmlPanel;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVTextArea;
import com.torvira.gui.GVTextField;
import com.torvira.stereomerger.gui.GVBrowseButton;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.FileCopy;
import com.torvira.util.Utility;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

import sun.security.provider.DSAPublicKey;

/**
 * The class which takes care of the security and verifies the license.
 */
public class Security {
	/** License is ok or not. */
	private static boolean licenseOk = false;
    /** The users name. */
    private String userName = "Unlicensed";
    /** Public key for verifying license files. */
    PublicKey key = loadPublicKey("publickey.dat");

	/** OS name. */
	private static final String OSNAME = "os.name";
	/** OS name. */
	private static String os_name = null;
	
	/** OS user name. */
	private static final String OSUSERNAME = "user.name";
	/** OS user name. */
	private static String os_username = null;
	
    /** FileSystemView for getting the default directory. */
    static final FileSystemView fsv = FileSystemView.getFileSystemView();
    
    /** User directory. */
    private static final String USERDIR = "user.dir";

    /**
     * Loads a public key from the given resource file.
     * @param pubKeyPath The resource name of the key.
     * @return The loaded PublicKey or null if unsuccessful.
     */
    private PublicKey loadPublicKey(String pubKeyPath) {
        byte buf[];

        try {
            // The resource is resolved relative to this class's package.
            InputStream in = getClass().getResourceAsStream(pubKeyPath);

            if (null == in) {
                System.err.println(getClass().getName() + "/" + pubKeyPath + " not found.");
                return null;
            }

            BufferedInputStream bin = new BufferedInputStream(in);
            ByteArrayOutputStream ostr = new ByteArrayOutputStream(1024);
            int len;
            buf = new byte[1024];
            while (true) {
                len = bin.read(buf);
                if (len <= 0)
                    break;
                ostr.write(buf, 0, len);
            }

            bin.close();
            ostr.flush();
            buf = ostr.toByteArray();
            if (buf.length == 0) {
                System.err.println("warning: " + pubKeyPath + " is zero-length");
                return null;
            }
        } catch (IOException e) {
            System.err.println(e.toString());
            return null;
        }

        try {
            // Decodes the encoded key bytes. An invalid key yields null, and verification then
            // fails.
            return new DSAPublicKey(buf);
        } catch (InvalidKeyException e) {
        }

        return null;
    }

	/** Verifies the stored license file. */
	public void verifyLicense() {
        FileInputStream fis = null;
        DataInputStream dis = null;

        // look for <username>.license in the application directory
        File d = new File(getAppDirectory()+File.separator+"StereoMerger.app");
        String fs[] = d.list();
        for (int i = 0; i < fs.length; i++) {
            // Matches "<os user>.license" case-insensitively. This is the name showLicenseDialog
            // copies to.
            if (fs[i].toLowerCase().equalsIgnoreCase(getOsUserName()+".license")) {
            	try {
            		fis = new FileInputStream(getAppDirectory()+File.separator+"StereoMerger.app"+File.separator+fs[i]);
            		dis = new DataInputStream(fis);
            		// File format: the first line is the licensed user name, the second is the
            		// hyphenated hex signature.
            		String userName = dis.readLine();
					String license = dis.readLine();
					// The first matching file that verifies wins. Otherwise the next entry is
					// tried.
					if ( verifyLicenseAndUserName(license, userName) ) {
						licenseOk = true;
						this.userName = userName;
						return;
					}
				} catch (Exception e) {
				} finally {
		            if (dis != null) {
		                try {
		                    dis.close();
		                } catch (IOException e) {
		                }
		            }
		            if (fis != null) {
		                try {
		                    fis.close();
		                } catch (IOException e) {
		                }
		            }
				}
            }
        }

        // After a license file is copied in, verification runs again. Cancelling leaves licenseOk
        // false.
        if (showLicenseDialog())
        	verifyLicense();
	}
    
    /**
     * Verifies the given license against the user name.
     * @param license The license to be verified.
     * @param userName The user name.
     * @return True if the license is ok, false otherwise.
     */
    public boolean verifyLicenseAndUserName(String license, String userName) {
        boolean verifies = false;
        try {
            // The signature covers the user name bytes in the platform default charset.
            Signature sig = Signature.getInstance("SHA1withDSA");
            sig.initVerify(key);
            sig.update(userName.getBytes());
            // Any failure, such as a null key or malformed hex, leaves the result false.
            verifies = sig.verify(convertSerialKey(license));
        } catch (Exception e) {
        }

        return verifies;
    }

    /**
     * Takes a formatted serial key (with hyphens) and returns it as a byte array. 
     * @param serialKey The serail key.
     * @return The license as byte array.
     */
    private static byte[] convertSerialKey( String serialKey ) {
    	int idx = 0;
		do {
			// Removes every hyphen before decoding.
			idx = serialKey.indexOf("-");
			if (idx != -1)
				serialKey = serialKey.substring(0, idx) + serialKey.substring(idx+1);
		} while (idx != -1);
		// Two hex digits per byte. A trailing odd digit is ignored. For example, "0A-FF" -> "0AFF"
		// -> {0x0A, (byte)0xFF}.
		byte[] res = new byte[serialKey.length()/2];
		for( int i=0; i<res.length; i++ ) {
			// Parsed in base 16 and then cast, so "FF" gives 255, which becomes (byte)-1.
			res[i] = (byte)Integer.parseInt(serialKey.substring(2*i, 2*i+2), 16);
		}
		return res;
    }
    
    /**
     * Shows the dialog for entering the license key or a path to it.
     * @return True if everytihing ok, false otherwise.
     */
	public boolean showLicenseDialog() {
        GVButton okButton = new GVButton("    "+Lang.get("Ok")+"    ");
        GVButton cancelButton = new GVButton("    "+Lang.get("Cancel")+"    ");
        final GVTextField file = new GVTextField("");
        GVBrowseButton browseButton = new GVBrowseButton(Lang.get("Chooselicense"), file, false, false);
        browseButton.setLisenceFileMode();
        
        GVPanel panel = new GVPanel();
        panel.setGradientBackground(true);
        panel.setBorder(new EmptyBorder(15, 24, 20, 24));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 16);
        gbc.gridwidth = 1;
        // A gridheight of 0 equals GridBagConstraints.REMAINDER, so the icon spans all remaining
        // rows.
        gbc.gridheight = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        panel.add(new JLabel(Images.get("LICENSE")), gbc);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridheight = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        panel.add(new GVHtmlPanel("<html>"+"<b>"+Lang.get("Needlicense")+"</b>"+"<br><br>"+Lang.get("Supportme")+"<br></html>"), gbc);
        GVPanel lp = new GVPanel();
        lp.setOpaque(false);
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(12, 0, 0, 8);
        lp.add(new GVLabel(Lang.get("Licensefile")+":"), gbc);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        lp.add(file, gbc);
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 0, 0, 0);
        lp.add(browseButton, gbc);
        

        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 0, 0, 0);
        panel.add(lp, gbc);
        GVPanel np = new GVPanel();
        np.setOpaque(false);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.EAST;
        np.add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0.0;
        np.add(cancelButton, gbc);
        gbc.insets = new Insets(0, 12, 0, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        np.add(okButton, gbc);
        gbc.insets = new Insets(10, 0, 0, 0);
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(np, gbc);
        
        file.setText(getDefaultDirectory()+File.separator+"stereomerger.license");
        // Puts the caret at the end so the file name stays visible in the field.
        file.setCaretPosition(file.getText().length());
        
        GVCleanDialog cd = new GVCleanDialog(panel, Lang.get("License"), new GVButton[] {okButton, cancelButton});
        cd.setSize(500, 280);
        
        // 0 = ok button, 1 = cancel button; repeat until cancelled or an existing file is confirmed
        int choice;
        // Choice 0 is OK and 1 is Cancel. The dialog repeats until Cancel, or OK with an existing
        // file. Any other result shows it again.
        do {
        	choice = cd.showDialog();
        } while (choice != 1 && (choice != 0 || !(new File(file.getText())).exists()) );
        
        // Existence is checked again rather than the choice, so Cancel with an existing path still
        // copies the file and returns true.
        if ( (new File(file.getText())).exists() ) {
        	try {
				FileCopy.copyFile(file.getText(), getAppDirectory()+File.separator+"StereoMerger.app"+File.separator+getOsUserName()+".license", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns true even if the copy threw, so verifyLicense looks again and may show the
			// dialog again.
			return true;
        } else
        	return false;
    }
	
	/** @return The user name. */
	public String getUserName() {
		return this.userName;
	}
    
    /**
     * @return True if the operating system is windows
     */
	public static boolean isWindows() {
		// Case-insensitive substring match on the os.name property.
		return getOsName().toLowerCase().indexOf("windows") != -1;
	}
    	
    /**
     * @return True if the operating system is Mac OS X
     */
	public static boolean isOsX() {
		return getOsName().toLowerCase().indexOf("mac os x") != -1;
	}

    /**
     * @return True if the operating system is Linux
     */
	public static boolean isLinux() {
		return getOsName().toLowerCase().indexOf("linux") != -1;
	}
	
	/** @return The os name. */
	public static String getOsName() {
		// Read once and cached for later calls.
		if (os_name == null) {
			os_name = System.getProperty(Security.OSNAME);
		}
		return os_name;
	}
	
	/** @return The os user name. */
	public static String getOsUserName() {
		if (os_username == null) {
			os_username = System.getProperty(Security.OSUSERNAME);
		}
		return os_username;
	}

	/** @return True if the license is ok. */
	public static boolean isLicenseOk() {
		return licenseOk;
	}
	
	/** @return The default directory of the os as provided by the java api. */
	public static String getDefaultDirectory() {
		return Utility.getSolidPath(fsv.getDefaultDirectory().getAbsolutePath());
	}
	
	/** @return The application directory (the current working directory). */
	public static String getAppDirectory() {
		// All application files are resolved against the working directory, so the program must be
		// started from its install directory.
		return Utility.getSolidPath(System.getProperty(Security.USERDIR));
	}

	/** Shows the agreement of the users so she's always informed. */
	public void showEULA() {
		// A per-user marker file. If it exists, the EULA was accepted earlier and is not shown
		// again.
		File eula = new File(getAppDirectory()+File.separator+"StereoMerger.app"+File.separator+getOsUserName()+".eula");
		if ( eula.exists() )
			return;
		
        final GVButton okButton = new GVButton("    "+Lang.get("Iaccept")+"    ");
        final GVButton cancelButton = new GVButton("    "+Lang.get("Idonotaccept")+"    ");
        final GVTextArea eulaT = new GVTextArea();
        eulaT.setText(Utility.readFile(getAppDirectory()+File.separator+"StereoMerger.app"+File.separator+"eula"));
        eulaT.setCaretPosition(0);
        eulaT.setEditable(false);
        GVPanel panel = new GVPanel();
        panel.setGradientBackground(true);
        panel.setBorder(new EmptyBorder(15, 24, 20, 24));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridheight = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        panel.add(eulaT, gbc);
        GVPanel np = new GVPanel();
        np.setOpaque(false);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.EAST;
        np.add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0.0;
        np.add(cancelButton, gbc);
        gbc.insets = new Insets(0, 12, 0, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        np.add(okButton, gbc);
        gbc.insets = new Insets(10, 0, 0, 0);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        panel.add(np, gbc);
        GVCleanDialog cd = new GVCleanDialog(panel, Lang.get("License"), new GVButton[] {okButton, cancelButton});
        Rectangle bounds = Utility.getMaxwindowSize();
        // 75% of the maximum window area, measured as width minus x and height minus y.
        cd.setSize((int)((bounds.width-bounds.x)*0.75), (int)((bounds.height-bounds.y)*0.75));
        eulaT.setNoHorizontalScrollBar(true);
        cd.setResizable(false);
        int choice = cd.showDialog();
        if ( choice == 1 ) {
        	// terminate application
        	System.exit(0);
        }
        try {
        	FileOutputStream fos = new FileOutputStream(eula);
        	// Only the file's existence is checked later, so its content does not matter. A failed
        	// write means the EULA is shown again next time.
        	fos.write(1);
        	fos.close();
        } catch (Exception e) {}
    }
}
