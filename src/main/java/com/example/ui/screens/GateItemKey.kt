/*
 * Index-based lookup that returns the key computed for the item at that position.
 */
package com.example.ui.screens

private class GateItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
