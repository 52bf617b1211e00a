package fr.mellaren.mobility.myclsdroiddata.viewmodel.constant;

/**
 * Représente l'état d'une couche de tracés
 */
public enum DrawingStateEnum {
    /**
     * La couche est en mode d'édition
     */
    Edit,
    /**
     * La couche est fermée
     */
    Closed,
    /**
     * La couche a commencé à être créé
     */
    Create,
}
