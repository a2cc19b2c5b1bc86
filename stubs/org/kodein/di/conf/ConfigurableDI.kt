// Stand-in for Kodein's ConfigurableDI (org.kodein.di.conf, in no served jar): the DI container that the app's
// `DI.global` hands out; the app binds nothing in it, so it is an empty DI.
package org.kodein.di.conf

import org.kodein.di.DI

class ConfigurableDI : DI by DI(init = {})
