/*
 * Provides a startService entry point for the login screen that does nothing here.
 */
package com.welvavex.oculus.fieldmaster;

import com.welvavex.oculus.fieldmaster.activity.LoginActivity;

public class BackgroundService {
  public static void startService(LoginActivity loginActivity) {
    // No-op in this build
  }
}
