/*
 * Kotlin-side protocol data: native byte flags become Booleans and the version pointer array
 * becomes strings.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class NtgProtocolInfo(
    val minLayer: Int,
    val maxLayer: Int,
    val udpP2p: Boolean,
    val udpReflector: Boolean,
    val libraryVersions: List<String>,
)
