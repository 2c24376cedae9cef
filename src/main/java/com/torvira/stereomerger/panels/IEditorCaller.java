/*
 * Callback through which an editor reports how it ended.
 */
package com.torvira.stereomerger.panels;

public interface IEditorCaller
{
  public void editorEnded(boolean ok);
}
