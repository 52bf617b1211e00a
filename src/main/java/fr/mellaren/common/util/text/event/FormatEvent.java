/*
 * Event that carries only its source object, passed to FormatListener.formatChanged callbacks.
 */
package fr.mellaren.common.util.text.event;

import java.util.EventObject;

/**
 * Simple FormatEvent object.
 */
public class FormatEvent extends EventObject
{
   private static final long serialVersionUID = 4537261937077927771L;

   public FormatEvent(Object source)
   {
      super(source);
   }
}
