/*
 * Holds one chart bar: a text label and its amount.
 */
package com.example.ui.components

data class ChartBar(val label: String, val amount: Double)
