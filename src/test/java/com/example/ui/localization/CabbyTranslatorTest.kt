/*
 * Checks that translate accepts codes such as ES, fr and en-US, falls back to English and then to
 * the raw key, and that fromCode maps TL to Filipino and unknown codes to English.
 */
package com.example.ui.localization

import org.junit.Assert.assertEquals
import org.junit.Test

class CabbyTranslatorTest {
    @Test
    fun translationFallsBackToEnglishThenToTheKey() {
        assertEquals("DECLINAR", CabbyTranslator.translate("decline", "ES"))
        assertEquals("MILES COMPLÉTÉS", CabbyTranslator.translate("miles_driven", "fr"))
        assertEquals("DRIVER EARNINGS", CabbyTranslator.translate("driver_earnings", "en-US"))
        assertEquals("unknown_key", CabbyTranslator.translate("unknown_key", "vi"))
        assertEquals(AppLanguage.FILIPINO, AppLanguage.fromCode("TL"))
        assertEquals(AppLanguage.ENGLISH, AppLanguage.fromCode("de"))
    }
}
