package top.alteria.composeentity.documents.base

class Moves {

    /**
     * Starts empty and the list is read-only, so replace it to change registers.
     */
    var registers: List<RegMoveElement> = emptyList()

}//end of class
