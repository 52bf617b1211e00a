/*
 * Listener contract with one callback that receives a FormatEvent naming its source.
 */
package fr.mellaren.common.util.text.event;

import java.util.EventListener;

public interface FormatListener extends EventListener
{
   public void formatChanged(FormatEvent event);
}
