/*
 * Two panel sides; DisplayMobilesFragment sends its open requests to Right.
 */
package fr.mellaren.mobility.myclsdroiddata.view.constant;

public enum PanelTypeEnum {
    Left,Right
}
