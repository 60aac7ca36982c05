/*
 * A single-method interface that returns a byte array of the requested count and can be written as
 * a lambda.
 */
package life.lifeos.core.telegramcalls

fun interface RandomSource { fun bytes(count: Int): ByteArray }
