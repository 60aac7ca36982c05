/*
 * MessageId is only an alias, so any String is accepted where it is expected.
 */
package life.lifeos.core.contracts

typealias MessageId = String
