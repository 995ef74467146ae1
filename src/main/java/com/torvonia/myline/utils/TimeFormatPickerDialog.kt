/*
 * Lets the user pick a 12- or 24-hour clock. showDialog reads the current setting from DataStore
 * to mark the matching option. A tap on either option saves that choice, updates the marks,
 * dismisses the dialog and then runs the caller's callback. The image fields and the dialog are
 * lateinit and are set only in showDialog.
 */
package com.torvonia.myline.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvonia.data.util.DataStore
import com.torvonia.myline.R

@Suppress("JoinDeclarationAndAssignment", "UNUSED")
class TimeFormatPickerDialog {

    private lateinit var dialog: AlertDialog
    private lateinit var img12: ImageView
    private lateinit var img24: ImageView

    /*
        Shows the dialog.
     */
    fun showDialog(
        dataStore: DataStore,
        context: Context,
        callback: () -> Unit
    ) {

        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dialog_time_format_picker, null, false)

        val btn12Hour = dialogView.findViewById<ConstraintLayout>(R.id.btn_12_hour)
        val btn24Hour = dialogView.findViewById<ConstraintLayout>(R.id.btn_24_hour)
        img12 = dialogView.findViewById(R.id.img_12_hour)
        img24 = dialogView.findViewById(R.id.img_24_hour)
        // Must come after the two image lookups above, since setTickState reads those lateinit
        // fields and throws if they are unset.
        setTickState(dataStore.is24HourTimeFormat())

        // The choice is stored before callback runs, so the callback reads the new format.
        btn12Hour.setOnClickListener {
            dataStore.set24HourTimeFormat(false)
            setTickState(false)
            dialog.dismiss()
            callback()
        }

        btn24Hour.setOnClickListener {
            dataStore.set24HourTimeFormat(true)
            setTickState(true)
            dialog.dismiss()
            callback()
        }

        dialog = AlertDialog.Builder(context)
            .setTitle(null)
            .setView(dialogView)
            .create()

        dialog.show()
    }

    /**
     * With is24 true, the 12-hour tick is INVISIBLE, which keeps its space, and the 24-hour tick
     * is VISIBLE; with false, the 24-hour tick is GONE.
     */
    private fun setTickState(
        is24: Boolean
    ) {
        img12.visibility = if (is24) View.INVISIBLE else View.VISIBLE
        img24.visibility = if (is24) View.VISIBLE else View.GONE
    }
}
