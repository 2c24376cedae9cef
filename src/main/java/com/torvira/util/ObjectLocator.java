/*
 * Finds and creates one instance of each class assignable to the type a subclass returns from
 * getType(), searching that type's package. getFilePath() supplies the resource path that
 * isInJarFile() and getJarFilePath() both parse. getAllClasses() reads the jar's entries through
 * getInstance() when the type came from a jar, then lists the directory above the class file. Both
 * scans test candidates with instanceOfType() and build them with the no-argument constructor. A
 * candidate that fails is printed or skipped, so the result holds only what could be built.
 */
package com.torvira.util;

import com.torvira.stereomerger.main.Security;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public abstract class ObjectLocator {
	public abstract Class getType();

	/**
	 * Returns null unless the class file was found inside a jar.
	 */
	public String getJarFilePath() {
		String s = null;
		if (isInJarFile()) {
			String packageName = getFilePath();
			// The path looks like "file:/dir/app.jar!/pkg/Name.class"; +6 skips "file:/" and the
			// cut stops at "!", giving "dir/app.jar". Off Windows the leading separator dropped
			// with "file:/" is put back.
			packageName = packageName.substring(packageName.indexOf("file:") + 6, packageName.indexOf("!"));
			if(!Security.isWindows()) packageName = File.separator + packageName;
      s = Utility.getSolidPath(packageName);
		}
		return s;
	}

	public boolean isInJarFile() {
    // In a jar resource path, "!" separates the jar location from the entry inside it, so its
    // presence marks a jar.
    boolean isJar = (getFilePath().indexOf("!") != -1);
		return isJar;
	}

	public String getFilePath() {
		return getType().getResource(getClassName() + ".class").getPath();
	}

	public String getClassName() {
		String className = getType().getName();
		// For "com.a.Foo" this yields "Foo"; a nested class keeps its "Outer$Inner" form.
		return className.substring(className.lastIndexOf(".") + 1);
	}

	public String getPackageName() {
		return getType().getPackage().getName();
	}

	public String convertToPath(String name) {
		// For example, "com.a.B" becomes "/com/a/B"; every dot is replaced, including any in a
		// suffix such as ".class".
		if (name.startsWith("/") == false) {
			name = "/" + name;
		}
		return name.replace('.', '/');
	}

	private boolean instanceOfType(String candidateName) throws ClassNotFoundException {
		Class candidateType = Class.forName(candidateName);
		boolean z = checkClassAndInterfaces(candidateType, getType());
		return z;
	}

	/**
	 * Matches on equality first, then through the candidate's interfaces when the target is an
	 * interface, then through each superclass, so interfaces inherited from ancestors also count.
	 */
	private boolean checkClassAndInterfaces(Class candidateType, Class targetType) {
		if (candidateType == null) {
			return false;
		}
		if (candidateType.equals(targetType)) {
			return true;
		}
		if (targetType.isInterface()) {
			Class interfaces[] = candidateType.getInterfaces();
			for (int k = 0; k < interfaces.length; k++) {
				if (checkClassAndInterfaces(interfaces[k], targetType)) {
					return true;
				}
			}
		}
		for (candidateType = candidateType.getSuperclass(); candidateType != null; candidateType = candidateType.getSuperclass()) {
			if (checkClassAndInterfaces(candidateType, targetType)) {
				return true;
			}
		}
		return false;
	}

	public Object[] getAllClasses() {
		Logger reflectionLog = new Logger("getAllClasses");
		ArrayList types = new ArrayList();
		String theClassName = getClassName();
		reflectionLog.reflectionLog("classname = " + theClassName);
		String path = getFilePath();
		reflectionLog.reflectionLog("path = " + path);
		String packageName = getPackageName();
		reflectionLog.reflectionLog("pckgname = " + packageName);
		if (isInJarFile()) {
			String jarFileName;
			FileInputStream fis;
			BufferedInputStream bis;
			JarInputStream jis;
			jarFileName = getJarFilePath();
			reflectionLog.reflectionLog("jarFile = " + jarFileName);
			fis = null;
			bis = null;
			jis = null;
			try {
				fis = new FileInputStream(jarFileName);
				bis = new BufferedInputStream(fis);
				jis = new JarInputStream(bis);
				JarEntry entry;
				// A failure on one entry is printed and the loop goes on to the next entry.
				while ((entry = jis.getNextJarEntry()) != null) {
					Object entryInstance = null;
					try {
						entryInstance = getInstance(entry);
						if (entryInstance != null) {
							reflectionLog.reflectionLog("From JAR - " + entryInstance.getClass().getName() + " -");
							types.add(entryInstance);
						}
						continue;
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closes each stream separately and ignores its close error, so a failure on one still
			// lets the others close.
			if (jis != null) {
				try {
					jis.close();
				} catch (Exception ex) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception ex) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
				}
			}
		}
		// The directory that holds getType()'s own class file.
		File dir = new File(Utility.getSolidPath(path)).getParentFile();
		if (dir.exists()) {
			String entries[] = dir.list();
			for (int i = 0; i < entries.length; i++) {
				if (!entries[i].endsWith(".class")) {
					continue;
				}
				// Strips the 6 characters of ".class", so "Foo.class" becomes packageName +
				// ".Foo".
				String classNameX = packageName + "." + entries[i].substring(0, entries[i].length() - 6);
				try {
					if (instanceOfType(classNameX)) {
						reflectionLog.reflectionLog("Class = " + Class.forName(classNameX).toString());
						Object loadedClass = Class.forName(classNameX).newInstance();
						reflectionLog.reflectionLog("From PJC - " + classNameX + "-");
						types.add(loadedClass);
					}
				} catch (InstantiationException ex) {
					;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return types.toArray();
	}

	private Object getInstance(JarEntry entry) {
		// Turns "com/x/Foo.class" into "com.x.Foo.class". The prefix test also admits subpackages
		// and any package whose name merely starts with the same text.
		String s = entry.getName().replace('/', '.');
		try {
			if (!s.startsWith(getPackageName()) || !s.endsWith(".class")) {
				return null;
			}
			String className = s.substring(0, s.length() - 6);
			if (instanceOfType(className)) {
				return Class.forName(className).newInstance();
			}
		} catch (Exception e) {
			// Any failure to load, test or construct the class yields null, so the caller adds
			// nothing for this entry.
			return null;
		}
		return null;
	}
}
