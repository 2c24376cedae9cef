/*
 * Issues and checks license keys by signing the user name's bytes with a DSA key pair and writing
 * the signature as dash-grouped upper-case hexadecimal. The key pair lives in two files in the
 * working directory: generateKeys writes them, and each signing or checking call reads its key
 * file afresh. main runs an interactive loop that asks for a user name, signs it and saves the
 * name and key to a file under licenses; it can also sign the EULA text.
 */
package com.torvira.stereomerger.main;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVTextField;
import com.torvira.stereomerger.gui.Images;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import sun.security.provider.DSAPrivateKey;
import sun.security.provider.DSAPublicKey;

public class LicenseManager
{
	/**
	 * Both key files resolve against the process working directory.
	 */
	final static File publicKeyFile = new File("publickey.dat");
	final static File privateKeyFile = new File("privatekey.dat");

	/**
	 * The buffer is sized from the file length; read errors are swallowed, leaving an empty or
	 * partly filled buffer that goes straight to the key constructor.
	 */
	public PublicKey loadPublicKey() throws InvalidKeyException{
		byte[] data = new byte[0];
		FileInputStream fis = null;
		DataInputStream dis = null;

		try
		{
			fis = new FileInputStream(publicKeyFile);
			dis = new DataInputStream(fis);
			data = new byte[(int) publicKeyFile.length()];
			dis.read(data);

		} catch (Exception e) {}
		finally
		{
			if (dis != null)
			{
				try { dis.close(); } catch (Exception e2) {}
			}
			if (fis != null) 
			{
				try { fis.close(); } catch (Exception e2) {}
			}
		}

		return new DSAPublicKey(data);
	}

	public PrivateKey loadPrivateKey() throws InvalidKeyException
	{
		System.out.println("privateKeyFile = " + privateKeyFile);
		System.out.println("publicKeyFile.exists() = " + publicKeyFile.exists());
		byte[] data = new byte[0];
		FileInputStream fis = null;
		DataInputStream dis = null;

		try
		{
			fis = new FileInputStream(privateKeyFile);
			dis = new DataInputStream(fis);
			data = new byte[(int) privateKeyFile.length()];
			dis.read(data);

		} catch (Exception e){}
		finally
		{
			if (dis != null)
			{
				try { dis.close(); } catch (Exception e2) {}
			}
			if (fis != null)
			{
				try { fis.close(); } catch (Exception e2) {}
			}
		}

		return new DSAPrivateKey(data);
	}

	/**
	 * Builds a 1024-bit DSA pair from a SHA1PRNG source seeded with the given value and writes
	 * both encoded keys, overwriting existing files; failures are only printed.
	 */
	public void generateKeys(long seed)
	{
		try
		{
			KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
			random.setSeed(seed);
			gen.initialize(1024, random);

			KeyPair pair = gen.generateKeyPair();
			byte[] publicData = pair.getPublic().getEncoded();
			FileOutputStream fos = new FileOutputStream(publicKeyFile);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.write(publicData);
			dos.close();
			fos.close();
			
			byte[] privateData = pair.getPrivate().getEncoded();
			fos = new FileOutputStream(privateKeyFile);
			dos = new DataOutputStream(fos);
			dos.write(privateData);
			dos.close();
			fos.close();
		}
		catch (Exception e)
		{ e.printStackTrace(); }
	}

	/**
	 * Signs the user name encoded with the platform default charset, so verifying needs the same
	 * charset; returns null if loading the key or signing fails.
	 */
	public String generateLicense(String userName)
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withDSA");
			sig.initSign(loadPrivateKey());
			sig.update(userName.getBytes());

			String s = convertSerialKey(sig.sign());
			return s;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Dashes in the license are dropped when decoding, so it may be typed with or without them.
	 */
	public boolean verifyLicenseAndUserName(String license, String userName) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
	{

		Signature sig = Signature.getInstance("SHA1withDSA");
		sig.initVerify(loadPublicKey());
		sig.update(userName.getBytes());

		return sig.verify(convertSerialKey(license));
	}

	/**
	 * Strips every dash, then reads each pair of hex digits as one byte: "3A-0F" gives {0x3A,
	 * 0x0F}. An odd last digit is dropped by the halving, and a non-hex pair throws
	 * NumberFormatException.
	 */
	private static byte[] convertSerialKey(String str)
	{
		int pos; 
		do
		{
			pos = str.indexOf("-");
			if(pos != -1)
			{ str = str.substring(0, pos) + str.substring(pos+1); }
		}
		while(pos != -1);
		
		byte[] bkey = new byte[str.length() / 2];
		
		for (int i = 0; i < bkey.length; i++) {
			String s = str.substring(i * 2, i * 2 + 2);
			bkey[i] = (byte) Integer.parseInt(s, 16); 
		}
		return bkey;
	}
	
