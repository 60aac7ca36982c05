package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 온보딩 상태.
 *
 * [awaitingFirstTurn]: 첫 턴을 기다리는 중인지 여부.
 * [declined]: 온보딩을 거절(skip) 했는지 여부.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class OnboardingState(
    @SerialName("awaitingFirstTurn")
    val awaitingFirstTurn: Boolean,
    @SerialName("declined")
    val declined: Boolean,
    @SerialName("outcome")
    @EncodeDefault
    @Serializable(with = OnboardingOutcomeSerializer::class)
    val outcome: OnboardingOutcome? = null,
    @SerialName("stage")
    @EncodeDefault
    @Serializable(with = OnboardingStageSerializer::class)
    val stage: OnboardingStage? = null,
)
