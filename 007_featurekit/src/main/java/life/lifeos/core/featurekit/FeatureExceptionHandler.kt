/*
 * Coroutine context element registered under the CoroutineExceptionHandler key, so coroutines
 * started with it send their uncaught exceptions here. Each exception is logged as an error tagged
 * feature_task_failed and is not rethrown.
 */
package life.lifeos.core.featurekit

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import life.lifeos.core.observability.Logger

class FeatureExceptionHandler(
    private val featureLogger: Logger,
) : AbstractCoroutineContextElement(
    CoroutineExceptionHandler,
), CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        featureLogger.error("feature_task_failed", exception)
    }
}
