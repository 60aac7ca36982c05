@file:JvmName("LastLaunchKt")

package life.lifeos.feature.studio.model

import java.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Milliseconds in, a [kotlin.time.Duration] out. */
internal fun Duration.toKotlinDuration(): kotlin.time.Duration = toMillis().toDuration(DurationUnit.MILLISECONDS)
