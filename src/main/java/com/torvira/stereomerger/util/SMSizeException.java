/*
 * Checked exception that getStereoImage may throw, built with or without a message.
 */
package com.torvira.stereomerger.util;

public class SMSizeException extends Exception {
  public SMSizeException(String msg) {
    super(msg);
  }
  public SMSizeException() {
  }
}
