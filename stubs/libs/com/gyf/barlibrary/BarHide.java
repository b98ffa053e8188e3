// Stand-in for the status-bar library's BarHide (the library is not served by Maven Central): which system bar
// app.ui.helper.ActivityHelper hides. Only the value the app uses.
package com.gyf.barlibrary;

public enum BarHide {
    FLAG_HIDE_STATUS_BAR
}
