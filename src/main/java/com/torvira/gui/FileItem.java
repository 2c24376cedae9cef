/*
 * A file-list row that shows an icon, a name, a type, a size and a date, and that also acts as its
 * own list cell renderer. The constructor and updateUI take the icon, display name and type from
 * the platform file-system view for local files, use name and extension for other files, and show
 * a parent-folder icon with a localized label for a back row. The inner icon label resizes every
 * icon it is given to the current icon box, and gives image thumbnails a tilted look. loadImage
 * swaps in a cached thumbnail for image files, and hasChanged compares the current length with the
 * length saved when the size text was built.
 */
package com.torvira.gui;

import com.torvira.io.UniFile;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.filechooser.FileSystemView;

import com.torvira.stereoimage.filter.GVImage;
import com.torvira.util.SMMath;

public class FileItem extends GVPanel implements ListCellRenderer
{			
	/**
	 * Square icon box in pixels. setZoom overwrites both values, but the thumbnail field below is
	 * built from the initial 64 because field initializers run before the constructor body.
	 */
	int		iconWidth = 64;
	int 	iconHeight = 64;
	
	/**
	 * True for the parent-directory row. The name is then a fixed label, and the description, size
	 * and date labels are left empty.
	 */
	boolean	back = false;
	/**
	 * Raw byte count saved by getFormatedSize for a local regular file only. It stays 0 otherwise,
	 * and hasChanged compares against it.
	 */
	long	fileLength;
	
	UniFile file;
	
	static FileSystemView fsv = javax.swing.filechooser.FileSystemView.getFileSystemView();
	
	SMCachedThumbnail image = new SMCachedThumbnail(iconWidth, iconHeight);
			
	/**
	 * Icon label whose reported width and height are the icon box plus insets, whatever space the
	 * layout gives it. Because of this, the row height follows the zoom.
	 */
	JLabel lIcon = new JLabel(image)
	{
		// Throwaway AWT component passed as the observer argument when a plain icon is painted
		// into a buffer.
		final Panel obs = new Panel();		
		
		//---------------------------------------------------------------------
		public int getWidth()
		//---------------------------------------------------------------------
		{
			return iconWidth+getInsets().left + getInsets().right;
		}
		
		//---------------------------------------------------------------------
		public int getHeight()
		//---------------------------------------------------------------------
		{
			return iconHeight+getInsets().top + getInsets().bottom;
		}
		
		//---------------------------------------------------------------------
		public void setIcon(Icon icon)
		//---------------------------------------------------------------------
		{				
			// SMCachedThumbnail is itself an Icon, so this test must come before the general Icon
			// test. The skewed result is written back into the same thumbnail object.
			if (icon instanceof SMCachedThumbnail)
			{	
				BufferedImage img = (BufferedImage)((SMCachedThumbnail)icon).getImage();
				
				if (img != null)
				{
					// Fit factor is the smaller axis ratio. A 200x100 image in a 64x64 box gets
					// min(0.32, 0.64) = 0.32, and the stretch call receives 0.9 times that as its
					// first factor.
					double scale = SMMath.min((double)(iconWidth) / img.getWidth(), (double)(iconHeight) / img.getHeight()); 
					
					GVImage img2 = ImageScaler.stretch(new GVImage(img), scale*0.9, scale);
					
					int width = img2.getWidth();
					int height = img2.getHeight();
					
					GVImage gvImage = new GVImage(width, height);
					
					int[] in = img2.getData();
					int[] out = gvImage.getData();
					
					// Starts every pixel as white with a zero alpha byte, so rows the skew never
					// reaches stay clear.
					Arrays.fill(out, 0xffffff);
					
					// Each column is shifted and compressed vertically to give the thumbnail a tilted look
					for (int x=0;x<width;x++)
					{
						// For column x the top edge is y1 = (width-x)/10 and the bottom is
						// y1+sx*height = height-x/7. For a 64x64 image, column 0 spans 6.4 to 64
						// and column 63 spans 0.1 to 55, which tilts the picture.
						float y0 = height;
						float y1 = width/10f-x/10f;
						
						double sx = (y0-x/7f-y1) / height;
						
						for (int y=0;y<height;y++)
						{
							// Source colour with its alpha byte dropped. Alpha is rebuilt from the
							// blending weights below.
							int c = in[x+y*width] & 0xffffff;														
							
							// The real target row is split into an integer row XX1 and a fraction
							// XX. The pixel is shared between row XX1 (weight 1-XX) and row XX1+1
							// (weight XX), which anti-aliases the skewed edges.
							double XX0 = y1+sx*y; 
							int XX1 = (int)XX0;
							float XX = (float)(XX0-XX1);
							float isXX = 1-XX;
							int c2 = out[x+XX1*width];							
							// Blends what is already in the upper row with the new colour, and
							// pushes its alpha toward 255 by 1-XX.
							out[x+XX1*width] = (int)(((c2>>24)&0xff) * XX + 255*isXX) << 24 |
								(int)(((c2>>16)&0xff) * XX + ((c>>16)&0xff) * isXX) << 16 |
								(int)(((c2>>8)&0xff) * XX + ((c>>8)&0xff) * isXX) << 8 |								
								(int)(((c2>>0)&0xff) * XX + ((c>>0)&0xff) * isXX);
							
							// The lower target row can fall one past the last row, so it is
							// written only when it exists.
							if (XX1+1 < height)
							{								
								c2 = out[x+(XX1+1)*width];
								// The lower row takes the full colour and is made opaque. On the
								// last source row only, alpha is blended instead, so the bottom
								// edge fades.
								out[x+(XX1+1)*width] = (((y+1)!=height) ? 0xff000000 : ((int)(((c2>>24)&0xff) * isXX + 255*XX) << 24)) | c;
							}
						}						
					}
					
					((SMCachedThumbnail)icon).setImage(gvImage.getFinalImageAlpha());
				}
			}
			else
				if (icon instanceof Icon)
			{
				// Any non-null icon that is not a thumbnail is painted, top-left aligned, into a
				// new ARGB buffer the size of the box. A 16x16 system icon in a 64 box is scaled
				// by min(4, 4) = 4.
				double scale = SMMath.min((double)(iconWidth) / icon.getIconWidth(), (double)(iconHeight) / icon.getIconHeight());
				
				BufferedImage image = new BufferedImage(iconWidth, iconHeight,BufferedImage.TYPE_4BYTE_ABGR);
				
				Graphics2D g2 = (Graphics2D)image.getGraphics();
				g2.setRenderingHints(RenderHints.renderHints);
				
				g2.scale(scale,scale);				
				
				icon.paintIcon(obs,g2,0,0);
				
				// Swaps the argument for an ImageIcon around the rendered buffer, so super.setIcon
				// stores the resized copy and not the caller's icon.
				icon = new ImageIcon();				
				((ImageIcon)icon).setImage(image);							
			}
			else
			{
				if (icon != null)
					System.out.println("***** FileItem: ICON TYPE NOT SUPPORTED: "+icon.getClass().getName());
			}
			
			super.setIcon(icon);
		}
		
		//---------------------------------------------------------------------
		public Dimension getPreferredSize()
		//---------------------------------------------------------------------
		{			
			Dimension dim = new Dimension(getWidth(),getHeight());
			return dim;
		}
	};		
	
