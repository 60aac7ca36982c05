package life.lifeos.core.featurekit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.designsystem.AccentTheme
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.sync.KeyValueStore

/**
 * Device-local app settings (theme, locale, accent and the Telegram calls flags), kept in local
 * key-value storage. Absence of a stored theme means [ThemeChoice.System], and language follows
 * the platform ([locale] → `CatalogLocale.resolve(stored, preferredLanguages())`) until a
 * user-chosen locale is stored.
 *
 * [preferredLanguages] is the device's ordered `BCP-47` preference ([AppPlatform.preferredLanguages]),
 * re-read each time [locale] is consulted.
 */
class AppPreferences(
    private val store: KeyValueStore,
    private val preferredLanguages: () -> List<String>,
) {
    /**
     * An unrecognised stored theme is treated like an absent one and reads as System.
     */
    private val mutableTheme = MutableStateFlow(
        ThemeChoice.of(store.string(themeKey)) ?: ThemeChoice.System,
    )
    /**
     * A stored value matching no catalog entry becomes null, so the locale falls back to following
     * the device.
     */
    private val mutableLocale = MutableStateFlow(store.string(localeKey)?.let(::catalogLocale))
    private val mutableAccent = MutableStateFlow(AccentTheme.of(store.string(accentKey)) ?: DEFAULT_ACCENT)

    // Only an explicit local opt-out is stored; absence means enabled.
    private val mutableTelegramCalls = MutableStateFlow(
        store.string(telegramCallsKey) != DISABLED,
    )
    /**
     * Tri-state on reload: a missing key gives null, "1" gives true, and any other stored value
     * gives false.
     */
    private val mutableTelegramCallsServer = MutableStateFlow(
        store.string(telegramCallsServerKey)?.let { it == ENABLED },
    )
    /**
     * Only "1" enables; a missing key reads as false, so unlike the calls flag no null is kept in
     * memory.
     */
    private val mutableTelegramVideoCallsServer = MutableStateFlow(
        store.string(telegramVideoCallsServerKey) == ENABLED,
    )

    val theme: StateFlow<ThemeChoice> = mutableTheme.asStateFlow()

    /** The explicit (user-chosen) language, or null to follow the device. */
    val explicitLocale: StateFlow<CatalogLocale?> = mutableLocale.asStateFlow()

    /** The accent colour, default [DEFAULT_ACCENT]. */
    val accent: StateFlow<AccentTheme> = mutableAccent.asStateFlow()

    /** Whether the user allows the Telegram voice engine on this device. */
    val telegramCalls: StateFlow<Boolean> = mutableTelegramCalls.asStateFlow()

    /** Last server-reported flag, or null when none is remembered. */
    val telegramCallsServer: StateFlow<Boolean?> = mutableTelegramCallsServer.asStateFlow()
    val telegramVideoCallsServer: StateFlow<Boolean> =
        mutableTelegramVideoCallsServer.asStateFlow()

    /**
     * The locale to render: the stored explicit locale, else resolved from the platform
     * preference list by `CatalogLocale.resolve`.
     */
    val locale: CatalogLocale
        get() = CatalogLocale.resolve(explicitLocale.value?.rawValue, preferredLanguages())

    fun selectTheme(choice: ThemeChoice) {
        mutableTheme.value = choice
        // System is "absence" (no key), never a stored value — the store holds only explicit choices.
        store.setString(themeKey, if (choice != ThemeChoice.System) choice.rawValue else null)
    }

    fun selectAccent(accent: AccentTheme) {
        mutableAccent.value = accent
        // Every choice is stored, including the default.
        store.setString(accentKey, accent.rawValue)
    }

    /** The explicit locale as stored by the user, or null when none is set (follow the device). */
    fun storedLocale(): CatalogLocale? = store.string(localeKey)?.let(::catalogLocale)

    /** The user's own decision; enabling clears the stored opt-out. */
    fun selectTelegramCalls(enabled: Boolean) {
        mutableTelegramCalls.value = enabled
        // Enabling removes the key instead of storing "1"; any stored value other than "0" also
        // reads as enabled.
        store.setString(telegramCallsKey, if (enabled) null else DISABLED)
    }

    /** Remember the server-resolved flag and make it the current in-memory value. */
    fun rememberTelegramCallsServer(enabled: Boolean?) {
        mutableTelegramCallsServer.value = enabled
        // Null removes the key, so the next launch reads null again rather than false.
        store.setString(telegramCallsServerKey, enabled?.let { if (it) ENABLED else DISABLED })
    }

    /** Remember the server-resolved video flag; null reads as disabled. */
    fun rememberTelegramVideoCallsServer(enabled: Boolean?) {
        // Null is kept as false in memory but removes the key, which also reloads as false.
        mutableTelegramVideoCallsServer.value = enabled == true
        store.setString(
            telegramVideoCallsServerKey,
            enabled?.let { if (it) ENABLED else DISABLED },
        )
    }

    fun selectLocale(locale: CatalogLocale?) {
        mutableLocale.value = locale
        // Null removes the key, so later reads resolve from the device preference list.
        store.setString(localeKey, locale?.rawValue)
    }

    companion object {
        /** The store file the settings live in. */
        const val FILE = "lifeos.preferences"

        /**
         * These strings address data already stored; renaming one leaves that value unread.
         */
        const val themeKey = "lifeos:theme"
        const val localeKey = "lifeos.ui.locale"
        const val accentKey = "lifeos:accent"

        const val telegramCallsKey = "lifeos.telegramCalls.enabled"
        const val telegramCallsServerKey = "lifeos.telegramCalls.serverEnabled"
        const val telegramVideoCallsServerKey = "lifeos.telegramCalls.serverVideoEnabled"
        private const val ENABLED = "1"
        private const val DISABLED = "0"

        /** The accent used when none is stored. */
        val DEFAULT_ACCENT: AccentTheme = AccentTheme.Default
    }
}

/**
 * Exact, case-sensitive match on rawValue; no match gives null.
 */
private fun catalogLocale(raw: String): CatalogLocale? = CatalogLocale.entries.firstOrNull { it.rawValue == raw }
