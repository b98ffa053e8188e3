/*
 * Dialog click listener whose onClick does nothing, for buttons needing no action.
 */
package app.flight.calendar

import android.content.DialogInterface

/**
 * 空的对话框监听器
 */
object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
