/*
 * Abstract DocUI subclass that adds no members of its own.
 */
package top.alteria.composeentity.documents.base

abstract class DocumentUI: DocUI() {

}
