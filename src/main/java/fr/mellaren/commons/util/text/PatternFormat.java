package fr.mellaren.commons.util.text;

/**
 * Interface d'un Format qui possede un Pattern. Le pattern ne donne pas lieu a un formattage. C'est par contre obligatoire sous point de vu
 * "symbolique".
 */
public interface PatternFormat
{
	/**
	 * Pattern
	 * @return pattern
	 */
	public String getPattern();
}
