/*
 * Open wrapper implementing BaseEntityExt that holds a mutable link to its register entity.
 */
package top.alteria.composeentity.accumulationregisters.base

import top.alteria.composeentity.daemons.BaseEntityExt

open class CommonAccumuRegisterEntityExt<T: CommonAccumRegisterEntity>(
    override var link: T
): BaseEntityExt<T>
