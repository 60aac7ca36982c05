/*
 * Renders the face recognition settings page from a FaceRecognitionModel created for this route,
 * whose state flow drives every section. FaceRecognitionScreen builds the model from the app
 * services and starts it. It wraps the body in a pull-to-refresh box that calls load.
 * FaceRecognitionBody and FaceRecognitionFailure each collect the same state on their own. The
 * confirmation composable is placed after the frame, outside the scrolling form.
 */
package life.lifeos.feature.settings.facerecognition

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsScreenFrame

/**
 * Face Recognition settings screen, built on AppServices and rememberRouteModel.
 */
@Composable
fun FaceRecognitionScreen(route: Route) {
  val services = LocalAppServices.current
  // The model is tied to this route under the key "face-recognition", and close is passed as its
  // release function.
  val model =
      rememberRouteModel(route, "face-recognition", FaceRecognitionModel::close) {
        FaceRecognitionModel(AppFaceRecognitionServices(services))
      }
  // Keyed on the model, so start runs once per model instance rather than on every recomposition.
  LaunchedEffect(model) { model.start() }
  SettingsScreenFrame("settings-face-recognition") {
    ScreenHeader(text(StringKeys.settingsFaceRecognitionTitle))
    RefreshableBox(onRefresh = model::load, modifier = Modifier.weight(1f)) {
      ScrollingForm { FaceRecognitionBody(model) }
    }
  }
  FaceRecognitionConfirmation(model)
}

@Composable
fun FaceRecognitionBody(model: FaceRecognitionModel) {
  val state by model.state.collectAsStateWithLifecycle()
  InfoNote(text(StringKeys.settingsFaceRecognitionHint), modifier = Modifier.testTag("settings-face-hint"))
  FaceRecognitionFailure(model)
  val lists = state.lists
  // With lists present, both sections show even while a failure banner is also up; with no lists
  // and no failure the loading row shows; with no lists and a failure, only the banner and retry
  // button remain.
  when {
    lists != null -> {
      KnownSection(model, lists.profiles, state.busy)
      RecognizedBySection(model, lists.recognizers, state.busy)
    }
    state.loadFailure == null ->
        LoadingState(
            text(StringKeys.commonLoading),
            modifier = Modifier.heightIn(min = Metrics.actionRowHeight).testTag("settings-face-loading"),
        )
  }
}

@Composable
private fun FaceRecognitionFailure(model: FaceRecognitionModel) {
  val state by model.state.collectAsStateWithLifecycle()
  val scope = rememberCoroutineScope()
  if (state.loadFailure != null) {
    Banner(
        text(StringKeys.settingsFaceRecognitionLoadFailed),
        testId = "settings-face-error",
        tone = BannerTone.Error,
    )
    LifeOSButton(
        text(StringKeys.commonRetry),
        onClick = { scope.launch { model.load() } },
        kind = ButtonKind.Text,
        size = ButtonSize.Compact,
        testId = "settings-face-retry",
        busy = state.loading,
    )
  }
}
