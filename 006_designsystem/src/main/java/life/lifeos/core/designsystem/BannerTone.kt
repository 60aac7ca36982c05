package life.lifeos.core.designsystem

/**
 * The tone of a banner. Each tone maps to one pair of palette colors:
 *
 *  - [Neutral] — `surface` ground, `inkMuted` ink.
 *  - [Info] — `infoSoft` ground, `info` ink.
 *  - [Error] — `dangerSoft` ground, `danger` ink.
 *  - [Warning] — `warningSoft` ground, `warning` ink.
 *  - [Success] — `successSoft` ground, `success` ink.
 */
enum class BannerTone {
  /**
   * A new tone needs a branch in BannerLook.of, whose when has no else.
   */
  Neutral,
  Info,
  Error,
  Warning,
  Success,
}
