package top.alteria.composeentity.documents.base

import top.alteria.composeentity.daemons.CommonRegisterViewModel

/**
 * Implemented by the register UI a RegMoveElement names, so that posting a document reaches the
 * register's view model.
 */
interface RegisterViewModelOwner {
    val registerViewModel: CommonRegisterViewModel<*, *, *, *>
}
