package fr.mellaren.mobility.myclsdroiddata.viewmodel.constant;

/**
 * Kind of drawing; MeasureTool is listed with the shapes but carries no description.
 */
public enum ShapeTypeEnum {
    /**
     * Défini que le dessin sera une zone fermée par des lignes droites
     */
    Polygon,
    /**
     * Défini que le dessin sera une ligne tracée par des lignes droites
     */
    Line,
    /**
     * Défini que le dessin sera une zone fermée par des arcs de cercles
     */
    Circle,
    /**
     * Défini que le dessin sera une ligne rectangulaire
     */
    Rectangle,

    MeasureTool,
}
