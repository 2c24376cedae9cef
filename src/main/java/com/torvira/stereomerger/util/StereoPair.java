/*
 * A Swing panel for one candidate stereo pair: a fixed main image on one side and a ranked list of
 * candidate matches on the other, with buttons to step through the matches, swap sides, browse for
 * a file and toggle the pair for deletion. Matches are kept sorted by their difference count,
 * `currentMatch` picks the shown one, and the result file name is regenerated from the current
 * left and right files whenever that choice changes. A static unit size scales the thumbnails of
 * every pair, and `reDraw` applies a changed size. `StereoPairList.init` later calls
 * `cleanStage1`, which freezes the chosen left and right files and drops the matches.
 * `getStereoImage` builds the output from those frozen files into `destDir`, and `cleanStage2`
 * then releases them.
 */
package com.torvira.stereomerger.util;

import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;
import com.torvira.event.FileMenuListener;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVTextField;
import com.torvira.gui.IconSizeEnum;
import com.torvira.gui.ImageFileBrowser;
import com.torvira.gui.RenderHints;
import com.torvira.gui.SMStereoPairThumbnail;
import com.torvira.image.SMDataBuffer;
import com.torvira.image.smgraphics.ThumbnailLoader;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.panels.StereoCameraTypeSelector;
import com.torvira.util.Match;
import com.torvira.util.SMMath;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class StereoPair
    extends GVPanel implements IStereoImageHolder, ActionListener, MouseListener {
  private UniFile mainFile;
  private UniFile finalLeft;
  private UniFile finalRight;

  /**
   * Match objects in ascending order of `getDifferences()`; set to null by `cleanStage1`, after
   * which `getLeftFile`/`getRightFile` return the frozen `finalLeft`/`finalRight`.
   */
  private ArrayList matches = new ArrayList();
  /**
   * True when `mainFile` sits on the left and matches fill the right thumbnail; `swap` flips it.
   */
  private boolean leftSideMain = true;
  /**
   * False means marked for deletion (`isMarkedForDeletion` returns its negation); also false while
   * no match exists, so the match side's file reads as null.
   */
  private boolean enabled = true;
  private SMStereoPairThumbnail left = new SMStereoPairThumbnail();
  private SMStereoPairThumbnail right = new SMStereoPairThumbnail();
  private GVLabel leftLabel = new GVLabel(left);
  private GVLabel rightLabel = new GVLabel(right);
  /**
   * Index into `matches` of the match currently shown and used for the file name.
   */
  private int currentMatch = 0;
  /**
   * Shared unit size for all pairs: thumbnails are 40×size by 30×size, so the default 4 gives
   * 160×120.
   */
  private static int size = 4;
  /**
   * Unit size this instance last laid out with; `reDraw` compares it to the shared value to detect
   * a change.
   */
  private int lastSize = size;
  private int width;
  private int height;
  private GVButton up = new GVButton(Images.get("UP"));
  private GVButton down = new GVButton(Images.get("DOWN"));
  private GVButton swap = new GVButton(Images.get("SWAP"));
  private GVButton load = new GVButton(Images.get("BROWSE"));
  private GVButton delete = new GVButton(Images.get("TRASH"));
  private GVTextField resultFileName = new GVTextField("");
  private SMDataBuffer comparator = null;
  private StereoCameraTypeSelector camSetup;
  private FileNameGenerator nameTemplate;
  private int number = 0;
  private String destDir;

  /**
   * Posted with `invokeLater` from the add methods so the two thumbnails repaint on the event
   * thread.
   */
  private Runnable paint = new Runnable() {
    public void run() {
      leftLabel.repaint();
      rightLabel.repaint();
    }
  };

  /**
   * Loads the main file into a 100×100 buffer rotated by the camera angle of its side and
   * registers it with ratio origWidth/origHeight (3000×2000 gives 1.5). The pair starts disabled,
   * with navigation buttons off until a match arrives.
   */
  public StereoPair(UniFile mainF, boolean leftMain, String dDir, FileNameGenerator fNG,
      int pairNo, StereoCameraTypeSelector cSel) {
    mainFile = mainF;
    leftSideMain = leftMain;
    nameTemplate = fNG;
    number = pairNo;
    destDir = dDir;

    lastSize = size;
    camSetup = cSel;

    // Stays false until `add` supplies a match, so a pair with no match counts as marked for
    // deletion.
    enabled = false;
    reCalcSize();
    if(leftSideMain) {
      comparator = new SMDataBuffer(mainF, 100, 100, camSetup.getLeftDeg());
      double ratio = new Double(
        comparator.getOrgWidth()).doubleValue() /
        comparator.getOrgHeight();
      left.registerImageFile(
          comparator.getImage(),
          width,
          height, 0, ratio);
    } else {
      comparator = new SMDataBuffer(mainF, 100, 100, camSetup.getRightDeg());
      double ratio = new Double(
        comparator.getOrgWidth()).doubleValue() /
        comparator.getOrgHeight();
      right.registerImageFile(
          comparator.getImage(),
          width,
          height, 0, ratio);
    }
    resultFileName.setSize("WWWWWWWWWWWWWWWWWWWW");
    resultFileName.setEditable(true);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0;
    constraints.gridwidth = 2;
    constraints.anchor = GridBagConstraints.EAST;
    add(leftLabel, constraints);
    constraints.anchor = GridBagConstraints.WEST;
    add(rightLabel, constraints);
    // REMAINDER closes the first row after the button column; the name label and field form the
    // next row.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(getNextPrevButtonPanel(), constraints);
    constraints.fill = GridBagConstraints.NONE;
    constraints.weightx = 0;
    constraints.gridwidth = 1;
    add(new GVLabel(Lang.get("Name")), constraints);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(resultFileName, constraints);
    // Vertical glue takes the leftover height so the rows stay at the top.
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    add(Box.createVerticalGlue(), constraints);

    up.setEnabled(false);
    down.setEnabled(false);
    swap.setEnabled(false);
    delete.setEnabled(false);
    load.setEnabled(true);
    up.addActionListener(this);
    down.addActionListener(this);
    swap.addActionListener(this);
    delete.addActionListener(this);
    load.addActionListener(this);

    updateFileName();
    addMouseListener(this);
  }

  /**
   * Returns the computed width rather than the actual bounds: two thumbnails plus 32 px, e.g.
   * 2×160+32 = 352 at unit size 4.
   */
  public int getWidth() {
    return (width << 1) + 32;
  }

  private JPanel getNextPrevButtonPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.NONE;
    constraints.weightx = 1.0;
    up.setToolTipText(Lang.get("Getprevmatch"));
    down.setToolTipText(Lang.get("Getnextmatch"));
    swap.setToolTipText(Lang.get("Swapside"));
    load.setToolTipText(Lang.get("Browseformatch"));
    delete.setToolTipText(Lang.get("Dropthispair"));
    panel.add(up, constraints);
    panel.add(down, constraints);
    panel.add(swap, constraints);
    panel.add(load, constraints);
    panel.add(delete, constraints);
    return panel;
  }

  /**
   * used with ordered lists, matches are added according to their diff.
   */
  public void add(Match match) {
    // Null matches and matches with critical mismatches are ignored, and a match already in the
    // list (by `equals`) is not added twice.
    if(match == null || match.hasCriticalMismatches()) return;
    if(!matches.contains(match)) {
      // Finds the first entry with an equal or larger difference and inserts before it, so with
      // differences [2,5,9] a new 5 lands at index 1, ahead of the old 5.
      int iX = 0;
      for(Iterator it = matches.iterator(); it.hasNext(); iX++) {
        if(((Match)it.next()).getDifferences() >= match.getDifferences()) break;
      }
      matches.add(iX, match);
      // Keeps the current match pointing at the same entry when one is inserted before it.
      if(currentMatch > 0 && iX <= currentMatch) currentMatch++;
      // The thumbnail changes only when the new match becomes the head while the head is being
      // shown; otherwise the displayed match is unchanged.
      if(iX == 0 && currentMatch == 0) {
        if(leftSideMain) {
          right.registerImageFile(
              match.getImage(),
              width, height, camSetup.getRightDeg(), match.getRatio());
        } else {
          left.registerImageFile(
              match.getImage(),
              width, height, camSetup.getLeftDeg(), match.getRatio());
        }
      }
      // Down is available only when a later match exists; the up button is left as it was.
      down.setEnabled(currentMatch < matches.size() - 1);
      swap.setEnabled(true);
      delete.setEnabled(true);
      enabled = true;
      // The result name follows the current match, as it does when the user steps through them.
      updateFileName();
      SwingUtilities.invokeLater(paint);
    }
  }

  /**
   * Turns a browsed file into a Match at the head of the list and makes it current; its thumbnail
   * is loaded rotated by the angle of the match side.
   */
  private void add(UniFile file) {
    Match match = new Match(file);
    ThumbnailLoader loader = new ThumbnailLoader(
        file, 100, 100, (leftSideMain ? camSetup.getRightDeg() : camSetup.getLeftDeg()));
    match.setImage(loader.getImage());
    match.setRatio(new Double(loader.getWidth()).doubleValue() / loader.getHeight());
    matches.add(0, match);
    currentMatch = 0;
    // Down is enabled only when older matches follow the new head.
    down.setEnabled(matches.size() > 1);
    swap.setEnabled(true);
    delete.setEnabled(true);
    enabled = true;
    updateFileName();
    SwingUtilities.invokeLater(paint);
  }

  private void updateFileName() {
    resultFileName.setText(nameTemplate.generateFileName(getLeftFile(), getRightFile(), number));
  }

  /**
   * Order of checks: after `cleanStage1` the frozen file; the main file if it is on this side; the
   * current match while enabled; otherwise null.
   */
  private UniFile getLeftFile() {
    if(matches == null) return finalLeft;
    if(leftSideMain) return mainFile;
    if(enabled) {
      Match match = (Match)matches.get(currentMatch);
      return match != null ? match.getFile() : null;
    }
    return null;
  }

  /**
   * Mirrors `getLeftFile`: frozen file after cleanup, the current match when the right side holds
   * matches and the pair is enabled, else the main file or null.
   */
  private UniFile getRightFile() {
    if(matches == null) return finalRight;
    if(leftSideMain && enabled) {
      Match match = (Match)matches.get(currentMatch);
      return match != null ? match.getFile() : null;
    }
    return leftSideMain ? null : mainFile;
  }

  public boolean isMarkedForDeletion() {
    return !enabled;
  }
  /**
   * Toggles the deletion mark, but a pair with no matches stays marked. Hiding and showing forces
   * a relayout and repaint so the overlay in `paint` updates.
   */
  private void enableDisable() {
    enabled = !enabled;
    if(matches.size() == 0) enabled = false;
    setVisible(false);
    setVisible(true);
  }

  public boolean hasMatches() {
    return matches.size() > 0;
  }

  /**
   * Returns the shortest parent directory among all matches, or the main file's parent if there
   * are none; for /a/b and /a it returns /a. Used as the browser's start directory.
   */
  private String getPath() {
    String path = mainFile.getParentFile().getAbsolutePath();
    if(matches.size() > 0) {
      path = "";
      for(int iX = 0; iX < matches.size(); iX++) {
        String matchPath =
          ((Match)matches.get(iX)).getFile().getParentFile().getAbsolutePath();
        if(path.equals("") || matchPath.length() < path.length()) {
          path = matchPath;
        }
      }
    }
    return path;
  }

  /**
   * Shows a modal 400×300 file browser next to the match-side thumbnail. An OPEN event in the
   * browser menu acts like pressing Select.
   */
  private void openBrowser() {
    GVPanel panel = new GVPanel();
    panel.setBorder(new LineBorder(Color.black, 3));
    panel.setGradientBackground(true);
    GVButton cancel = new GVButton("   " + Lang.get("Cancel") + "   ");
    final GVButton select = new GVButton("   " + Lang.get("Select") + "   ");
    final ImageFileBrowser browser = new ImageFileBrowser(false, "JPG");
    final GVCleanDialog dialog =
      new GVCleanDialog(null, panel, Lang.get("Convertimages"), new GVButton[] {select, cancel}, true);
    browser.addFileMenuListener(new FileMenuListener() {
      public void fileMenuClicked(BrowserActionEvent e) {
        if(e.getEventType().equals(BrowserActionEventType.OPEN)) {
          select.doClick();
        }
      }
    });
    browser.setDirectory(getPath(), true);
    browser.setMenuEnabled(false);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.insets = new Insets(3, 3, 3, 3);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    panel.add(browser.getPanelWithCombo(), constraints);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.gridwidth = 1;
    panel.add(Box.createHorizontalGlue(), constraints);
    constraints.weightx = 0.0;
    panel.add(cancel, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(select, constraints);
    Rectangle bounds = Utility.getMaxwindowSize();
    Dimension size = new Dimension(400, 300);
    Point location;
    // With the match on the left, the dialog is shifted so its right edge lines up with the left
    // label's right edge: x = labelX − 400 + labelWidth.
    if(leftSideMain) {
      location = rightLabel.getLocationOnScreen();
    } else {
      location = leftLabel.getLocationOnScreen();
      location.x -= size.width;
      location.x += leftLabel.getWidth();
    }
    // Keeps the dialog on screen: with bounds y=0 and height 1000, a y of 800 becomes 700; x is
    // clamped on both sides.
    if(location.y + size.height > bounds.height + bounds.y) {
      location.y = bounds.height + bounds.y - size.height;
    }
    if(location.x + size.width > bounds.width + bounds.x) {
      location.x = bounds.width + bounds.x - size.width;
    } else if(location.x < bounds.x){
      location.x = bounds.x;
    }
    dialog.setSize(size);
    dialog.setModal(true);
    browser.setThumbnailSize(IconSizeEnum.LARGE);
    // Only the OK result adds the chosen file; cancelling leaves the matches unchanged.
    if(dialog.showDialog(location.x, location.y) == JOptionPane.OK_OPTION) {
      add(browser.getSelectedFile());
      updateImages();
    }
  }

  /**
   * Dispatches on the event source. Up and down move `currentMatch` and keep the two buttons
   * consistent with the list ends.
   */
  public void actionPerformed(ActionEvent e) {
    if(e.getSource().equals(delete)) {
      enableDisable();
    } else if(e.getSource().equals(load)) {
      openBrowser();
    } else if(e.getSource().equals(up) && currentMatch > 0) {
      currentMatch--;
      down.setEnabled(true);
      if(currentMatch == 0) {
        up.setEnabled(false);
      }
      updateImages();
    } else if(e.getSource().equals(down) && currentMatch < matches.size()) {
      currentMatch++;
      up.setEnabled(true);
      if(currentMatch == matches.size() - 1) down.setEnabled(false);
      updateImages();
    } else if(e.getSource().equals(swap)) {
      // Flips which side holds the main image and exchanges the thumbnails; `updateImages` then
      // re-registers the match with the new side's rotation.
      leftSideMain = !leftSideMain;
      left.swap(right);
      updateImages();
    }
  }

  /**
   * When marked for deletion, covers each thumbnail with translucent pink and a red box with a
   * cross.
   */
  public void paint(Graphics g) {
    ((Graphics2D)g).setRenderingHints(RenderHints.renderHints);
    super.paint(g);
    if(!enabled) {
      Rectangle rect = leftLabel.getBounds();
      g.setColor(new Color(255, 200, 200, 128));
      g.fillRect(rect.x, rect.y, rect.width, rect.height);
      g.setColor(new Color(255, 0, 0));
      g.drawRect(rect.x, rect.y, rect.width, rect.height);
      g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
      g.drawLine(
          rect.x, rect.y + rect.height, rect.x + rect.width, rect.y);
      rect = rightLabel.getBounds();
      g.setColor(new Color(255, 200, 200, 128));
      g.fillRect(rect.x, rect.y, rect.width, rect.height);
      g.setColor(new Color(255, 0, 0));
      g.drawRect(rect.x, rect.y, rect.width, rect.height);
      g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
      g.drawLine(
          rect.x, rect.y + rect.height, rect.x + rect.width, rect.y);
    }
    // Records the lowest bottom edge of the name field seen so far in the shared height, so all
    // pairs grow to the same height.
    theHeight = SMMath.max(theHeight, (int)resultFileName.getBounds().getMaxY());
  }
  /**
   * Shared row height: 0 until a pair has painted, and reset by `setUnitSize`.
   */
  public static int theHeight = 0;
  /**
   * Once a shared height is known it replaces the requested height, so every pair gets the same
   * height.
   */
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, theHeight == 0 ? h : theHeight);
  }

  /**
   * Re-registers only the match-side thumbnail, using the current match and that side's angle; the
   * main thumbnail is untouched. With no matches, only the name and layout refresh.
   */
  private void updateImages() {
    Match match = matches.isEmpty() ? null : (Match)matches.get(currentMatch);
    if(leftSideMain) {
      if(!matches.isEmpty()) {
        right.registerImageFile(
            match.getImage(), width, height,
            camSetup.getRightDeg(), match.getRatio());
      }
    } else {
      if(!matches.isEmpty()) {
        left.registerImageFile(
            match.getImage(), width, height,
            camSetup.getLeftDeg(), match.getRatio());
      }
    }
    updateFileName();
    setVisible(false);
    setVisible(true);
  }

  public static int getUnitSize() {
    return size;
  }
  /**
   * Clearing the shared height lets the next paint measure it again at the new size; existing
   * pairs apply the size through `reDraw`.
   */
  public static void setUnitSize(int s) {
    size = s;
    theHeight = 0;
  }

  /**
   * Does nothing unless the shared unit size changed since this pair last sized itself.
   */
  public void reDraw() {
    if(lastSize != size) {
      lastSize = size;
      reCalcSize();
      updateImages();
      setVisible(false);
      setVisible(true);
    }
  }

  private void reCalcSize() {
    width = 40 * size;
    height = 30 * size;
  }

  /**
   * A double click toggles the deletion mark, the same as the trash button.
   */
  public void mouseClicked(MouseEvent e) {
    if(e.getClickCount() > 1) {
      enableDisable();
    }
  }
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}

  /**
   * Builds or reloads the image from `finalLeft`/`finalRight`, which `cleanStage1` sets only for
   * enabled pairs, so this must run after `cleanStage1`. The output name is `destDir`, a
   * separator, then the text of the name field.
   */
  public StereoImage getStereoImage(StereoImage stereo) throws SMSizeException {
    if(stereo == null) {
      stereo = new StereoImage(finalLeft, finalRight, camSetup);
    } else {
      stereo.loadImages(finalLeft, finalRight, null);
    }
    stereo.setFileName(destDir + File.separator + resultFileName.getText());
    // As StereoImageHolder does: the redraw resets the name to the original file, so the result
    // becomes the original, or the save would go over the left photo.
    stereo.setOriginalImage(new UniFile(stereo.getFileName()));
    return stereo;
  }

  /**
   * The final files must be captured before `matches` is nulled: once it is null,
   * `getLeftFile`/`getRightFile` just return the `final` fields.
   */
  public void cleanStage1() {
    removeAll();
    if(enabled) {
      finalLeft = getLeftFile();
      finalRight = getRightFile();
    }
    left = null;
    right = null;
    if(matches != null) matches.clear();
    matches = null;
    comparator = null;
  }
  /**
   * Must follow `getStereoImage`, which reads `destDir`, `resultFileName` and the final files that
   * are cleared here.
   */
  public void cleanStage2() {
    finalLeft = null;
    finalRight = null;
    destDir = null;
    resultFileName = null;
  }

  /**
   * The 100×100 buffer of the main file; null after `cleanStage1`.
   */
  public SMDataBuffer getDataBufferWithSize() {
    return comparator;
  }

  public UniFile getMainFile() {
    return mainFile;
  }

  /**
   * True only when the other pair holds the same two files on opposite sides, i.e. a mirror of
   * this pair; false for null sides or non-StereoPair objects.
   */
  public boolean isEqual(Object object) {
    if(object instanceof StereoPair) {
      StereoPair other = (StereoPair)object;
      UniFile otherLeft = other.getLeftFile();
      UniFile otherRight = other.getRightFile();
      return otherLeft != null && otherRight != null && otherLeft.equals(getRightFile()) &&
        otherRight.equals(getLeftFile());
    }
    return false;
  }
}
