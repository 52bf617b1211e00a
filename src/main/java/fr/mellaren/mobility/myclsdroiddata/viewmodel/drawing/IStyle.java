package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

/**
 * Style d'un tracé
 */
public interface IStyle {
}
