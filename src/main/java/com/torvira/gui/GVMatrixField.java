/*
 * Shows a 3x3 matrix, given as nine doubles in row-major order, as a grid of number fields rounded
 * to four decimals, and reads the values back in the same order.
 */
package com.torvira.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GVMatrixField extends GVPanel
{
  GVNumField[] numFields = new GVNumField[9];

  public GVMatrixField(double[] matrix)
  {
    super();
    for (int i = 0; i < numFields.length; i++)
    {
      numFields[i] = new GVNumField(matrix[i], 4);
      numFields[i].setSize("WWW.WWW");
    }
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(1, 1, 1, 1);
    add(numFields[0], c);
    add(numFields[1], c);
    // REMAINDER ends the row after every third field. GridBagLayout copies the constraints on add,
    // so resetting gridwidth to 1 afterwards affects only later fields.
    c.gridwidth = GridBagConstraints.REMAINDER; // end row
    add(numFields[2], c);
    c.gridwidth = 1;
    add(numFields[3], c);
    add(numFields[4], c);
    c.gridwidth = GridBagConstraints.REMAINDER; // end row
    add(numFields[5], c);
    c.gridwidth = 1;
    add(numFields[6], c);
    add(numFields[7], c);
    c.gridwidth = GridBagConstraints.REMAINDER; // end row
    add(numFields[8], c);

  }

  /**
   * Ignored.
   * @param ed
   */
  public void setEditable(boolean ed)
  {

  }

  public double[] getMatrix()
  {
    double[] ret = new double[numFields.length];
    for (int i = 0; i < numFields.length; i++)
    {
      // A field whose text doesn't parse shows an error dialog and gives 0 here.
      ret[i] = numFields[i].getDoubleValue();
    }
    return ret;
  }

  public void newMatrix(double[] newM)
  {
    for (int i = 0; i < numFields.length; i++)
    {
      numFields[i].setValue(newM[i], 4);
    }
    setVisible(false);
    setVisible(true);
  }

}
