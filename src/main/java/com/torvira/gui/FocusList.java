/*
 * A list of FileItem rows backed by a GVListModel. It tracks a hover index separate from the
 * selection, which FileItem's renderer reads to highlight one row. It adds image navigation,
 * selection that falls back to index 0, and add, remove and read helpers that go through the
 * model. Most helpers cast elements to FileItem.
 */
package com.torvira.gui;

import com.torvira.util.GVListModel;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.ListModel;

public class FocusList extends JList 
{	
	/**
	 * -1 means "follow the selection", and other values are clamped when read. It starts at 0, so
	 * the first row is highlighted until a hover is set.
	 */
	int hoverIndex = 0;
	
	//////////////////////////////////////////////////////////////////////////
	public FocusList()
	//////////////////////////////////////////////////////////////////////////
	{
		setModel(new GVListModel(new ArrayList()));		
	}

	//////////////////////////////////////////////////////////////////////////
	public void setHoverIndex(int i)
	//////////////////////////////////////////////////////////////////////////
	{
		// The old row's bounds are captured before the index changes, so both the old and the new
		// row are repainted. Bounds are null for an index outside the list.
		Rectangle r1 = this.getCellBounds(hoverIndex,hoverIndex);
		this.hoverIndex = i;
				
		Rectangle r2 = this.getCellBounds(hoverIndex,hoverIndex);
		
		if (r1!=null)	repaint(r1);
		if (r2!=null)	repaint(r2);		
	}
	
	//////////////////////////////////////////////////////////////////////////
	public void setListData(ArrayList data)
	//////////////////////////////////////////////////////////////////////////
	{
		// Replaces the model rather than changing the current one.
		setModel(new GVListModel(data));
		repaint();
	}
	
	//////////////////////////////////////////////////////////////////////////
	public void setSelectedIndex(int index)
	//////////////////////////////////////////////////////////////////////////
	{
		// Any out-of-range index, including -1, selects the first row instead.
		if (index<0 || index>=getModel().getSize()) index = 0;
		super.setSelectedIndex(index);				
		
		try
		{
			// Any exception from scrolling is ignored. The selection has already been applied.
			scrollRectToVisible(getCellBounds(index,index));
		}
		catch (Exception e)
		{
		}
	}	

	//////////////////////////////////////////////////////////////////////////
	public int getHoverIndex()
	//////////////////////////////////////////////////////////////////////////
	{
		// The clamped value is stored back. With 5 rows, 12 becomes 4. On an empty list, -1 is
		// then raised to 0, so 0 is returned even with no rows.
		if (hoverIndex == -1)
			return getSelectedIndex();
		else
		{
			if (hoverIndex > getModel().getSize()-1) 
				hoverIndex = getModel().getSize()-1;
			if (hoverIndex < 0)
				hoverIndex = 0;			
			return hoverIndex;
		}		
	}	
	
	//////////////////////////////////////////////////////////////////////////
	public int getFirstImageIndex()
	//////////////////////////////////////////////////////////////////////////
	{
		// Returns 0 both when the first image is at 0 and when there is no image at all.
		int nb = getModel().getSize();

		for (int i=0; i<nb; i++)
		{
			if (((FileItem)getModel().getElementAt(i)).isImage()) return i;
		}		
		
		return 0;
	}
	
	//////////////////////////////////////////////////////////////////////////
	public int getNextImageIndex()
	//////////////////////////////////////////////////////////////////////////
	{
		int nb = getModel().getSize();

		// The search starts after the selection and does not wrap. With no selection (-1) it
		// starts at row 0, and it returns 0 when nothing further is found.
		for (int i=getSelectedIndex()+1; i<nb; i++)
		{
			if (((FileItem)getModel().getElementAt(i)).isImage()) return i;
		}		
		
		return 0;
	}
		
	//////////////////////////////////////////////////////////////////////////
	private GVListModel getGVModel()	
	//////////////////////////////////////////////////////////////////////////
	{
		return (GVListModel)getModel();
	}
	
	//////////////////////////////////////////////////////////////////////////
	public void addToList(Object o)
	//////////////////////////////////////////////////////////////////////////
	{
		((GVListModel)getModel()).add(o);
		// Repaints so the new row shows without a model event being relied on.
		repaint();
	}
	
	//////////////////////////////////////////////////////////////////////////
	public void removeFromList(Object o)
	//////////////////////////////////////////////////////////////////////////
	{
		((GVListModel)getModel()).remove(o);
		repaint();
	}	
	
	//////////////////////////////////////////////////////////////////////////
	public FileItem[] getItems()
	//////////////////////////////////////////////////////////////////////////
	{
		// Copies into a typed array. Any element that is not a FileItem throws here.
		Object[] o = getGVModel().getElements();
		FileItem[] f = new FileItem[o.length];
		
		for (int i=0; i<o.length; i++)
			f[i] = (FileItem)o[i];
		
		return f;
	}
	
	//////////////////////////////////////////////////////////////////////////
	public ArrayList getList()
	//////////////////////////////////////////////////////////////////////////
	{
		// The returned list is a new ArrayList, but it holds the same item objects.
		Object[] o = getGVModel().getElements();
		ArrayList f = new ArrayList(o.length);
		
		for (int i=0; i<o.length; i++)
			f.add(o[i]);
		
		return f;
	}
	
	//////////////////////////////////////////////////////////////////////////
	public FileItem getItemAt(int i)
	//////////////////////////////////////////////////////////////////////////
	{
		// An index outside the elements throws rather than returning null.
		return (FileItem)getGVModel().getElements()[i];					
	}

	//////////////////////////////////////////////////////////////////////////
	public void setSelectedItem(FileItem item)
	//////////////////////////////////////////////////////////////////////////
	{
		// Matching uses FileItem.equals, a case-insensitive path comparison. If the item is not
		// found, the first row is selected.
		int nb = getModel().getSize();

		int selIndex = 0;
		
		for (int i=0; i<nb; i++)
		{
			if (((FileItem)getModel().getElementAt(i)).equals(item))
			{
				selIndex = i;
				break;
			}
		}
		
		setSelectedIndex(selIndex);
	}

	//////////////////////////////////////////////////////////////////////////
	public boolean contains(FileItem item)
	//////////////////////////////////////////////////////////////////////////
	{
		ListModel lm = getModel();
		
		for (int i=0; i<lm.getSize(); i++)
		{
			// Each element's equals is called with the item, so a null item gives false rather
			// than throwing.
			if (lm.getElementAt(i).equals(item)) return true;
		}
		
		return false;
	}
}
