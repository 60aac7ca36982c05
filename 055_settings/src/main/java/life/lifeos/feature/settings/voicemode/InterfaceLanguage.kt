/*
 * Holds a language code string together with a logger, adding no behavior.
 */
package life.lifeos.feature.settings.voicemode

import life.lifeos.core.observability.Logger

class InterfaceLanguage(val code: String, val logger: Logger)
