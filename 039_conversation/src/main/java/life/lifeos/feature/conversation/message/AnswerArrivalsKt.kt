@file:JvmName("AnswerArrivalsKt")

package life.lifeos.feature.conversation.message

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The open chat's arrival gate, or null where none is provided. */
val LocalAnswerArrivals: ProvidableCompositionLocal<AnswerArrivals?> = staticCompositionLocalOf { null }
