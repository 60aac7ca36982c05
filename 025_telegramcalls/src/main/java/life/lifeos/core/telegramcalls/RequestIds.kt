/*
 * A single-method interface that yields the next request id string and can be written as a lambda.
 */
package life.lifeos.core.telegramcalls

fun interface RequestIds { fun next(): String }
