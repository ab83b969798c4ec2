package com.example.ui.screens

// Chart format toggle options
enum class ChartType { BAR, AREA }
