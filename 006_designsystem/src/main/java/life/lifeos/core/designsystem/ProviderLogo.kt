package life.lifeos.core.designsystem

/**
 * Each logo carries a lowercase stem that is internal to this module.
 */
enum class ProviderLogo(internal val stem: String) {
    Gmail("gmail"),
    Telegram("telegram"),
    Chatgpt("chatgpt"),
    Claude("claude")
}
