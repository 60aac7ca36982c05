/*
 * Failure codes are plain strings, so no fixed set of values is enforced.
 */
package life.lifeos.core.contracts

typealias VoiceFailureCode = String
