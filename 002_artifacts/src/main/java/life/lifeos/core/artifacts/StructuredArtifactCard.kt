package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp

import kotlinx.coroutines.flow.drop
import kotlinx.serialization.DeserializationStrategy

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The shared shell for typed cards: it loads and decodes the payload, shows a
 * skeleton while loading, renders [content] once the payload is ready, hands off to
 * [ArtifactCardContext.Fallback] when the payload can't be rendered, and shows a
 * retryable unavailable card when loading failed. A card module supplies [content]
 * and [ArtifactCardContext.Fallback].
 */
@Composable
fun <Payload : Any> StructuredArtifactCard(
    context: ArtifactCardContext,
    serializer: DeserializationStrategy<Payload>,
    maxSchemaVersion: Int,
    texts: StructuredCardTexts,
    modifier: Modifier = Modifier,
    content: @Composable (Payload) -> Unit,
) {
    val loader = context.services.structured
    val schema = StructuredSchema(serializer, maxSchemaVersion)
    // Keyed on the artifact id, so a different artifact starts again at zero retries and reads its
    // own cache entry.
    val retry = remember(context.artifact.id) { mutableIntStateOf(0) }
    val phase = remember(context.artifact.id) {
        // Read the cache before the first frame so a warm cache doesn't flash a skeleton.
        mutableStateOf(loader.cached(context.artifact, schema) ?: StructuredPhase.Loading)
    }

    // Bumping retry restarts this effect and cancels a load still running for the previous key, so
    // only the newest attempt writes phase.
    LaunchedEffect(context.artifact.id, retry.intValue) {
        // The cache was already answered above; only a retry asks again.
        if (retry.intValue == 0 && phase.value !is StructuredPhase.Loading) return@LaunchedEffect
        // Going back to Loading first makes a retry from Failed show the skeleton while the new
        // load runs.
        phase.value = StructuredPhase.Loading
        phase.value = loader.load(context.roomId, context.artifact, schema)
    }

    // After a reconnect, a failed card retries. `drop(1)` skips the first emission so
    // the first connection is not mistaken for a reconnect.
    LaunchedEffect(context.artifact.id) {
        loader.reconnects.drop(1).collect {
            // Only a Failed card reacts. Ready, Fallback and in-flight cards ignore reconnects.
            // The phase is read at each emission, not when collecting started.
            if (phase.value == StructuredPhase.Failed) retry.intValue += 1
        }
    }

    Box(modifier = modifier) {
        when (val current = phase.value) {
            StructuredPhase.Loading ->
                // Skeleton height comes from the artifact type, not from the payload.
                StructuredCardSkeleton(
                    label = texts.loading,
                    height = StructuredCardHeight.of(ArtifactType.of(context.artifact)),
                )
            is StructuredPhase.Ready -> content(current.payload)
            is StructuredPhase.Fallback -> {
                // The reason and schema version are passed on so the card module can choose how to
                // degrade.
                context.Fallback(current.reason, current.schemaVersion)
            }
            // The count itself carries no meaning. Any change re-runs the load effect, and because
            // it is non-zero the cache check above is skipped.
            StructuredPhase.Failed -> UnavailableCard(texts.unavailable) { retry.intValue += 1 }
        }
    }
}

/**
 * The loading skeleton of a typed card, tagged `artifact-skeleton`.
 */
@Composable
fun StructuredCardSkeleton(label: String, height: Dp) {
    ArtifactCard(modifier = Modifier.testTag("artifact-skeleton")) {
        ArtifactSkeleton(modifier = Modifier.height(height), label = label)
    }
}

/**
 * The "unavailable" card: a quiet line plus a retry button. The whole card is also
 * clickable to retry.
 */
@Composable
private fun UnavailableCard(unavailable: String, retry: () -> Unit) {
    // One label serves both the card's accessibility click action and the visible button, so both
    // announce the same retry.
    val retryLabel = text(StringKeys.commonRetry)
    ArtifactSurface(
        modifier = Modifier
            .clickable(
                onClickLabel = retryLabel,
                role = Role.Button,
                onClick = retry,
            )
            .testTag("artifact-unavailable"),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            LifeOSText(text = unavailable, style = TextStyle.BodyL, color = Palette.inkSecondary)
            LifeOSButton(
                title = retryLabel,
                onClick = retry,
                testId = "artifact-retry",
                kind = ButtonKind.Secondary,
                size = ButtonSize.Compact,
            )
        }
    }
}

/**
 * The shared card chrome with a full-width, padded column for [content].
 */
@Composable
fun ArtifactSurface(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    ArtifactCard(modifier = modifier) {
        Column(modifier = Modifier.fillMaxWidth().padding(Spacing.step3), content = content)
    }
}
