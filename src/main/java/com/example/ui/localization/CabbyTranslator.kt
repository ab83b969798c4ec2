/*
 * Resolves UI text keys to strings in the driver's chosen language. The composable translate reads
 * the language code from the view model's appLanguage state. It passes that code and the key to
 * CabbyTranslator.translate, which looks them up in a fixed two-level map: lowercase language code
 * first, then text key. A missing language falls back to English, and a missing key falls back to
 * the English text and then to the key itself, so a call never returns null. The outer codes match
 * those in AppLanguage, so every AppLanguage.code selects its own table.
 */
package com.example.ui.localization

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState

import com.example.ui.viewmodel.DriverViewModel

/**
 * Composable wrapper for screens. It subscribes to the language setting, so the calling composable
 * recomposes and re-translates whenever appLanguage emits a new code. Because collectAsState is
 * called with no initial value, appLanguage has to be a StateFlow of String, and this function can
 * only run inside a composition. Code outside Compose should call CabbyTranslator.translate
 * directly with a code it already holds.
 */
@Composable
fun translate(key: String, viewModel: DriverViewModel): String {
    // collectAsState starts from the StateFlow's current value, so the first frame already uses
    // the saved language instead of a placeholder. The by delegate reads the latest value each
    // time langCode is used.
    val langCode by viewModel.appLanguage.collectAsState()
    // The code is passed unchanged, and CabbyTranslator normalises its case, so "ES" and "es" pick
    // the same table.
    return CabbyTranslator.translate(key, langCode)
}

/**
 * A singleton holding only a read-only map, built when the object is first used. Lookups need no
 * setup call, and the same key and code give the same answer wherever they run, inside or outside
 * Compose.
 */
