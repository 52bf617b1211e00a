package fr.mellaren.commons.util.text.event;

import java.util.EventListener;

/**
 * Listener d'un format
 */
public interface FormatListener extends EventListener
{
	/**
	 * Le format a ete modifie
	 * @param event
	 */
	public void formatChanged(FormatEvent event);
}
