/*
 * Sets the completion flag for lesson 1, 2 or 3, both in its observed value and in storage, inside
 * a coroutine.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun DriverViewModel.setLessonCompleted(lessonNumber: Int, completed: Boolean) {
    viewModelScope.launch {
        // Any other lesson number matches no branch and changes nothing; the flag is stored as the
        // text true or false.
        when (lessonNumber) {
            1 -> {
                _completedLesson1.value = completed
                repository.saveState(KEY_LESSON1, completed.toString())
            }
            2 -> {
                _completedLesson2.value = completed
                repository.saveState(KEY_LESSON2, completed.toString())
            }
            3 -> {
                _completedLesson3.value = completed
                repository.saveState(KEY_LESSON3, completed.toString())
            }
        }
    }
}
