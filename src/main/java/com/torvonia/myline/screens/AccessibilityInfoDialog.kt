/*
 * Builds and shows a dialog from the accessibility info layout, hides the spaces and bikes
 * sections whose flags are false, and closes when OK is tapped. Each call inflates a new view and
 * replaces the held dialog.
 */
package com.torvonia.myline.screens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torvonia.myline.R

@Suppress("JoinDeclarationAndAssignment", "UNUSED")
class AccessibilityInfoDialog(
    private val context: Context,
) {
    private lateinit var dialog: AlertDialog

    /*
        Shows the dialog.
     */
    fun show(hasSpaces: Boolean, hasBikes: Boolean) {

        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dialog_accessibility_info, null, false)

        val spacesContainer = dialogView.findViewById<View>(R.id.spaces_container)
        val bikesContainer = dialogView.findViewById<View>(R.id.bikes_container)
        val btnOk = dialogView.findViewById<View>(R.id.btn_ok)

        // For example, show(true, false) leaves only the spaces section; GONE also frees its
        // layout space.
        if (!hasBikes) {
            bikesContainer.visibility = View.GONE
        }

        if (!hasSpaces) {
            spacesContainer.visibility = View.GONE
        }

        btnOk.setOnClickListener {
            dialog.dismiss()
        }

        dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .create()

        dialog.show()
    }
}
