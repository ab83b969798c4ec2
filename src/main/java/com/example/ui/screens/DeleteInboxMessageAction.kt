/*
 * Wraps deleting one inbox message as a no-argument function that passes the message id to the
 * view model.
 */
package com.example.ui.screens

import com.example.ui.viewmodel.DriverViewModel
import com.example.ui.viewmodel.InboxMessage

private class DeleteInboxMessageAction(private val viewModel: DriverViewModel, private val msg: InboxMessage) : () -> Unit {
    override fun invoke() {
        viewModel.deleteInboxMessage(msg.id)
    }
}
