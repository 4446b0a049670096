package top.alteria.composeentity.references.base

import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.SuperTopRepository
import top.alteria.composeentity.daemons.SuperTopViewModel
import top.alteria.composeentity.daemons.localization.LocalizationManager

/**
 * Abstract base class for ViewModels that manage reference data.
 * This class extends `SuperTopViewModel` and is responsible for handling
 * business logic and communication between the UI and the data layer (`SuperTopRepository`).
 *
 * Generics:
 * T - The type of the entity (extends BaseEntity).
 * T_EXT - The type of the associated extension entity (extends BaseEntityExt<T>).
 * DAO - The type of the Data Access Object (extends CeSuperTopDAO).
 * R - The type of the repository (extends SuperTopRepository).
 *
 * @property repository The repository used to perform data operations.
 */


abstract class TopReferenceViewModel<
        T : BaseEntity,
        T_EXT : BaseEntityExt<T>,
        DAO : CeSuperTopDAO<T, T_EXT>,
        R : SuperTopRepository<T, T_EXT, DAO>
        >
    (
    override var repository: R,
) : SuperTopViewModel<T, T_EXT, DAO, R> (repository) {
    /**
     * Writes the id and name descriptors into the shared field map, replacing any existing entries
     * under those keys. Only the id entry sets renderInList. Only the name label goes through
     * LocalizationManager; the id label stays "ID".
     */
    override fun showStandartFields () {
        fieldDescriptions["id"] =
            CommonDescribeField(
                fieldName = "id",
                fieldType = FieldType.NUMBER,
                label = "ID",
                placeholder = "ID",
                renderInList = true
            )

        fieldDescriptions["name"] =
            CommonDescribeField(
                fieldName = "name",
                fieldType = FieldType.TEXT,
                label = LocalizationManager.getTranslation("name"),
                placeholder = "Name of the element",
                renderInView = true,
            )

    }
    /**
     * Also removes "code", which showStandartFields never adds, so this clears more keys than the
     * show method sets.
     */
    override  fun hideStandartFields () {
        fieldDescriptions.remove("id")
        fieldDescriptions.remove("code")
        fieldDescriptions.remove("name")
    }



}
