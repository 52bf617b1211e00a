/*
 * Serializable holder of a view model's state as an untyped value.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import java.io.Serializable;

public interface IViewModelMemento extends Serializable
{
    Object getState();
    void setState(Object value);
}
