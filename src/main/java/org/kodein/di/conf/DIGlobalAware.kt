package org.kodein.di.conf

import org.kodein.di.DI
import org.kodein.di.DIAware

/**
 * DI Aware object which uses the global configurable DI instance.
 */
public interface DIGlobalAware : DIAware {
    /**
     * Every implementer shares the one global container, and none holds its own.
     */
    override val di: DI get() = DI.global
}
