package fr.mellaren.commons.util.text;

import fr.mellaren.commons.util.StringUtilities;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Format qui ressort une information stockée dans le pattern.
 * Ce format n'a aucune logique d'où son nom.
 * On peut l'utiliser pour mettre des repères (balises) par rapport a d'autre format.
 * Pour exemple, on peut balise le caractère « ° » :<br>
 * pattern = « DD°MM.M&#39;SS&#34; » (complete)<br> et on isole le DD et MM.M avec les format correspondant et la chaine &#39;&#34; traiter par StaticTextFormat.
 */
public class StaticTextFormat extends Format implements PatternFormat
{
	private static final long serialVersionUID = -1869194540172675981L;

	//Pattern
	private String pattern = "";
	
	// constructeur 
	
	/**
	 * Constructeur par defaut
	 */
	public StaticTextFormat()
	{
		super();
	}

	
	/**
	 * Constructeur 
	 * @param pattern contient le texte a restituer tel quel
	 */
	public StaticTextFormat(String pattern)
	{
		super();
		// A null pattern is kept, and both format and parse treat it like an empty one.
		this.pattern = pattern;
	}


	/* (non-Javadoc)
	 * @see fr.mellaren.commons.util.text.PatternFormat#getPattern()
	 */
	@Override
	public String getPattern()
	{
		return pattern;
	}
	
	
	/* Format object. Restitue le pattern telque
	 * 
	 * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
	{
		// Verification 
		if (! StringUtilities.isNullOrEmpty(pattern))
		{
			// Concatene le pattern. 
			toAppendTo.append(pattern);
			// position de fin. 
			pos.setEndIndex(pos.getBeginIndex() + pattern.length());
		}
		// resultat
		return toAppendTo;
	}


	/* parseObject
	 * 
	 * @see java.text.Format#parseObject(java.lang.String, java.text.ParsePosition)
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos)
	{
		// recuperer l'objet
		String s;
		// Verification du pattern
		if (StringUtilities.isNullOrEmpty(pattern))
		{
			// The index is left unmoved, so Format.parseObject(String) throws ParseException for
			// an empty pattern.
			s = "";
		}
		else if (!source.startsWith(pattern, pos.getIndex()))
		{
			// The source differs from the pattern there: the index stays and the error is marked.
			pos.setErrorIndex(pos.getIndex());
			s = null;
		}
		else
		{
			// The index advances by the pattern length, the source matching the pattern there.
			s = pattern;
			// Avance la position de la longueur du pattern
			pos.setIndex(pos.getIndex() + pattern.length());
		}
		// object
		return s;
	}

}