	ImageIcon parentIcon = Images.get("PARENTFOLDER");
	
	GVLabel fileName = new GVLabel();
	GVLabel fileSize = new GVLabel();
	GVLabel fileDate = new GVLabel();	
	GVLabel fileDesc = new GVLabel();	
	
	/**
	 * Set by getListCellRendererComponent on the instance used as renderer, and read back by
	 * isSelected.
	 */
	JList list = null;
	int index = 0;

	//---------------------------------------------------------------------
	public FileItem()
	//---------------------------------------------------------------------
	{
	}

	//---------------------------------------------------------------------
	public FileItem(UniFile file, boolean back, IconSizeEnum size)
	//---------------------------------------------------------------------
	{		
		// Precondition: file must be non-null for a row that is not a back row, because it is read
		// right away below.
		this.file = file;
		this.back = back;
		setOpaque(true);
				
		// Must run before any setIcon call below, so those icons are scaled to the chosen size
		// rather than the default 64. A null size falls back to SMALL.
		setZoom(size!=null?size:IconSizeEnum.SMALL);			
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		// All five components share one grid row. Only the name column takes horizontal weight and
		// fill, so it absorbs spare width, and REMAINDER on the date label ends the row.
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(1,1,1,1);
		
		gbc.gridwidth = 1;
		
		String name = null;
		
		if (back)
		{
			lIcon.setIcon(parentIcon);
			name = Lang.get("Parentdirectory");			
		}
		else
		{
			// Files that are not local get no system icon, so the label keeps the thumbnail it was
			// built with.
			if (file.isLocal())
			{
				lIcon.setIcon(fsv.getSystemIcon(file.getFile()));				
				name = fsv.getSystemDisplayName(file.getFile());
			}
			else
			{
				name = file.getName();
			}
		}
		
		add(lIcon, gbc);
		
		gbc.weightx = 1;		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(fileName, gbc);

		gbc.weightx = 0;
		add(fileDesc, gbc);
		add(fileSize, gbc);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(fileDate, gbc);
		
		updateTextFields(name);
	}

