package life.lifeos.core.telegramcallsmedia.ntg

/** Connection states of a call. */
enum class NtgConnection { Connecting, Connected, Failed, Timeout, Closed }
