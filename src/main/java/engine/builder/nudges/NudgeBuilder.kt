package engine.builder.nudges

import inapp.model.ViewBuildContext

/**
 * Base of the native nudge builders.
 */
internal abstract class NudgeBuilder(val widgetBuilderMeta: ViewBuildContext)
