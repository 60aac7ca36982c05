package life.lifeos.core.telegramcalls

/** Call session key: `gA` is the caller's exponential. */
class CallKey(val gA: ByteArray, val fingerprint: Long)
