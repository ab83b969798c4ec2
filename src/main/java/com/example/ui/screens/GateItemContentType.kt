/*
 * Index-based lookup that applies a per-item content-type function to the item at that position.
 */
package com.example.ui.screens

private class GateItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
