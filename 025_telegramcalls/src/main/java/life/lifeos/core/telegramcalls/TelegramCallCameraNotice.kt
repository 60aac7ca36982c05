package life.lifeos.core.telegramcalls

/** Short user-facing camera issue. */
enum class TelegramCallCameraNotice { Denied, Failed, SwitchFailed }
