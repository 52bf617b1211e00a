/*
 * Lists three temporal display modes that carry no data beyond their names.
 */
package fr.mellaren.mobility.myclsdroiddata.model.constant;

public enum TemporalDisplayEnum {
	LastPositions, Duration, Periode;
}
