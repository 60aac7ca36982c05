package life.lifeos.core.featurekit

/** Side-menu section. */
public enum class MenuGroup { Primary, Tools, Settings }
