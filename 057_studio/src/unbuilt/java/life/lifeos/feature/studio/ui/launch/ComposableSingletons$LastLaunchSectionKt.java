/*
 * Keeps one shared composable lambda that draws a medium spinner. The lambda is built once into a
 * static field and handed out through a getter, so every composition reuses the same instance. Its
 * body skips drawing when the composer reports nothing changed, and it wraps the spinner in trace
 * events only while tracing is active.
 */
package life.lifeos.feature.studio.ui.launch;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import life.lifeos.core.designsystem.SpinnerKt;
import life.lifeos.core.designsystem.SpinnerSize;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$LastLaunchSectionKt {
    @NotNull
    public static final ComposableSingletons$LastLaunchSectionKt INSTANCE = new ComposableSingletons$LastLaunchSectionKt();
    /**
     * Created untracked (the false argument) and keyed by the same number used in FunctionKeyMeta
     * and traceEventStart.
     */
    @NotNull
    private static Function2<Composer, Integer, Unit> lambda$423696886 = (Function2) ComposableLambdaKt.composableLambdaInstance(423696886,
            false, (Function2) (composer, changed) -> spinnerContent((Composer) composer, (Integer) changed));

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda$423696886$lifeos_features_studio() {
        return lambda$423696886;
    }

    /** Medium spinner shown while the last launch is loading. */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = 423696886, startOffset = 2478, endOffset = 2512)
    private static final Unit spinnerContent(Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C51@2480L30:LastLaunchSection.kt#g7tbpl");
        // (changed & 3) != 2 holds unless the caller marked its inputs unchanged; in that case
        // composition jumps to skipToGroupEnd instead of drawing.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(423696886, changed, -1,
                        "life.lifeos.feature.studio.ui.launch.ComposableSingletons$LastLaunchSectionKt.lambda$423696886.<anonymous> (LastLaunchSection.kt:51)");
            }
            SpinnerKt.Spinner(null, SpinnerSize.Md, null, composer, 48, 5);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
