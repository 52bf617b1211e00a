/*
 * Renders a path with a default style that callers may read or replace.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

public interface IPathRenderer {
    IStyle getDefaultStyle();
    void setDefaultStyle(IStyle value);
    void render(IPathVM path);
}
