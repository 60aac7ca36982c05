/*
 * Holds one top-level constant: 100_000 microseconds, a tenth of a second.
 */
@file:JvmName("PosterExtractorKt")

package life.lifeos.core.artifacts

public const val FRAME_MICROS = 100_000L
