package life.lifeos.core.sync

import kotlin.time.Duration.Companion.seconds

/** Header carrying the device's timezone. */
private const val DEVICE_TIMEZONE_HEADER = "X-LifeOS-Timezone"

/** Deadline for sending a message that is still being transcribed. */
internal val TRANSCRIBING_SEND_DEADLINE = 60.seconds
