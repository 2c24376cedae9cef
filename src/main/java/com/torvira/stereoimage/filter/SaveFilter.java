/*
 * Builds the output file name for a stereo image and saves the image to that file. The source path
 * comes from the image through tasteImage or applyFilterTo, and canHandle records the stereo type.
 * Those methods, the constructor and loadProperties all call controllerChanged. It rebuilds the
 * name from path, the optional subfolder and addition, and the type's suffix and extension, then
 * puts it in the fileName label. applyFilterTo saves to the file that label holds, so it
 * recomputes the name first.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPathLabel;
import com.torvira.gui.GVTextField;
import com.torvira.gui.SMCheckBox;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Security;
import com.torvira.util.Logger;

import java.io.File;

public class SaveFilter extends BaseFilter {

	/**
	 * Static, so this one switch turns saving off for every SaveFilter instance; applyFilterTo
	 * still refreshes the shown name while it is false.
	 */
	public static boolean doSave = true;

	GVPathLabel fileName = new GVPathLabel("afilename.jpg");

	GVTextField addendum = null;
	GVTextField ext = null;
	GVTextField subDir = null;
	SMCheckBox autoType = null;
	SMCheckBox autoExt = null;

	StereoTypeEnum lastCheckedType = StereoTypeEnum.SIDEBYSIDE;
	/**
	 * Source path the output name is derived from. The default holds only until an image is seen;
	 * on OS X it is replaced by a file in the default directory.
	 */
	String path = "C:/afile.jpg";

	public SaveFilter() {

		if (Security.isOsX()) {
			path = Security.getDefaultDirectory() + File.separator
					+ "afile.jpg";
		}

		addJComponents(new GVLabel(Lang.get("Filename")), fileName, null);

		subDir = getTextField(Lang.get("Subfolder"), "", new GVLabel("(" + Lang.get("Optional") + ")"));
		addendum = getTextField(Lang.get("Filenameaddition"), "", new GVLabel("(" + Lang.get("Optional") + ")"));

		autoType = getCheckBox(Lang.get("Addstereotype"), true);

		autoExt = getCheckBox(Lang.get("Extbystereotype"), true);

		ext = getTextField(Lang.get("Userextension"), "jps", null);
		// Replaces the caption passed to getCheckBox above with a fixed label.
		autoExt.setText("JPS/JPG");
		
		fileName.setSize("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		subDir.setAbsoluteWidth("WWWWWWWWWWWWWWWWWWWW");
		addendum.setAbsoluteWidth("WWWWWWWWWWWWWWWWWWWW");
		ext.setAbsoluteWidth("WWWWWWW");
		ext.setText("jps");
		// Starts disabled to match autoExt being checked; controllerChanged keeps ext enabled only
		// while autoExt is unchecked.
		ext.setEnabled(false);

		generatePanel();

		// Shows an initial name built from the default path.
		controllerChanged(addendum);
	}

	public String shortName() {
		return Lang.get("Save");
	}

	public String longName() {
		return Lang.get("Save");
	}

	/**
	 * Saves the image to the file shown in the file name label.
	 * 
	 * @param stereoImage
	 *            image to save
	 */
	public void applyFilterTo(StereoImage stereoImage) {

		Logger logger = new Logger("Save images");
		// Takes the image's own path and recomputes the name, so the file written is the one the
		// label now displays.
		this.path = stereoImage.getFileName();
		controllerChanged(addendum);
		if (isActive() && doSave) {
			try {
				stereoImage.saveImageToCache(fileName.getFile());
				stereoImage.saveCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		logger.endLog();

	}

	public void tasteImage(StereoImage image) {
		if (image != null && image.getFileName() != null) {
			this.path = image.getFileName();
			controllerChanged(addendum);
		}
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	boolean dualSided() {
		return false;
	}

	/**
	 * Can handle any image. Just the extension could be adjusted.
	 * 
	 * @param stereoType
	 *            stereo type to check
	 * @return true
	 */
	public boolean canHandle(StereoTypeEnum stereoType) {

		// A null type is ignored, and the previously recorded type stays in use.
		if (stereoType != null) {
			lastCheckedType = stereoType;
			controllerChanged(autoType);
		}

		return true;
	}

	void storeProperties() {

		setProperty("subdir", subDir.getText());
		setProperty("addendum", addendum.getText());
		setProperty("ext", ext.getText());
		setProperty("autotype", autoType.isSelected());
		setProperty("autoext", autoExt.isSelected());

	}

	void loadProperties() {
		subDir.setText(getPropertyString("subdir"));
		addendum.setText(getPropertyString("addendum"));
		ext.setText(getPropertyString("ext"));
		autoType.setSelected(getPropertyBoolean("autotype"));
		autoExt.setSelected(getPropertyBoolean("autoext"));
		// Rebuilds the shown name from the restored values.
		controllerChanged(addendum);
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.IMAGE;
	}

	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}

	public void controllerChanged(Object o) {
		// The null checks below let this run even before the constructor has assigned every
		// control. Example with separator '/', path '/img/pic.jpg', subfolder 'out', addition 'my
		// copy', autoType off and ext 'jps': the path becomes '/img/out/pic.jpg', then
		// '/img/out/pic', and finally '/img/out/pic_my_copy.jps'.
		String tPath = path;

		if (subDir != null && !subDir.getText().trim().equals("")) {
			int pos = tPath.lastIndexOf(File.separator);
			if (pos != -1) {
				tPath = tPath.substring(0, pos) + File.separator
						+ subDir.getText() + File.separator
						+ tPath.substring(pos + 1);
			} else {
				tPath = subDir.getText() + File.separator + tPath;
			}
		}

		// remove extension
		int pp = tPath.lastIndexOf(".");
		if (pp != -1) {
			tPath = tPath.substring(0, pp);
		}

		String ending = "jpg";
		if (ext != null) {
			ending = ext.getText().trim().replace(' ', '_');
		}
		if (ext != null && autoExt != null) {
			// Enables the user extension field only while the automatic extension is off; the
			// paired checks skip setEnabled when the state already matches.
			if ((!autoExt.isSelected()) && (!ext.isEnabled())) {
				ext.setEnabled(true);
			} else if (autoExt.isSelected() && ext.isEnabled()) {
				ext.setEnabled(false);
			}
		}
		if (addendum != null && !addendum.isEmpty()) {
			tPath += "_" + addendum.getText().trim().replace(' ', '_');
		}
		if (autoType != null && autoType.isSelected()
				&& lastCheckedType.getFileAddition() != null) {
			tPath += "_" + lastCheckedType.getFileAddition();
		}
		// The type's extension overrides the user extension only when autoExt is checked and the
		// type defines one.
		if (autoExt != null && autoExt.isSelected()
				&& lastCheckedType.getExt() != null) {
			ending = lastCheckedType.getExt();
		}
		fileName.setPath(tPath + "." + ending);
		fileName.setVisible(false);
		fileName.setVisible(true);
		if (autoType != null) {
			autoType.setText(lastCheckedType.getFileAddition());

		}
	}
}
