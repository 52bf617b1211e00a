/*
 * Base for the states used while a shape is first drawn. Every such state reports the Create
 * drawing state and leaves touch handling to its subclasses.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states;

import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.DrawingStateEnum;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathEditVM;

public abstract class AbsOpenState extends AbsPathState
{
    public AbsOpenState(PathEditVM path)
    {
        super(path);
    }

    @Override
    public DrawingStateEnum getState() {
        return DrawingStateEnum.Create;
    }
}
