package org.kodein.di.conf

/** This has been removed from Kodein-DI 7.0.
 * As soon as you are using _Kodein-DI 7.x_, the old API named _Kodein_ API is broken.
 * we highly recommend that you take some time to move from it to the new API with _DI_ named objects. */
@Deprecated(
    level = DeprecationLevel.ERROR,
    message = "!!! THIS HAS BEEN REMOVED FROM 7.0 !!! As soon as you are using _Kodein-DI 7.x_, the old API named _Kodein_ API is broken. we highly recommend that you take some time to move from it to the new API with _DI_ named objects.",
    replaceWith = ReplaceWith("ConfigurableDI"))
/**
 * ERROR level makes any use of this alias fail to compile, and the IDE offers ConfigurableDI as
 * the replacement.
 */
public typealias ConfigurableKodein = ConfigurableDI