	//---------------------------------------------------------------------
	private void updateTextFields(String name)
	//---------------------------------------------------------------------
	{
		// The name is wrapped as bold HTML with two non-breaking spaces, which keeps a gap before
		// the next column.
		fileName.setText("<html><b>"+name+"</b>&nbsp;&nbsp;<html>");
		
		if (!back)
		{
			if (file.isLocal())
			{
				fileDesc.setText(fsv.getSystemTypeDescription(file.getFile()));					
				fileSize.setText(getFormatedSize(file.getFile()));
				fileDate.setText(getFileDate(file.getFile()));
			}
			else
			{
				fileDesc.setText(file.getExtention());
				fileSize.setText("-");
				fileDate.setText("-");					
			}
			
			fileDate.setSize("00.00.00 00:00 WW");
			fileDate.setHorizontalTextPosition(JLabel.RIGHT);
			fileSize.setSize("00000 TB");
			fileSize.setHorizontalTextPosition(JLabel.RIGHT);
			fileDesc.setSize("WWWWWWWWW");
		}		
	}
	
	//---------------------------------------------------------------------
	public void updateUI()
	//---------------------------------------------------------------------
	{
		// file is null on any call made before the constructor assigns it, including through the
		// no-argument constructor. The block then leaves the icon and labels untouched.
		if (file != null)
		{
			String name = null;

			if (back)
			{
				lIcon.setIcon(parentIcon);					
				name = Lang.get("Parentdirectory");			
			}
			else
			{
				if (file.isLocal())
				{
					lIcon.setIcon(fsv.getSystemIcon(file.getFile()));				
					name = fsv.getSystemDisplayName(file.getFile());
				}
				else
				{
					name = file.getName();				
				}
			}

			// Repeats the constructor's icon and name choice, so a look-and-feel change refreshes
			// system icons and text.
			updateTextFields(name);
		}
		
		setVisible(false);
		setVisible(true);
		// setSelected replaces this background each time the row is rendered.
		setBackground(Color.green);
		
		super.updateUI();
	}

	//---------------------------------------------------------------------
	public void setFile(UniFile file)
	//---------------------------------------------------------------------
	{
		this.file = file;
	}
	
	//---------------------------------------------------------------------
	public void setZoom(IconSizeEnum zoom)
	//---------------------------------------------------------------------
	{
		Font f = fileName.getFont();
		Font f2 = new Font(f.getName(), Font.PLAIN, zoom.getFontSize());
		
		fileName.setFont(f2);
		fileSize.setFont(f2);
		fileDate.setFont(f2);
		fileDesc.setFont(f2);
		
		// The icon already in the label is not rescaled. Only later setIcon calls use the new box.
		this.iconWidth = this.iconHeight = zoom.getIconSize();
	}
	
	//---------------------------------------------------------------------
	public int getHeigth()
	//---------------------------------------------------------------------
	{
		// Returns the icon label's reported height (icon box plus insets), not the height of this
		// panel.
		return lIcon.getHeight();
	}
	
	//---------------------------------------------------------------------
	public boolean isImage()
	//---------------------------------------------------------------------
	{
		return Utility.isImage(file);
	}
	
	//////////////////////////////////////////////////////////////////////////
	private String getFileDate(File f)
	//////////////////////////////////////////////////////////////////////////
	{
		if (f!=null)
		{
			// A missing file reports lastModified 0. The default SimpleDateFormat prints the date
			// in the default locale's short pattern.
			long l = f.lastModified();			
			Date aDate = new Date(l);
			return new SimpleDateFormat().format(aDate);
		}
		return "";
	}
	
	//////////////////////////////////////////////////////////////////////////
	private String getFormatedSize(File f)
	//////////////////////////////////////////////////////////////////////////
	{
		String s = "";
		
		// Directories and null give an empty string, and fileLength is then left unchanged.
		if (f!=null&&f.isFile())
		{
			long l = f.length();
			fileLength = l;
			// Each step divides by 1024 and truncates. For 5,000,000 bytes: 4882 KB is still at
			// least 1024, so the next step gives "4 MB".
			if (l<1024) return l+" B ";
			l=l/1024;
			if (l<1024) return l+" KB";			
			l=l/1024;
			if (l<1024) return l+" MB";
			l=l/1024;
			if (l<1024) return l+" GB";			
			l=l/1024;
			return l+" TB";
		}		
		
		return s;
	}

