/*
 * Declares a private constant of 1000, the milliseconds in a second.
 */
@file:JvmName("UiLiveSessionKt")

package life.lifeos.core.artifacts

private const val MILLIS = 1000
