/*
 * Deletes one row through the view model's repository and stores the returned count in
 * _stateLastActionCount.
 */
package top.alteria.composeentity.daemons

internal suspend fun deleteAndStore(vm: CommonRegisterViewModel<*,*,*,*>, registratorID: Long, stringID: Long, registratorType: Int){
    vm._stateLastActionCount.value = vm.repository.deleteByParentTableRowId(registratorID, stringID, registratorType)
}
