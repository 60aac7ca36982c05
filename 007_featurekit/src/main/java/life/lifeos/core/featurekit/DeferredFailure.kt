/*
 * One row that a deferred send reported as failed, with its title and reason.
 */
package life.lifeos.core.featurekit

class DeferredFailure(
    val id: String,
    val title: String,
    val reason: String,
)
