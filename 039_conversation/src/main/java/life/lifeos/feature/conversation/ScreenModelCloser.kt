/*
 * Exposes ScreenModel.close as a plain function value that callers can pass around.
 */
package life.lifeos.feature.conversation

import life.lifeos.feature.conversation.model.ScreenModel

internal val closeScreenModel: (ScreenModel) -> Unit = ScreenModel::close
