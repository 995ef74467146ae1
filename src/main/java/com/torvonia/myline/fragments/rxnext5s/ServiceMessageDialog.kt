/*
 * Shows service notifications as a chain of modal dialogs, one at a time, skipping any whose id
 * DataStore already records as read. showAll stores the list and starts at index 0. show either
 * moves past read messages or builds a dialog whose OK button opens the next index.
 */
package com.torvonia.myline.fragments.rxnext5s

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View

import androidx.databinding.DataBindingUtil

import com.torvonia.data.source.next5.NotificationMessage
import com.torvonia.data.util.DataStore
import com.torvonia.myline.R
import com.torvonia.myline.databinding.DialogServiceAlertBinding
import com.torvonia.myline.model.ServiceNotificationSeverity

class ServiceMessageDialog(private val context: Context, private val dataStore: DataStore) {

    /**
     * Set by showAll before show runs, which is why show can use !!. The OK listeners read it when
     * tapped, so a later showAll changes what they advance through.
     */
    private var messages: List<NotificationMessage>? = null
    
    fun showAll(messages: List<NotificationMessage>) {
        this.messages = messages
        
        if (messages.isNotEmpty()) {
            show(0)
        }
    }

    // Shows the message at index, skipping messages that were already read
    private fun show(index: Int) {
        val message = messages!![index]
        
        // With messages A (read), B and C, this skips A and shows B; if the last message is
        // already read, the chain ends.
        if (dataStore.getAllServiceMessageIds().contains(message.id)) {
            val nextIndex = index+1
            if (nextIndex < messages!!.size) {
                show(nextIndex)
            }
        } else {
            val dialogView = DataBindingUtil.inflate<DialogServiceAlertBinding>(
                LayoutInflater.from(context), R.layout.dialog_service_alert, null, false
            )

            dialogView.txtMessage.text = message.getFormattedMessage()

            dialogView.txtMore.visibility = if (message.messageEmbeddedUrl.isNullOrEmpty())
                View.INVISIBLE else View.VISIBLE

            dialogView.icon.setImageResource(
                ServiceNotificationSeverity.FromCode(message.severity).resId)
            
            // Non-cancelable, so only the OK button closes it and continues the chain.
            val alert = AlertDialog
                .Builder(context)
                .setView(dialogView.root)
                .setCancelable(false)
            
            val dialog = alert.create()
            
            dialogView.txtOk.setOnClickListener {
                dialog.dismiss()
                
                val nextIndex = index+1
                if (nextIndex < messages!!.size) {
                    show(nextIndex)
                }
            }

            dialogView.txtMore.setOnClickListener{
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(message.messageEmbeddedUrl)
                context.startActivity(intent)
            }
            
            dialog.show()
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Marked read when shown, not when OK is tapped, so a later showAll skips it even if
            // OK was never pressed.
            dataStore.saveServiceMessageRead(message.id)
        }
    }
}
