/*
 * A button that shows sample text in a chosen font and color, and opens a dialog to change them.
 * The installed font families are read once into a static combo box shared by all instances. Each
 * click builds a new dialog panel, preselects the button's current font and style, and applies the
 * choice only when showDialog returns 0. setFont replaces any size with the look-and-feel button
 * font size, so the button keeps only name and style; getFont(int) rebuilds the font at any size.
 */
package com.torvira.gui;

import com.torvira.stereomerger.lang.Lang;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;

public class GVFontChooser extends GVButton implements ActionListener{
    /**
     * Each radio button carries a Font style constant as its value, which bgStyle maps to and from
     * the selection; bold italic is ITALIC|BOLD.
     */
    GVRadioButton   plain           = new GVRadioButton(Lang.get("Plain"), new Integer(Font.PLAIN));
    GVRadioButton   bold            = new GVRadioButton(Lang.get("Bold"), new Integer(Font.BOLD));
    GVRadioButton   italic          = new GVRadioButton(Lang.get("Italic"), new Integer(Font.ITALIC));
    GVRadioButton   bolditalic      = new GVRadioButton(Lang.get("Bolditalic"), new Integer(Font.ITALIC|Font.BOLD));
    SMButtonGroup   bgStyle         = new SMButtonGroup();
    GVButton        ok              = new GVButton("  "+Lang.get("Choosefont")+"  ");
    GVButton        cancel          = new GVButton("  "+Lang.get("Cancel")+"  ");

    /**
     * Static, so it is filled once when the class loads and the same combo appears in every
     * chooser dialog.
     */
    final static SMComboBox fontCombo = new SMComboBox();

    static{
        String[] l = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for(int i=0;i<l.length;i++){
            // Each label is drawn in its own family at size 20, so the list previews the fonts.
            Font f = new Font(l[i], Font.PLAIN, 20);
            GVFontLabel label = new GVFontLabel(f.getName());
            label.setAbsoluteFont(f);
            fontCombo.addItem(label);
        }
    }



    public GVFontChooser(){
        super();
        addActionListener(this);
        setText("Abcd");
        bgStyle.add(plain);
        bgStyle.add(bold);
        bgStyle.add(italic);
        bgStyle.add(bolditalic);
    }

    public void actionPerformed(ActionEvent e){
        GVPanel p = new GVPanel();
        p.setGradientBackground(true);
        GVColorChooserButton chooser = new GVColorChooserButton(getForeground());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(15,24,4,4);
        c.anchor = c.WEST;
        p.add(new GVLabel(Lang.get("Font")), c);
        c.insets = new Insets(15,4,4,24);
        c.gridwidth = c.REMAINDER;
        p.add(fontCombo, c);

        c.insets   = new Insets(4,24,4,4);
        c.gridwidth= 1;
        p.add(new GVLabel(Lang.get("Color")), c);
        c.insets   = new Insets(4,4,4,24);
        c.gridwidth= c.REMAINDER;
        p.add(chooser, c);

        c.insets   = new Insets(4,24,4,4);
        c.gridwidth= 1;
        p.add(new GVLabel(Lang.get("Type")), c);

        c.insets   = new Insets(4,4,4,4);
        p.add(plain, c);
        p.add(bold, c);
        p.add(italic, c);
        c.insets   = new Insets(4,4,4,24);
        c.gridwidth= c.REMAINDER;
        p.add(bolditalic,c);

        GVPanel filler = new GVPanel();
        filler.setOpaque(false);

        c.insets   = new Insets(6,24,20,24);
        c.weightx  = 1;
        c.anchor   = c.EAST;

        p.add(filler, c);

        GridBagConstraints bc = new GridBagConstraints();
        bc.gridwidth = 1;
        bc.insets.left = 12;
        filler.add(cancel, bc);
        bc.weightx = 1;
        bc.anchor = bc.EAST;
        bc.gridwidth = c.REMAINDER;
        filler.add(ok, bc);



        // Select the current font in the combobox
        String s = getFont().getName();
        // Selects the first label whose font name equals the button's font name; if none matches,
        // the combo keeps its previous selection.
        for(int a=0;a<fontCombo.getItemCount();a++){
            if(((GVFontLabel)(fontCombo.getItemAt(a))).getFontName().equals(s)){
                fontCombo.setSelectedIndex(a);
                break;
            }
        }

        // The style is wrapped as an Integer to match the values the radio buttons carry.
        bgStyle.setSelectedItem(new Integer(getFont().getStyle()));

        GVCleanDialog gd = new GVCleanDialog(p, "Font chooser", new GVButton[]{ok, cancel});
        if(gd.showDialog()==0){
            setForeground(chooser.getColor());
            // The size 10 passed here is replaced by the button font size in setFont below.
            setFont(new Font(((GVFontLabel)fontCombo.getSelectedItem()).getFontName(), ((Integer)(bgStyle.getSelectedItem())).intValue(),10));
        }

    }

    public Color getColor(){
        return getForeground();
    }

    public void setColor(Color c){
        setForeground(c);
    }

    public void setFontAndStyle(String name, int style, Color color){
        setFont(new Font(name, style, 10));
        setColor(color);
    }

    /**
     * For example, a bold Serif font at size 10 becomes bold Serif at the Button.font size.
     */
    public void setFont(Font f1){
        Font f2 = new Font(f1.getName(), f1.getStyle(), UIManager.getFont("Button.font").getSize());
        super.setFont(f2);
    }

    public Font getFont(int size){
        return new Font(getFont().getName(), getFont().getStyle(), size);
    }
}
