/*
 * A function object that returns null for every item it receives.
 */
package com.example.ui.screens

object IncomingRequestsContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
