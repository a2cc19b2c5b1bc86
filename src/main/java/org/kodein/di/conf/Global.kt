package org.kodein.di.conf

import org.kodein.di.DI

/**
 * This is created once, when the file is loaded. Keeping it private leaves the global getter as
 * the only way in, so there is exactly one instance.
 */
private val oneTrueDI = ConfigurableDI()

/** Configurable global DI. */
public val DI.Companion.global: ConfigurableDI get() = oneTrueDI

/** This has been removed from Kodein-DI 7.0.
 * As soon as you are using _Kodein-DI 7.x_, the old API named _Kodein_ API is broken.
 * we highly recommend that you take some time to move from it to the new API with _DI_ named objects. */
@Deprecated(
    level = DeprecationLevel.ERROR,
    message = "!!! THIS HAS BEEN REMOVED FROM 7.0 !!! As soon as you are using _Kodein-DI 7.x_, the old API named _Kodein_ API is broken. we highly recommend that you take some time to move from it to the new API with _DI_ named objects.",
    replaceWith = ReplaceWith("DIGlobalAware"))
/**
 * This is also an ERROR-level deprecation, so code still using the old name will not compile.
 */
public typealias KodeinGlobalAware = org.kodein.di.conf.DIGlobalAware
