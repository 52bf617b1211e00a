/*
 * Turns a stored Icon into some type T, guided by two flags.
 */
package fr.mellaren.mobility.myclsdroiddata.model.pictos;

public interface IIconConverter<T> {
    T convert(Icon icon,boolean pDistanceSpecial,boolean pPrecisionEqual);
}
