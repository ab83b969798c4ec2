/*
 * Named landmark at an x, y float position with an integer type.
 */
package com.example.ui.viewmodel

data class Landmark(val name: String, val x: Float, val y: Float, val type: Int)
