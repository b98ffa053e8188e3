/*
 * Holds one generated integer resource id for the app name string.
 */
package com.sellanex.badgenumberlibrary;

public final class R$string {
  public static final int app_name = 2131558469;
}
