package fr.mellaren.commons.util.text.event;

import java.util.EventObject;

/**
 * Event de format
 */
public class FormatEvent extends EventObject
{
	// serialVersionUID
	private static final long serialVersionUID = 4537261937077927771L;

	// ----------------
	// Constructeur(s)
	// ----------------
	/**
	 * Fabrique un FormatEvent.
	 * @param source Objet à l'origine de l'event. <BR> (Pas null)
	 */
	public FormatEvent(Object source)
	{
		// EventObject throws IllegalArgumentException on a null source.
		super(source);
	}

}