	//////////////////////////////////////////////////////////////////////////
	public void loadImage()
	//////////////////////////////////////////////////////////////////////////
	{
		if (Utility.isImage(file))
		{
			// Passes the current box size, not the 64 the thumbnail was built with. setIcon then
			// runs the skew on the loaded image.
			image.setImage(file, iconWidth, iconHeight, true);		
			lIcon.setIcon(image);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	public boolean isImageLoaded()
	//////////////////////////////////////////////////////////////////////////
	{
		return image.isLoaded();
	}
	
	//////////////////////////////////////////////////////////////////////////
	public void setSelected(boolean b, boolean focused)
	//////////////////////////////////////////////////////////////////////////
	{
		// Selection swaps to white text on black. Hover then forces an orange background, so a
		// hovered, selected row shows white on orange.
		Color bg = Color.white;
		Color fg = Color.black;
		
		if (b)
		{
			bg = Color.black;
			fg = Color.white;
		}
		
		if (focused)
		{
			bg = Color.orange;
		}
		
		setBackground(bg);
		
		fileName.setForeground(fg);
		fileDesc.setForeground(fg);
		fileSize.setForeground(fg);
		fileDate.setForeground(fg);
	}

	//////////////////////////////////////////////////////////////////////////
	public UniFile getFile()	
	//////////////////////////////////////////////////////////////////////////
	{
		return file;
	}

	//////////////////////////////////////////////////////////////////////////
	// The list values are FileItems themselves; the value is recolored and returned.
	public Component getListCellRendererComponent(
			JList list,
			Object value,  // value to display
			int index,     // cell index
			boolean isSelected,  // is the cell selected
			boolean cellHasFocus) // the list and the cell have the focus
	//////////////////////////////////////////////////////////////////////////
	{
		// The list and index are stored on this renderer, not on the value, so the isSelected()
		// call below reads the cell being painted. The cast requires the list to be a FocusList.
		this.list = list;
		this.index = index;
		
		FileItem f = (FileItem) value;
		
		// The hovered row is taken from getHoverIndex, which clamps the index or falls back to the
		// selection.
		f.setSelected(isSelected(),((FocusList)list).getHoverIndex() == index);

		return f;
	}
	
	//////////////////////////////////////////////////////////////////////////
	public boolean isSelected()
	//////////////////////////////////////////////////////////////////////////
	{
		// Linear scan over the selected indices. It returns false until this instance has served
		// as a renderer.
		if (list != null)	
		{			
			int[] i = list.getSelectedIndices();
			
			for (int j=0; j<i.length; j++)
			{				
				if (i[j] == index) return true;
			}			
		}
		
		return false;
	}

	//////////////////////////////////////////////////////////////////////////
	public Rectangle getNameRect()
	//////////////////////////////////////////////////////////////////////////
	{
		// Bounds are relative to this row panel.
		return fileName.getBounds();
	}

	//////////////////////////////////////////////////////////////////////////
	public boolean isBack()
	//////////////////////////////////////////////////////////////////////////
	{
		return back;
	}

	//////////////////////////////////////////////////////////////////////////
	public String toString()
	//////////////////////////////////////////////////////////////////////////
	{
		// Upper-casing makes identity case-insensitive, so paths differing only in case give equal
		// rows.
		return file.getAbsolutePath().toUpperCase();
	}
	
	//////////////////////////////////////////////////////////////////////////
	public boolean equals(Object o)
    //////////////////////////////////////////////////////////////////////////
	{
        // Equality compares the other object's toString with this row's toString. For another
        // FileItem, that is its upper-cased absolute path.
        if ((o!=null) && (o instanceof FileItem))
          return o.toString().equals(toString());
        else
          return false;
    }

	//////////////////////////////////////////////////////////////////////////
	public Icon getIcon()
	//////////////////////////////////////////////////////////////////////////
	{
		return image;
	}

	//////////////////////////////////////////////////////////////////////////
	public boolean hasChanged()
	//////////////////////////////////////////////////////////////////////////
	{
		// The length is checked against the value saved by the last size-text update. That value
		// stays 0 unless a local regular file was seen.
		return file.length() != fileLength;
	}

	//////////////////////////////////////////////////////////////////////////
	public void refresh()
	//////////////////////////////////////////////////////////////////////////
	{
		// Order matters here. updateUI puts the system icon back, then loadImage replaces it with
		// the thumbnail for images; reversing them would leave the system icon showing.
		updateUI();
		loadImage();
	}

	//////////////////////////////////////////////////////////////////////////
	public boolean exists()
	//////////////////////////////////////////////////////////////////////////
	{
		return file.exists();
	}
}
