/*
 * Serializable runtime scope operator summary whose five fields all default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeViewOperatorSummary(
    val billing: RuntimeScopeBilling? = null,
    @EncodeDefault val imageModel: RuntimeScopeViewOperatorSummaryImageModel? = null,
    @EncodeDefault val lastSuccessfulUpdateAt: String? = null,
    @EncodeDefault val primaryModel: RuntimeScopeViewOperatorSummaryImageModel? = null,
    val videoModel: RuntimeScopeViewOperatorSummaryVideoModel? = null,
)
