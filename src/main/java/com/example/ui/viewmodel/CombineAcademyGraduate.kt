/*
 * Returns true only when all three flags are true.
 */
package com.example.ui.viewmodel

internal fun combineAcademyGraduate(first: Boolean, second: Boolean, third: Boolean): Boolean {
    return first && second && third
}
