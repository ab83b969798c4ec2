/*
 * Closed set of earnings periods: daily, weekly or monthly, one singleton each.
 */
package com.example.ui.components

sealed class EarningsPeriod {
    object Daily : EarningsPeriod()
    object Weekly : EarningsPeriod()
    object Monthly : EarningsPeriod()
}
