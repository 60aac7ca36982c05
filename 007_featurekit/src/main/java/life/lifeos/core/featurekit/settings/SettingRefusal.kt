/*
 * Builds a failure that rejects a settings write and is never retried, keeping numeric details as
 * numbers and turning the rest into strings.
 */
package life.lifeos.core.featurekit.settings

import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError

/**
 * Code for rejected input. For example, settingRefusal(SETTING_INPUT_INVALID, "max" to 10) gives a
 * detail max holding the number 10.
 */
const val SETTING_INPUT_INVALID = "input_invalid"

// 拒绝一次设定写入:数字细节保持数字,其余转成字符串;不重试。
fun settingRefusal(code: String, vararg details: Pair<String, Any>): ApiError.Failure =
    ApiError.Failure(
        ApiFailure(
            code,
            details.associate { (k, v) ->
                k to (if (v is Number) JsonPrimitive(v) else JsonPrimitive(v.toString()))
            },
            FailureRetry.Never,
            0L,
        ),
    )
