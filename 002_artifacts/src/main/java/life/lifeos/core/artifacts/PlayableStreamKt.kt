/*
 * Holds the private URI scheme name, visible only inside this file.
 */
@file:JvmName("PlayableStreamKt")

package life.lifeos.core.artifacts

private const val SCHEME = "lifeos-artifact"