	private static String convertSerialKey(byte[] bkey)
	{
		String str = "";
		for (int i = 0; i < bkey.length; i++)
		{
			byte bs = bkey[i];
			// Maps the signed byte into 0..255, so -1 becomes 255, then left-pads to two digits:
			// 10 becomes "0A".
			int q = bs < 0 ? 256 + bs : bs;
			String hexStr = Integer.toHexString(q).toUpperCase();
			hexStr = ("00" + hexStr);
			hexStr = hexStr.substring(hexStr.length()-2);
			str += hexStr;
      // A dash follows every second byte, so {1,2,3,4} gives "0102-0304-", ending in a dash
      // whenever the length is even.
      if(i % 2 == 1)
      	str += "-";
		}
		
		return str;
	}
	
  /**
   * Signs the EULA text like a user name and writes a file named eula holding the signature line
   * and then the text. Each line read gets a newline appended, so the signature covers that
   * newline-ended form.
   */
  private static void signEula(LicenseManager lm)
  {
    try
    {
    	String eula = "";
    	FileInputStream fis = new FileInputStream("stereomerger.app" + File.separator + "eula.txt");
    	DataInputStream dis = new DataInputStream(fis);
    	while(dis.available() > 0)
    	{
    		eula += dis.readLine() + "\n";
    	}
    	dis.close();
    	fis.close();
    	
    	FileOutputStream fos = new FileOutputStream("stereomerger.app" + File.separator + "eula");
    	PrintStream ps = new PrintStream(fos);
    	ps.println(lm.generateLicense(eula));
    	ps.println(eula);
    	ps.close();
    	fos.close();
    }
    catch(FileNotFoundException e)
    {
    	e.printStackTrace();
    }
    catch(IOException e)
    {
    	e.printStackTrace();
    }
  }
	
	public static void main(String[] args)
	{
		Images.load();
		
		final LicenseManager lm = new LicenseManager();
		
		try
		{
			// Loads the private key once before the first dialog so an unusable key is reported on
			// the console early.
			lm.loadPrivateKey();
		}
		catch(InvalidKeyException e)
		{
			e.printStackTrace();
		}
		
		// Repeats until Cancel; each pass builds a new dialog and issues and saves one license.
		while(true)
		{
			final GVButton signEulaButton = new GVButton("Signer EULA");
			GVButton ok = new GVButton("Ok");
			GVButton cancel = new GVButton("Cancel");

			final GVTextField textfield = new GVTextField("");
			
			signEulaButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if(e.getSource().equals(signEulaButton))
						signEula(lm);
				}
			});
			GVPanel panel = new GVPanel();
			panel.setBorder(new EmptyBorder(10, 15, 20, 15));
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(4, 4, 4, 4);
			gbc.gridwidth = 1;
	    panel.add(new JLabel(Images.get("LICENSE")), gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(new JLabel("<html><h3>License Manager for Stereomerger</h3>Enter username<br><br>Please support us for further development!<br></html>"), gbc);

			gbc.gridwidth = 1;
			panel.add(new JLabel("User name"), gbc);
			gbc.weightx = 1;
			gbc.fill = gbc.HORIZONTAL;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(textfield,gbc);
			gbc.weightx = 0;
			gbc.gridwidth = 1;
			panel.add(cancel, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(ok, gbc);
			panel.add(signEulaButton, gbc);
			
			GVCleanDialog cd = new GVCleanDialog(panel, "License", new GVButton[]{ok, cancel});
			int choice = cd.showDialog();
			// 1 is the index of the cancel button
			if(choice == 1) System.exit(0);
			
			String userName = textfield.getText();
			String license = lm.generateLicense(userName);

			String fileName = userName;
			while(fileName.indexOf(" ") != -1)
			{
				int index = fileName.indexOf(" ");
				fileName = fileName.substring(0, index) + fileName.substring(index + 1);
			}
			while(fileName.indexOf("@") != -1)
			{
				int index = fileName.indexOf("@");
				fileName = fileName.substring(0, index) + "AT" + fileName.substring(index + 1);
			}
			while(fileName.indexOf("_") != -1)
			{
				int index = fileName.indexOf("_");
				fileName = fileName.substring(0, index) + fileName.substring(index + 1);
			}
			while(fileName.indexOf("/") != -1)
			{
				int index = fileName.indexOf("/");
				fileName = fileName.substring(0, index) + fileName.substring(index + 1);
			}
			while(fileName.indexOf("\\") != -1)
			{
				int index = fileName.indexOf("\\");
				fileName = fileName.substring(0, index) + fileName.substring(index + 1);
			}
			while(fileName.indexOf(",") != -1)
			{
				int index = fileName.indexOf(",");
				fileName = fileName.substring(0, index) + "_" + fileName.substring(index + 1);
			}
			while(fileName.indexOf(".") != -1)
			{
				int index = fileName.indexOf(".");
				fileName = fileName.substring(0, index) + "DOT" + fileName.substring(index + 1);
			}
			
			System.out.println("userName = " + userName);
			System.out.println("license = " + license);

			try
			{
				// Writes the name on the first line and the key on the second; if the licenses
				// directory is missing the error is printed and the loop goes on.
				FileOutputStream fos = new FileOutputStream("licenses" + File.separator + fileName + "_stereomerger.license");
				PrintStream ps = new PrintStream(fos);
				ps.println(userName);
				ps.println(license);
				ps.close();
				fos.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