object CabbyTranslator {
    /**
     * Outer keys must stay lowercase because translate lowercases the requested code before
     * looking it up, so an entry keyed "EN" would never be found. Inner keys are matched exactly,
     * including case. English is the reference table: a key present only in "en" still shows
     * English text in every other language. A key absent from both "en" and the chosen language is
     * shown as its raw name. With mapOf, a repeated key in the same table keeps only its last
     * value, so a duplicate line replaces the earlier text without any error.
     */
    private val translations = mapOf(
        "en" to mapOf(
            "app_name" to "Cabboy Driver Terminal",
            "terminal_tab" to "Terminal",
            "earnings_tab" to "Earnings",
            "profile_tab" to "Profile",
            "system_offline" to "SYSTEM OFFLINE",
            "searching_fares" to "SEARCHING FOR FARES",
            "online_status" to "SYSTEM ONLINE",
            "start_driving" to "START DRIVING",
            "go_offline" to "GO OFFLINE",
            "driver_profile_title" to "DRIVER PROFILE",
            "configs_title" to "TERMINAL ALGORITHMS CONFIGURATION",
            "auto_accept_title" to "Auto-Accept Requests",
            "auto_accept_desc" to "Automatically accept overlapping incoming hails instantly",
            "vocal_guides_title" to "Vocal Navigation Guides",
            "vocal_guides_desc" to "Enable text-to-speech voice ticks during simulation",
            "dispatch_radius_title" to "Driving Dispatch Radius",
            "dispatch_radius_desc" to "Filter matches within localized boundaries",
            "cooperative_alerts_title" to "OFFICIAL DISPATCH COMMUNICATIONS CENTER",
            "support_alerts_subtitle" to "SUPPORT & ALERTS CHANNEL",
            "lang_selection_title" to "REGIONAL PREFERENCES",
            "select_language_label" to "Terminal Language",
            "select_language_desc" to "Configure localization to support our diverse regional cooperative workforce",
            "payout_title" to "PAYOUT SETTINGS & DRAWS",
            "payout_desc" to "Configure secure cooperative bank corridors or digital transfers below",
            "wallet_balance" to "COOPERATIVE WALLET BALANCE",
            "daily_goal" to "DAILY GOAL PROGRESS",
            "recent_completed_trips" to "RECENT COMPLETED CO-OP FARES",
            "miles_driven" to "MILES COMPLETED",
            "hours_driven" to "HOURS IN TERMINAL",
            "circles_tab" to "Circles",
            "co_op_circles" to "CO-OP CIRCLES",
            "driver_earnings" to "DRIVER EARNINGS",
            "cabby_academy" to "CABBY ACADEMY",
            "cabby" to "CABBY",
            "decline" to "DECLINE",
            "accept_dispatch" to "ACCEPT DISPATCH",
            "dismiss" to "DISMISS",
            "online_label" to "ONLINE",
            "offline_label" to "OFFLINE",
            "coop_dispatch" to "CABBY CO-OP DISPATCH",
            "just_now" to "Just Now"
        ),
        "es" to mapOf(
            "app_name" to "Terminal de Conductor Cabboy",
            "terminal_tab" to "Terminal",
            "earnings_tab" to "Ingresos",
            "profile_tab" to "Perfil",
            "system_offline" to "SISTEMA FUERA DE LÍNEA",
            "searching_fares" to "BUSCANDO DE PASAJEROS",
            "online_status" to "SISTEMA EN LÍNEA",
            "start_driving" to "INICIAR CONDUCCIÓN",
            "go_offline" to "DESCONECTAR",
            "driver_profile_title" to "PERFIL DEL CONDUCTOR",
            "configs_title" to "CONFIGURACIÓN DE ALGORITMOS",
            "auto_accept_title" to "Aceptar Automáticamente",
            "auto_accept_desc" to "Aceptar solicitudes entrantes superpuestas al instante",
            "vocal_guides_title" to "Guías de Navegación Vocal",
            "vocal_guides_desc" to "Indicaciones de voz de texto a voz durante la simulación",
            "dispatch_radius_title" to "Radio de Despacho de Conducción",
            "dispatch_radius_desc" to "Filtrar coincidencias dentro de límites localizados",
            "cooperative_alerts_title" to "CENTRO OFICIAL DE COMUNICACIONES EN DESPACHO",
            "support_alerts_subtitle" to "CANAL DE SOPORTE Y ALERTAS",
            "lang_selection_title" to "PREFERENCIAS REGIONALES",
            "select_language_label" to "Idioma de la Terminal",
            "select_language_desc" to "Configurar localización para apoyar a nuestra fuerza laboral cooperativa regional",
            "payout_title" to "CONFIGURACIÓN DE PAGOS Y RETIROS",
            "payout_desc" to "Configure canales bancarios cooperativos o transferencias digitales a continuación",
            "wallet_balance" to "SALDO DE LA BILLETERA COOPERATIVA",
            "daily_goal" to "PROGRESO DE LA META DIARIA",
            "recent_completed_trips" to "TARIFAS COOPERATIVAS COMPLETADAS RECIENTEMENTE",
            "miles_driven" to "MILLAS COMPLETADAS",
            "hours_driven" to "HORAS EN LA TERMINAL",
            "circles_tab" to "Círculos",
            "co_op_circles" to "CÍRCULOS COOP",
            "driver_earnings" to "INGRESOS DEL CONDUCTOR",
            "cabby_academy" to "ACADEMIA CABBY",
            "cabby" to "CABBY",
            "decline" to "DECLINAR",
            "accept_dispatch" to "ACEPTAR DESPACHO",
            "dismiss" to "DESCARTAR",
            "online_label" to "EN LÍNEA",
            "offline_label" to "FUERA DE LÍNEA",
            "coop_dispatch" to "DESPACHO COOP CABBY",
            "just_now" to "Justo Ahora"
        ),
        "vi" to mapOf(
            "app_name" to "Thiết bị Tài xế Cabboy",
            "terminal_tab" to "Tổng đài",
            "earnings_tab" to "Thu nhập",
            "profile_tab" to "Hồ sơ",
            "system_offline" to "HỆ THỐNG NGOẠI TUYẾN",
            "searching_fares" to "ĐANG TÌM CHUYẾN ĐI",
            "online_status" to "HỆ THỐNG TRỰC TUYẾN",
            "start_driving" to "BẮT ĐẦU LÁI XE",
            "go_offline" to "NGOẠI TUYẾN",
            "driver_profile_title" to "HỒ SƠ TÀI XẾ",
            "configs_title" to "CẤU HÌNH THUẬT TOÁN ĐIỀU HÀNH",
            "auto_accept_title" to "Tự Động Nhận Chuyến",
            "auto_accept_desc" to "Tự động nhận các yêu cầu chuyến đi gối đầu ngay lập tức",
            "vocal_guides_title" to "Hướng Dẫn Điều Hướng Bằng Giọng Nói",
            "vocal_guides_desc" to "Bật giọng nói chỉ đường văn bản thành tiếng trong khi giả lập",
            "dispatch_radius_title" to "Bán Kính Nhận Chuyến Lái Xe",
            "dispatch_radius_desc" to "Lọc các phù hợp trong ranh giới địa phương đã khoanh vùng",
            "cooperative_alerts_title" to "TRUNG TÂM TRUYỀN THÔNG ĐIỀU HÀNH CHÍNH THỨC",
            "support_alerts_subtitle" to "KÊNH HỖ TRỢ & CẢNH BÁO",
            "lang_selection_title" to "TÙY CHỌN KHU VỰC",
            "select_language_label" to "Ngôn Ngữ Thiết Bị",
            "select_language_desc" to "Cấu hình ngôn ngữ ứng dụng hỗ trợ lực lượng hợp tác xã đa dạng của chúng ta",
            "payout_title" to "CẤU HÌNH THANH TOÁN & RÚT TIỀN",
            "payout_desc" to "Cấu hình hành lang ngân hàng hợp tác an toàn hoặc chuyển tiền kỹ thuật số dưới đây",
            "wallet_balance" to "SỐ DƯ VÍ HỢP TÁC XÃ",
            "daily_goal" to "TIẾN TRÌNH MỤC TIÊU HÀNG NGÀY",
            "recent_completed_trips" to "CÁC CHUYẾN ĐI HỢP TÁC HOÀN THÀNH GẦN ĐÂY",
            "miles_driven" to "SỐ DẶM ĐÃ ĐI",
            "hours_driven" to "SỐ GIỜ TRÊN THIẾT BỊ",
            "circles_tab" to "Hội nhóm",
            "co_op_circles" to "HỘI NHÓM HỢP TÁC XÃ",
            "driver_earnings" to "THU NHẬP TÀI XẾ",
            "cabby_academy" to "HỌC VIỆN CABBY",
            "cabby" to "CABBY",
            "decline" to "TỪ CHỐI",
            "accept_dispatch" to "NHẬN CHUYẾN",
            "dismiss" to "BỎ QUA",
            "online_label" to "TRỰC TUYẾN",
            "offline_label" to "NGOẠI TUYẾN",
            "coop_dispatch" to "ĐIỀU HÀNH HTX CABBY",
            "just_now" to "Vừa xong"
        ),
        "tl" to mapOf(
            "app_name" to "Terminal ng Drayber sa Cabboy",
            "terminal_tab" to "Terminal",
            "earnings_tab" to "Mga Kita",
            "profile_tab" to "Profile",
            "system_offline" to "SISTEMA NG OFFLINE",
            "searching_fares" to "NAGHAHANAP NG MGA PASAHERO",
            "online_status" to "SISTEMA NG ONLINE",
            "start_driving" to "SIMULAN ANG PAGMAMANEHO",
            "go_offline" to "MAG-OFFLINE",
            "driver_profile_title" to "PROFILE NG DRAYBER",
            "configs_title" to "CONFIGURATION NG MGA ALGORITMO NG TERMINAL",
            "auto_accept_title" to "Awtomatikong Tanggapin ang Kahilingan",
            "auto_accept_desc" to "Awtomatikong tanggapin ang mga magkakasunod na tawag nang mabilis",
            "vocal_guides_title" to "Gabay sa Boses na Nabigasyon",
            "vocal_guides_desc" to "Paganahin ang text-to-speech voice ticks sa panahon ng simulation",
            "dispatch_radius_title" to "Radius ng Pagpapadala sa Pagmamaneho",
            "dispatch_radius_desc" to "I-filter ang mga tugma sa loob ng lokal na mga hangganan",
            "cooperative_alerts_title" to "OPISYAL NA SENTRO NG KOMUNIKASYON NG RADYO DISPATSER",
            "support_alerts_subtitle" to "CHANNEL NG SUPORTA AT MGA ALERTO",
            "lang_selection_title" to "MGA REGIONAL PREFERENCE",
            "select_language_label" to "Wika ng Terminal",
            "select_language_desc" to "I-configure ang lokalisasyon para sa aming drayber na nagmula sa iba't ibang bansa",
            "payout_title" to "MGA DETALYE NG PAG-PAYOUT AT PAG-DRAW",
            "payout_desc" to "I-configure ang ligtas na koridor ng bangko ng kooperatiba sa ibaba",
            "wallet_balance" to "BALANSE NG WALLET NG KOOPERATIBA",
            "daily_goal" to "PROGRESO SA TARGET ARAW-ARAW",
            "recent_completed_trips" to "MGA NATAPOS NA CO-OP FARES",
            "miles_driven" to "MILYA NA NATAPOS",
            "hours_driven" to "ORAS SA TERMINAL",
            "circles_tab" to "Mga Bilog",
            "co_op_circles" to "MGA CO-OP NA BILOG",
            "driver_earnings" to "MGA KITA NG DRAYBER",
            "cabby_academy" to "CABBY ACADEMY",
            "cabby" to "CABBY",
            "decline" to "TANGGAPAN",
            "accept_dispatch" to "TANGGAPIN ANG DISPATCH",
            "dismiss" to "I-DISMISS",
            "online_label" to "ONLINE",
            "offline_label" to "OFFLINE",
            "coop_dispatch" to "CABBY CO-OP DISPATCH",
            "just_now" to "Ngayon Lang"
        ),
        "zh" to mapOf(
            "app_name" to "Cabboy 司機端終端",
            "terminal_tab" to "終端",
            "earnings_tab" to "收益",
            "profile_tab" to "個人資料",
            "system_offline" to "系統離線",
            "searching_fares" to "正在尋找乘客及車單",
            "online_status" to "系統在線",
            "start_driving" to "開始接單",
            "go_offline" to "下線休息",
            "driver_profile_title" to "司機個人資料",
            "configs_title" to "終端派單演算法設定",
            "auto_accept_title" to "自動接受請求",
            "auto_accept_desc" to "立即自動秒接重疊的各類叫車請求",
            "vocal_guides_title" to "語音播報導航",
            "vocal_guides_desc" to "在行程模擬過程中啟用TTS文本轉語音指引",
            "dispatch_radius_title" to "派單服務半徑限制",
            "dispatch_radius_desc" to "嚴格按照本地地理區域過濾匹配車單",
            "cooperative_alerts_title" to "官方合作社調度通知中心",
            "support_alerts_subtitle" to "支援與重要警報頻道",
            "lang_selection_title" to "地區及語言偏好設定",
            "select_language_label" to "系統語言",
            "select_language_desc" to "設定在地化語言，以支持我們多元化的地區合作社司機團隊",
            "payout_title" to "合作社結算通道與提現設定",
            "payout_desc" to "於下方設定安全的合作社合作銀行走廊或數字轉帳通道",
            "wallet_balance" to "合作社司機錢包餘額",
            "daily_goal" to "每日營收目標進度",
            "recent_completed_trips" to "近期已完成的合作車單",
            "miles_driven" to "累計完成里程",
            "hours_driven" to "終端服務時間",
            "circles_tab" to "圈子",
            "co_op_circles" to "合作社圈子",
            "driver_earnings" to "司機收益",
            "cabby_academy" to "CABBY 學院",
            "cabby" to "CABBY",
            "decline" to "拒絕",
            "accept_dispatch" to "接受派單",
            "dismiss" to "關閉",
            "online_label" to "在線",
            "offline_label" to "離線",
            "coop_dispatch" to "CABBY 合作社派單",
            "just_now" to "剛剛"
        ),
        "fr" to mapOf(
            "app_name" to "Terminal de Chauffeur Cabboy",
            "terminal_tab" to "Terminal",
            "earnings_tab" to "Gains",
            "profile_tab" to "Profil",
            "system_offline" to "SYSTÈME HORS LIGNE",
            "searching_fares" to "RECHERCHE DE COURSES",
            "online_status" to "SYSTÈME EN LIGNE",
            "start_driving" to "COMMENCER À CONDUIRE",
            "go_offline" to "SE DÉCONNECTER",
            "driver_profile_title" to "PROFIL DU CHAUFFEUR",
            "configs_title" to "CONFIGURATION DE L'ALGORITHME DU TERMINAL",
            "auto_accept_title" to "Acceptation Automatique",
            "auto_accept_desc" to "Accepter instantanément les demandes superposées",
            "vocal_guides_title" to "Guidage Vocal de Navigation",
            "vocal_guides_desc" to "Activer la synthèse vocale pour les points de guidage d'itinéraire",
            "dispatch_radius_title" to "Rayon de Répartition de Conduite",
            "dispatch_radius_desc" to "Filtrer les correspondances selon vos limites de proximité locales",
            "cooperative_alerts_title" to "CENTRE OFFICIEL DE COMMUNICATIONS DE RÉPARTITION",
            "support_alerts_subtitle" to "CANAL DE SUPPORT & ALERTES",
            "lang_selection_title" to "PRÉFÉRENCES RÉGIONALES",
            "select_language_label" to "Langue de la Terminal",
            "select_language_desc" to "Configurer la langue pour soutenir notre main-d'œuvre coopérative",
            "payout_title" to "RÈGLEMENT COLLABORATIF & TRANSFERT",
            "payout_desc" to "Configurez vos coordonnées bancaires ou transferts numériques sécurisés",
            "wallet_balance" to "SOLDE DU PORTEFEUILLE COOPÉRATIF",
            "daily_goal" to "PROGRESSION DE L'OBJECTIF QUOTIDIEN",
            "recent_completed_trips" to "COURSES COOPÉRATIVES RÉCEMMENT EFFECTUÉES",
            "miles_driven" to "MILES COMPLÉTÉS",
            "hours_driven" to "HEURES EN SERVICE",
            "circles_tab" to "Cercles",
            "co_op_circles" to "CERCLES COOPÉRATIFS",
            "driver_earnings" to "GAINS DU CHAUFFEUR",
            "cabby_academy" to "ACADEMIE CABBY",
            "cabby" to "CABBY",
            "decline" to "RÉCUSER",
            "accept_dispatch" to "ACCEPTER LA RÉPARTITION",
            "dismiss" to "IGNORER",
            "online_label" to "EN LIGNE",
            "offline_label" to "HORS LIGNE",
            "coop_dispatch" to "RÉPARTITION COOP CABBY",
            "just_now" to "À l'instant"
        )
    )

    /**
     * Looks up the key in two steps. For example, translate("decline", "FR") lowercases the code
     * to "fr" and returns "RÉCUSER". translate("decline", "de") finds no "de" table, uses English
     * and returns "DECLINE". translate("no_such_key", "es") misses in Spanish and in English and
     * returns "no_such_key". The key itself is not lowercased, so "Decline" misses in every table
     * and comes back unchanged as "Decline".
     */
    fun translate(key: String, langCode: String): String {
        // String.lowercase() uses the invariant root locale, so the code normalises the same way
        // whatever the device locale is. The !! relies on the literal "en" entry above. If that
        // entry were removed or renamed, a code without its own table, or a key missing from a
        // non-English table, would throw NullPointerException instead of falling back.
        val langMap = translations[langCode.lowercase()] ?: translations["en"]!!
        // When langMap is already English, the second lookup repeats the first and only the final
        // "?: key" matters. Returning the key rather than an empty string keeps an untranslated
        // label visible on screen and easy to trace back to its table entry.
        return langMap[key] ?: translations["en"]!![key] ?: key
    }
}
