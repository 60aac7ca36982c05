/*
 * Holds the two ids, an execution's and one request's, that an answer targets.
 */
package life.lifeos.core.featurekit.executions

class AnswerTarget(val executionId: String, val requestId: String)
