/*
 * Lists the supported terminal languages with their code, display name and flag, and resolves a
 * code to one of them.
 */
package com.example.ui.localization

enum class AppLanguage(val code: String, val displayName: String, val flag: String) {
    ENGLISH("en", "English", "🇺🇸"),
    SPANISH("es", "Español", "🇪🇸"),
    VIETNAMESE("vi", "Tiếng Việt", "🇻🇳"),
    FILIPINO("tl", "Filipino / Tagalog", "🇵🇭"),
    CHINESE("zh", "繁體中文", "🇨🇳"),
    FRENCH("fr", "Français", "🇫🇷");

    companion object {
        fun fromCode(code: String): AppLanguage {
            // Matching ignores case, and any code not listed falls back to ENGLISH.
            return values().find { it.code.lowercase() == code.lowercase() } ?: ENGLISH
        }
    }
}
