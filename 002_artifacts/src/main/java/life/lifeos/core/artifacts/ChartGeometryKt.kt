/*
 * Sets the JVM class name for this file's top-level declarations.
 */
@file:JvmName("ChartGeometryKt")

package life.lifeos.core.artifacts

/**
 * Private, so visible only within this file.
 */
private const val HALF: Float = 0.5f
