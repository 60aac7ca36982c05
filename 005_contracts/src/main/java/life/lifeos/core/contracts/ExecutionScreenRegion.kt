package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Bounds of a screen region. */
@Serializable
data class ExecutionScreenRegion(
    val height: Double,
    val width: Double,
    val x: Double,
    val y: Double,
)
