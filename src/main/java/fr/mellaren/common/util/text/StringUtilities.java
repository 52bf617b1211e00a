package fr.mellaren.common.util.text;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utilitaires pour les chaines de caractères. <BR>
 * La classe StringUtilities contient de nombreuses méthodes utiles lorsqu'on
 * manipule des chaînes de caractères.<BR>
 * Les chaînes de caractères sont souvent stockées sous la forme de la classe
 * <code>String</code> mais certaines méthodes
 * supportent la classe <code>StringBuilder</code> soit pour la source soit
 * pour le résultat. Dans ce cas les méthodes
 * les plus utilisées ont été surchargées par l'usage de la classe
 * <code>StringBuilder</code> pour éviter le recours à plusieurs instances de
 * variables (variables intermediaires).
 * Les méthodes les plus génériques sont sans doute :
 * <ul>
 * <li>replace()</li>
 * <li>count()</li>
 * <li>indexOf()</li>
 * <li>toString()</li>
 * <li>toXXX()</li>
 * </ul>
 * La méthode indexOf() (surchargée) offre la localisation d'une sous-chaîne à
 * partir d'une position donnée.
 * <p>
 * Retrouvez ci-dessous le détail (incomplet !!!) des méthodes offertes par cette classe.
 * <ul>
 * <li>Méthodes de conversion de Collection générique en String et vice-versa</li>
 * <li>Méthodes de remplacement, suppression et d'ajout de caractères</li>
 * <li>Méthodes d'extraction de sous-chaînes</li>
 * <li>Méthodes de comptage de sous-chaînes</li>
 * <li>Méthodes utilitaires pour la classe <code>StringBuilder</code></li>
 * <li>Utilitaire pour conversion Hexa String <--> Byte[]</li>
 * <li>Méthodes d'extraction des espaces à gauche, à droite et aux 2 bouts</li>
 * </ul>
 * <p>
 */
public final class StringUtilities {

	private static final String DOUBLE_QUOTE = "''";
	/**
	 * Don't change this constant.
	 */
	private static final String PATTERN_EMAIL_ADRESS = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*$";
	private static final char QUOTE = (new String("'")).charAt(0);

	/** Format de la date affichée. */
	private static final SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/** Format de la date utilisable dans un nom de fichier. */
	private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

	/**
	 * Fin de ligne.
	 */
	public final static String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Transforme les quote (') dans une chaine en double quote ('') pour les
	 * requetes SQL
	 * 
	 * @param str
	 *            chaîne à traiter
	 * @return chaîne identique sauf les quotes doublées
	 */
	public static final String doubleQuote(String str) {
		// Example: "l'eau" becomes "l''eau".
		return replaceChar(str, QUOTE, DOUBLE_QUOTE);
	}

	/**
	 * On remplace les caractéres spécifiés par une chaîne donnée.<BR>
	 * 
	 * @param str
	 *            chaîne à traiter
	 * @param srcChar
	 *            caractères source
	 * @param dstStr
	 *            chaîne de remplacement
	 * @return la chaîne traitée
	 */
	public static final String replaceChar(String str, char srcChar, String dstStr) {
		// A null replacement removes every srcChar.
		if (dstStr == null) {
			dstStr = "";
		}

		int length = str.length();
		int dstLen = 0;
		char[] chars = str.toCharArray();
		char[] dstArray = dstStr.toCharArray();
		int dstStrLen = dstArray.length;

		// Counting first sizes the output exactly, since each match adds dstStr.length() - 1
		// chars. Example: "it's" with "''" gives 4 - 1 + 1 * 2 = 5.
		int chCount = 0;
		for (int i = length - 1; i >= 0; i--) {
			if (chars[i] == srcChar) {
				chCount++;
			}
		}

		if (chCount > 0) {
			dstLen = length - chCount + chCount * dstStr.length();

			char[] dstary = new char[dstLen];
			int j = 0;
			for (int i = 0; i < length; i++) {
				char s = chars[i];
				if (s == srcChar) {
					System.arraycopy(dstArray, 0, dstary, j, dstStrLen);
					j += dstStrLen;
				} else {
					dstary[j] = s;
					j++;
				}
			}

			str = new String(dstary);
		}

		// With no match, the same instance is returned.
		return str;
	}

	/**
	 * Remplace le caractère \n des messages multilignes par un nombre donné
	 * d'espaces pour positionner le message
	 * lors de l'affichage
	 * 
	 * @param str
	 *            chaîne à traiter
	 * @param nbSpaces
	 *            nombre d'espaces
	 * @return la chaîne remplacée
	 */
	public static final String tab(String str, int nbSpaces) {
		if (str.length() == 0) {
			return str;
		}
		StringBuilder str1 = new StringBuilder(nbSpaces + 2);
		int i = 0;
		while (i < nbSpaces) {
			str1.append(' ');
			i++;
		}
		// With nbSpaces 0, the indent is a single tab instead.
		if (nbSpaces == 0) {
			str1.append('\t');
		}
		// The first line has no '\n' before it, so the indent is prefixed here. Every '\n' then
		// becomes '\n' plus the same indent. Example: tab("a\nb", 2) gives "  a\n  b". A trailing
		// '\n' yields an indented empty last line.
		str = str1.toString() + str;
		str1.insert(0, '\n');
		return replaceChar(str, '\n', str1.toString());
	}

	/**
	 * On remplace les caractères spécifiés par une chaîne donnée.
	 * 
	 * @param s
	 *            StringBuilder à traiter
	 * @param c
	 *            caractère source
	 * @param replace
	 *            chaîne de remplacement
	 * @return le StringBuilder remplacé
	 */
	public static final StringBuilder replaceChar(StringBuilder s, char c, String replace) {
		if (s.length() == 0) {
			return s;
		}
		// A one-char replacement is set in place. An empty replacement falls to the other branch
		// and deletes every c.
		if (replace.length() == 1) {
			char r = replace.charAt(0);

			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == c) {
					s.setCharAt(i, r);
				}
			}
		} else {
			// Goes backwards, so text inserted at i never shifts an index not yet visited. The
			// inserted text is also never rescanned when it contains c, as when a backslash
			// becomes two.
			for (int i = s.length() - 1; i >= 0; i--) {
				if (s.charAt(i) == c) {
					s.replace(i, i + 1, replace);
				}
			}
		}
		return s;
	}

	/**
	 * Met le premier caractère en majuscule.
	 * 
	 * @param str
	 *            une chaîne de caractères
	 * @return la chaîne modifiée
	 */
	public static String capitalize(String str) {
		if (str.length() != 0) {
			char chars[] = str.toCharArray();
			chars[0] = Character.toUpperCase(chars[0]);
			str = new String(chars);
		}
		return str;
	}

	/**
	 * Combine les methodes capitalize et split pour creer une chaine dont les
	 * champs (definis par un separateur) commencent tous par une majuscule.
	 * 
	 * @param str
	 *            chaine a traiter
	 * @param separator
	 *            regexp qui est le separateur utilise pour split la chaine
	 *            initiale
	 * @return une chaine
	 */
	public static String capitalizeFields(String str, String separator) {
		// The separator is also the joining text, so it should be a pattern that matches itself
		// literally, such as "-" or " ". Example: "jean-pierre" gives "Jean-Pierre".
		return capitalizeFields(str, separator, separator);
	}

	/**
	 * @param str
	 *            chaine a traiter
	 * @param separator
	 *            regexp qui est le separateur utilise pour split la chaine
	 *            initiale
	 * @param connector
	 *            string correspond au lien entre les sous-chaines split.
	 *            connector peut etre egal a separator.
	 * @return une chaine
	 */
	public static String capitalizeFields(String str, String separator, String connector) {
		if (str == null || str.length() == 0) {
			return str;
		}
		// split drops trailing empty fields: "a-b-" gives "A-B".
		String[] fields = str.split(separator);
		for (int i = 0; i < fields.length; i++) {
			fields[i] = capitalize(fields[i]);
		}
		str = unsplit(fields, connector);
		return str;
	}

	/**
	 * Remplace tous les caractères spéciaux de la chaîne par les codes
	 * associés.
	 * 
	 * @param s
	 *            chaîne à traiter
	 * @return la chaîne remplacée
	 */
	public static final String replaceSpecialChar(String s) {

		int strLen = s.length();
		int specialCharCount = 0;
		// On compte les caractères spéciaux
		for (int i = 0; i < strLen; i++) {
			if (isSpecial(s.charAt(i))) {
				specialCharCount++;
			}
		}

		// With no special char, the same instance is returned.
		if (specialCharCount <= 0) {
			return s;
		}

		// Every special char is below 256, so "&#", at most 3 digits and ";" is 6 chars each.
		StringBuilder s1 = new StringBuilder(strLen - specialCharCount + specialCharCount * 6);
		for (int i = 0; i < strLen; i++) {
			char c = s.charAt(i);
			if (isSpecial(c)) {
				// Example: 'é' (233) is written as "&#233;".
				s1.append('&');
				s1.append('#');
				s1.append((int) c);
				s1.append(';');
			} else {
				s1.append(c);
			}
		}
		return s1.toString();
	}

	/**
	 * Un caractère est spécial s'il est supérieur à 160dec et inférieur à
	 * 256dec, ou s'il fait partie des caractères
	 * Windows spécifiques : 131, 136, 138, 140, 142, 152, 154, 156, 158 et
	 * 159
	 * 
	 * @param c
	 *            caractère à vérifier
	 * @return <TRUE> si le caractère est spécial
	 */
	public static final boolean isSpecial(char c) {
		// 161 to 255 inclusive, so 160 itself is not special. The single codes listed all lie
		// between 128 and 159.
		return (((c > 160) && (c < 256)) || (c == 131) || (c == 136) || (c == 138) || (c == 140)
				|| (c == 142) || (c == 152) || (c == 154) || (c == 156) || (c == 158) || (c == 159));
	}

	/**
	 * Remplace des caractères par d'autres.
	 * 
	 * @param s
	 *            StringBuilder à modifier
	 * @param c
	 *            caractère source
	 * @param replace
	 *            caractère de destination
	 */
	public static final void replaceChar(StringBuilder s, char c, char replace) {

		// The length is read once. If the builder gets shorter during the loop, the catch ends the
		// loop instead of throwing.
		for (int i = 0, l = s.length(); i < l; i++) {
			try {
				if (c == s.charAt(i)) {
					s.setCharAt(i, replace);
				}
			} catch (StringIndexOutOfBoundsException e) {
				break;
			}
		}
	}

	/**
	 * Remplace les accents d'une chaîne, par des lettres non accentuées.
	 * 
	 * @param s
	 *            la chaîne à traiter
	 * @return la chaîne chaîne remplacée
	 */
	public static final String replaceAccent(String s) {

		StringBuilder result = new StringBuilder(s);
		// Only the lowercase letters listed here are mapped. Uppercase accented letters and any
		// other accented letter are kept as they are.
		replaceChar(result, 'à', 'a');
		replaceChar(result, 'â', 'a');
		replaceChar(result, 'ä', 'a');
		replaceChar(result, 'é', 'e');
		replaceChar(result, 'è', 'e');
		replaceChar(result, 'ê', 'e');
		replaceChar(result, 'ë', 'e');
		replaceChar(result, 'î', 'i');
		replaceChar(result, 'ï', 'i');
		replaceChar(result, 'ô', 'o');
		replaceChar(result, 'ö', 'o');
		replaceChar(result, 'ù', 'u');
		replaceChar(result, 'ÿ', 'y');
		replaceChar(result, 'ç', 'c');

		return result.toString();
	}

	/**
	 * Supprime les caractères d'une chaîne donnée.
	 * 
	 * @param str
	 *            la chaîne à traiter
	 * @param chr
	 *            le caractère à supprimer
	 * @return la chaîne traitée
	 */
	public static final String remove(String str, char chr) {
		int length = str.length();
		char val[] = str.toCharArray();

		int end;

		// Walks from the end. Each run of chr is found, then the kept text after it slides left
		// over the run. length drops by one per removed char, so length - end - 1 is the count of
		// kept chars after the run. Example: "a,,b" without ',' moves "b" from index 3 to 1,
		// giving "ab".
		for (int len = length - 1; len >= 0; len = end - 1) {

			// Recherche des occurrences consécutives de chr
			for (end = len; end >= 0 && val[end] == chr; end--) {
				length--;
			}

			// Décalage de la suite de la chaîne sur les occurrences supprimées.
			if (len != end) {
				System.arraycopy(val, len + 1, val, end + 1, length - end - 1);
			}
		}
		return new String(val, 0, length);
	}

	/**
	 * Remplace une ou plusieurs occurences d'une séquence de caractères.
	 * 
	 * @param str
	 *            la chaîne à traiter
	 * @param pattern
	 *            la chaîne à remplacer
	 * @param replace
	 *            la chaîne à utiliser pour le remplacement
	 * @return la chaîne résultat
	 */
	public static final String replace(String str, String pattern, String replace) {
		// An empty pattern would match at the same index forever, so str is returned untouched.
		if (pattern == null || pattern.length() == 0) {
			return str;
		}
		int s = 0;
		int e = 0;
		StringBuilder result = new StringBuilder(str.length());
		int patternLength = pattern.length();

		while ((e = str.indexOf(pattern, s)) != -1) {
			result.append(str.substring(s, e));
			result.append(replace);
			// Matches never overlap, because the search resumes after the whole pattern. "aaa"
			// with "aa" is replaced once, leaving the last "a".
			s = e + patternLength;
		}
		if (s < str.length()) {
			result.append(str.substring(s));
		}
		str = result.toString();

		return str;
	}

	/**
	 * Constitue une chaîne contenant la date et l'heure système, avec un format
	 * imposé.
	 * 
	 * @return la chaîne correspondant à la date système
	 */
	public static final String getDateToString() {
		// 19 is the exact length of a yyyy/MM/dd HH:mm:ss result.
		StringBuffer buffer = new StringBuffer(19);
		synchronized (outDateFormat) {
			outDateFormat.format(new Date(), buffer, new FieldPosition(0));
		}
		return buffer.toString();
	}

	/**
	 * Constitue une chaîne contenant la date et l'heure système, avec un format
	 * imposé ne contenant pas de caractères interdits dans un nom de fichier.
	 * 
	 * @return la chaîne correspondant à la date système
	 */
	public static final String getDateForFileName() {
		// yyyy_MM_dd_HH_mm_ss is also 19 chars.
		StringBuffer buffer = new StringBuffer(19);
		synchronized (fileDateFormat) {
			fileDateFormat.format(new Date(), buffer, new FieldPosition(0));
		}
		return buffer.toString();
	}

	/**
	 * Convertit un nombre de millisecondes en une durée sous forme de chaîne de
	 * caractères Durée = h + m + s + ms.
	 * 
	 * @param nbMs
	 *            le nombre de millisecondes
	 * @return la durée au format String
	 */
	@Deprecated
	public static final String toStringDate(long nbMs) {
		// Example: 3723004 gives "01 h 02 m 03 s 004 ms". Hours are not wrapped at 24.
		long ms = nbMs % 1000;
		nbMs /= 1000;
		long s = nbMs % 60;
		nbMs /= 60;
		long m = nbMs % 60;
		nbMs /= 60;
		long h = nbMs;

		StringBuilder buffer = new StringBuilder(23);
		if (h < 10) {
			buffer.append('0');
		}
		buffer.append(h);
		buffer.append(" h ");
		if (m < 10) {
			buffer.append('0');
		}
		buffer.append(m);
		buffer.append(" m ");
		if (s < 10) {
			buffer.append('0');
		}
		buffer.append(s);
		buffer.append(" s ");
		if (ms < 100) {
			buffer.append('0');
			if (ms < 10) {
				buffer.append('0');
			}
		}
		buffer.append(ms);
		buffer.append(" ms");

		return buffer.toString();
	}

	/**
	 * Convertit un nombre de ms (entre 0 et l'instant present) en une durée
	 * sous forme de chaîne de caractères Durée = h + m + s + ms.
	 * 
	 * @param startTime
	 *            le temps de départ en ms
	 * @return la durée au format String
	 */
	public static final String durationToString(long startTime) {
		return durationToString(startTime, System.currentTimeMillis());
	}

	/**
	 * Convertit un nombre de ms (entre un temps de départ et un temps de fin)
	 * en une durée sous forme de chaîne de caractères Durée = h + m + s + ms.
	 * 
	 * @param startTime
	 *            le temps de départ en ms
	 * @param endTime
	 *            le temps de fin en ms
	 * @return la durée au format String
	 */
	public static final String durationToString(long startTime, long endTime) {
		long nbMs = endTime - startTime;
		long ms = nbMs % 1000;
		nbMs /= 1000;
		long s = nbMs % 60;
		nbMs /= 60;
		long m = nbMs % 60;
		nbMs /= 60;
		long h = nbMs;

		StringBuilder buffer = new StringBuilder(23);
		// Zero hours, minutes or seconds are left out, but milliseconds always appear: 3600005
		// gives "01 h 005 ms".
		if (h != 0) {
			if (h < 10) {
				buffer.append('0');
			}
			buffer.append(h);
			buffer.append(" h ");
		}
		if (m != 0) {
			if (m < 10) {
				buffer.append('0');
			}
			buffer.append(m);
			buffer.append(" m ");
		}
		if (s != 0) {
			if (s < 10) {
				buffer.append('0');
			}
			buffer.append(s);
			buffer.append(" s ");
		}
		// Milliseconds are padded to three digits.
		if (ms < 100) {
			buffer.append('0');
			if (ms < 10) {
				buffer.append('0');
			}
		}
		buffer.append(ms);
		buffer.append(" ms");

		return buffer.toString();
	}

	/**
	 * Comptage de caractères dans une chaîne.
	 * 
	 * @param str
	 *            la chaîne à traiter
	 * @param chr
	 *            le caractère à compter
	 * @return le nombre de caractères
	 */
	public static final int count(String str, char chr) {
		int length = 0;
		if ((str == null) || (str.length() == 0)) {
			length = 0;
		} else {
			int f = -1;
			int a = -1;
			do {
				// Each search starts one past the previous hit, so every occurrence is counted
				// once. Null or empty gives 0.
				a = str.indexOf(chr, a + 1);
				// Trouvé ?
				if (a != -1) {
					f = 1;
					length++;
				} else {
					f = -1;
				}
			} while (f != -1);
		}
		return length;
	}

	/**
	 * Retourne l'indice du i-ième caractère chr dans la chaîne str.
	 * 
	 * @param str
	 *            la chaîne à traiter
	 * @param chr
	 *            le caractère
	 * @param occurence
	 *            la ieme occurence
	 * @return indice si la ieme occurence est trouvée, -1 sinon.
	 */
	public static final int indexOf(String str, char chr, int occurence) {
		// On parcours la chaîne jusqu'à atteindre le i-ième jeton.
		int lastOccurence = 0;
		// occurence counts from 1, and 0 or less returns -1. Each search restarts one past the
		// previous hit. Example: indexOf("a,b,c", ',', 2) returns 3.
		for (int i = 0; i < occurence; i++) {
			lastOccurence = str.indexOf(chr, lastOccurence);
			if (lastOccurence < 0) {
				return -1;
			}
			lastOccurence++;
		}
		return lastOccurence - 1;
	}

	/**
	 * Constitue une chaîne contenant un nombre donné de caractères.
	 * 
	 * @param c
	 *            le caractère
	 * @param nb
	 *            le nombre d'occurences
	 * @return la chaîne contenant le caractère un certain nombre de fois
	 */
	public static final String repeatChar(char c, int nb) {
		StringBuilder s = new StringBuilder(nb);
		for (int i = 0; i < nb; i++) {
			s.append(c);
		}

		return s.toString();

	}

	/**
	 * Retourne la chaîne indiquée précédée du caractère chr (par défaut: espace, ' ').
	 * Si la chaîne indiquée excède la longueur déjà, on la tronque.
	 * 
	 * @param source
	 *            la chaîne à traiter
	 * @param maxWidth
	 *            la longueur de destination (en nombre de caractères)
	 * @param chr
	 *            Optionnel, le caractère à utiliser pour le début (espace par défaut).
	 * @return la chaîne obtenue.
	 */
	public static final String prependChar(String source, int maxWidth, char chr) {
		if (source == null) {
			source = "";
		}
		int l = source.length();
		if (l == maxWidth) {
			return source;
		}
		if (l < maxWidth) {
			char nc[] = new char[maxWidth];
			// Example: ("42", 5, '0') gives "00042". A null source gives maxWidth copies of chr.
			int offset = maxWidth - l;
			for (int i = 0; i < offset; i++) {
				nc[i] = chr;
			}
			source.getChars(0, l, nc, offset);
			return new String(nc);
		}
		// A longer source is cut on the right, keeping its first maxWidth chars: ("123456", 4)
		// gives "1234".
		return source.substring(0, maxWidth);
	}

	/**
	 * Retourne la chaîne indiquée précédée d'espaces.
	 * Si la chaîne indiquée excède la longueur déjà, on la tronque.
	 * 
	 * @param source
	 *            la chaîne à traiter
	 * @param maxWidth
	 *            la longueur de destination (en nombre de caractères)
	 * @return la chaîne obtenue.
	 */
	public static final String prependChar(String source, int maxWidth) {
		return prependChar(source, maxWidth, ' ');
	}

	/**
	 * Ajoute la chaîne indiquée précédée du caractère chr (par défaut: espace, ' ').
	 * Si la chaîne indiquée excède la longueur déjà, on la tronque.
	 * 
	 * @param s
	 *            destination
	 * @param source
	 *            la chaîne à traiter
	 * @param maxWidth
	 *            la longueur de destination (en nombre de caractères)
	 * @param chr
	 *            Optionnel, le caractère à utiliser pour le début (espace par défaut).
	 */
	public static final void prependChar(StringBuilder s, String source, int maxWidth, char chr) {
		if (source == null) {
			source = "";
		}

		int l = source.length();
		int offset = maxWidth - l;
		if (offset == 0) {
			s.append(source);
		} else if (offset > 0) {
			for (int i = 0; i < offset; i++) {
				s.append(chr);
			}
			s.append(source);
		} else { // source.length() > maxWidth
			// Same truncation as the String form: the first maxWidth chars are kept, with no
			// padding.
			s.append(source.substring(0, maxWidth));
		}
	}

	/**
	 * Ajoute la chaîne indiquée précédée d'espaces.
	 * Si la chaîne indiquée excède la longueur déjà, on la tronque.
	 * 
	 * @param s
	 *            destination
	 * @param source
	 *            la chaîne à traiter
	 * @param maxWidth
	 *            la longueur de destination (en nombre de caractères)
	 */
	public static final void prependChar(StringBuilder s, String source, int maxWidth) {
		prependChar(s, source, maxWidth, ' ');
	}

	/**
	 * Retourne la chaîne indiquée suivie du caractère chr (par défaut: espace, ' ').
	 * Si la chaîne indiquée excède la longueur déjà, on la tronque.
	 * 
	 * @param source
	 *            la chaîne à traiter
	 * @param maxWidth
	 *            la longueur de destination (en nombre de caractères)
	 * @param chr
	 *            Optionnel, le caractère à utiliser pour la fin (espace par défaut).
	 * @return la chaîne obtenue.
	 */
	public static final String appendChar(String source, int maxWidth, char chr) {
		if (source == null) {
			source = "";
		}
		int l = source.length();
		if (l == maxWidth) {
			return source;
		}
		if (l < maxWidth) {
			char nc[] = new char[maxWidth];
			source.getChars(0, l, nc, 0);
			int offset = l;
			while (offset < maxWidth) {
				nc[offset] = chr;
				offset++;
			}
			return new String(nc);
		}
		// A longer source keeps its first maxWidth chars. A shorter one is padded on the right.
		return source.substring(0, maxWidth);
	}

	/**
	 * Retourne la chaîne indiquée suivie d'espaces.
	 * Si la chaîne indiquée excède la longueur déjà, on la tronque.
	 * 
	 * @param source
	 *            la chaîne à traiter
	 * @param maxWidth
	 *            la longueur de destination (en nombre de caractères)
	 * @return la chaîne obtenue.
	 */
	public static final String appendChar(String source, int maxWidth) {
		return appendChar(source, maxWidth, ' ');
	}

	/**
	 * Ajoute la chaîne indiquée suivie du caractère chr (par défaut: espace, ' ').
	 * Si la chaîne indiquée excède la longueur déjà, on la tronque.
	 * 
	 * @param s
	 *            destination
	 * @param source
	 *            la chaîne à traiter
	 * @param maxWidth
	 *            la longueur de destination (en nombre de caractères)
	 * @param chr
	 *            Optionnel, le caractère à utiliser pour la fin (espace par défaut).
	 */
	public static final void appendChar(StringBuilder s, String source, int maxWidth, char chr) {
		if (source == null) {
			source = "";
		}

		int offset = maxWidth - source.length();
		if (offset == 0) {
			s.append(source);
		} else if (offset > 0) {
			s.append(source);
			for (int i = 0; i < offset; i++) {
				s.append(chr);
			}
		} else { // source.length() > maxWidth
			s.append(source.substring(0, maxWidth));
		}
	}

	/**
	 * Ajoute la chaîne indiquée suivie d'espaces.
	 * Si la chaîne indiquée excède la longueur déjà, on la tronque.
	 * 
	 * @param s
	 *            destination
	 * @param source
	 *            la chaîne à traiter
	 * @param maxWidth
	 *            la longueur de destination (en nombre de caractères)
	 */
	public static final void appendChar(StringBuilder s, String source, int maxWidth) {
		appendChar(s, source, maxWidth, ' ');
	}

	/**
	 * Comptage de caractères dans un StringBuilder.
	 * 
	 * @param builder
	 *            la chaîne à traiter
	 * @param c
	 *            le caractère à compter
	 * @param startPos
	 *            position de départ de la recherche
	 * @param endPos
	 *            position de fin de la recherche
	 * @return le nombre de caractères
	 */
	public static int count(StringBuilder builder, char c, int startPos, int endPos) {

		int count = 0;
		// Both bounds are inclusive, scanned from endPos down. endPos below startPos counts
		// nothing, which is the case for an empty builder through the two-argument form.
		while (endPos >= startPos) {
			if (builder.charAt(endPos) == c) {
				count++;
			}
			endPos--;
		}

		return count;
	}

	/**
	 * Comptage de caractères dans un StringBuilder.
	 * 
	 * @param builder
	 *            la chaîne à traiter
	 * @param c
	 *            le caractère à compter
	 * @return le nombre de caractères
	 */
	public static int count(StringBuilder builder, char c) {
		return count(builder, c, 0, builder.length() - 1);
	}

	/**
	 * Version StringBuilder de lastIndexOf().
	 * 
	 * @param builder
	 *            la chaîne à traiter
	 * @param c
	 *            le caractère à localiser
	 * @param index
	 *            indice à partir duquel la recherche remonte
	 * @return <UL>
	 *         <LI>l'indice si trouvé</LI> <LI>-1 sinon</LI>
	 *         </UL>
	 */
	public static int lastIndexOf(StringBuilder builder, int c, int index) {
		final int count = builder.length();
		// An index at or past the end is clamped to the last char, which is why the two-argument
		// form can pass length().
		if (index >= count) {
			index = count - 1;
		}
		while (index >= 0) {
			if (builder.charAt(index) == c) {
				return index;
			}
			index--;
		}
		return -1;
	}

	/**
	 * Version StringBuilder de lastIndexOf().
	 * 
	 * @param builder
	 *            la chaîne à traiter
	 * @param c
	 *            le caractère à localiser
	 * @return <UL>
	 *         <LI>l'indice si trouvé</LI> <LI>-1 sinon</LI>
	 *         </UL>
	 */
	public static int lastIndexOf(StringBuilder builder, int c) {
		return lastIndexOf(builder, c, builder.length());
	}

	/**
	 * Localise une chaîne dans le StringBuilder depuis un indice donné.
	 * 
	 * @param builder
	 *            la chaîne d'origine
	 * @param str
	 *            chaine à rechercher
	 * @param fromIndex
	 *            à partir de l'indice
	 * @return l'indice trouvé, -1 sinon
	 */
	public static int indexOf(StringBuilder builder, String str, int fromIndex) {
		char[] source = str.toCharArray();
		int strLen = source.length;
		if (fromIndex <= 0)  {
			fromIndex = 0;
		}
		final int sourceLen = builder.length();
		if (strLen > sourceLen) return -1;
		// An empty str matches at once and returns fromIndex, even when that is past the end of
		// the builder.
		if (strLen == 0) return fromIndex;

		boolean localized = false;
		char c;
		int match = 0;
		// Naive scan with backtracking. On a mismatch, fromIndex -= match and the increment below
		// restart the scan one char past where the partial match began, so overlapping candidates
		// are still tried. Example: "ab" in "aab" fails at index 1, restarts at index 1 and
		// returns 1.
		while (fromIndex < sourceLen && !localized) {
			c = builder.charAt(fromIndex);
			if (c == source[match]) {
				match++;
			} else {
				// reprise de la recherche juste après le début de la correspondance partielle
				fromIndex -= match;
				match = 0;
			}

			if (match == strLen) localized = true;
			fromIndex++;
		}
		return localized ? fromIndex - strLen : -1;
	}

	/**
	 * Supprime tous les espaces en tête d'un StringBuilder.
	 * 
	 * @param s
	 *            le StringBuilder à traiter
	 */
	public static void leftTrim(StringBuilder s) {
		final int count = s.length();
		int i = 0, len = count;
		while (i < len) {
			// Any char <= ' ' is blank here, while rightTrim only drops ' ' itself. So "\t x\t"
			// becomes "x\t" after both.
			if (s.charAt(i) > ' ') {
				break;
			}
			i++;
		}
		if (i > 0) {
			s.delete(0, i);
		}
	}

	/**
	 * Supprime tous les espaces à la fin d'un StringBuilder.
	 * 
	 * @param s
	 *            le StringBuilder à traiter
	 */
	public static void rightTrim(StringBuilder s) {
		int len = s.length();
		if (len == 0) {
			return;
		}
		for (int i = len - 1; i >= 0; i--) {
			if (s.charAt(i) == ' ') {
				len--;
			} else {
				s.setLength(len);
				return;
			}
		}
		s.setLength(len);
	}

	/**
	 * Supprime tous les espaces en tête et en fin d'un StringBuilder. Fonctionne sur le meme principe que la methode trim de String.
	 * 
	 * @param s
	 *            le StringBuilder à traiter
	 */
	public static void trim(StringBuilder s) {
		int start = 0;
		int end = s.length();

		// Like String.trim, every char up to and including ' ' counts as blank, including tabs and
		// newlines.
		while ((start < end) && (s.charAt(start) <= ' ')) {
			start++;
		}
		while ((start < end) && (s.charAt(end - 1) <= ' ')) {
			end--;
		}
		// Cut the tail before deleting the head. Deleting the head first would shift the chars and
		// leave end past the real end. An all-blank builder ends up empty through the delete
		// below.
		if (end > 0) {
			s.setLength(end);
		}
		if (start > 0) {
			s.delete(0, start);
		}
	}

	/**
	 * Renvoie la portion de chaîne comprise entre le premier occurence de debut et la première occurence de fin, à partir de la position indiquée.
	 * Si le token de fin précède le token de début (ou si seul le token de fin est trouvé), on retourne null et l'indice d'erreur est positionné.
	 * 
	 * @param str
	 *            chaîne sur laquelle s'applique la recherche
	 * @param debut
	 *            token de debut
	 * @param fin
	 *            token de fin
	 * @param pointeurRecherche
	 *            position de départ de la recherche. Si une portion est trouvée, elle indiquera le caractère suivant la fin du token de fin
	 *            rencontré ; sinon elle reste inchangée.
	 * @return la portion trouvée ou null
	 */

	public static String getTagContents(String str, String debut, String fin, ParsePosition pointeurRecherche) {
		String resultat = null;
		int startIndex = pointeurRecherche.getIndex();
		int tokenStart = str.indexOf(debut, pointeurRecherche.getIndex());
		// The end token is looked up from one past the start of the start token, not past its
		// whole text. With tokenStart -1 this searches from 0.
		int tokenEnd = str.indexOf(fin, tokenStart + 1);
		pointeurRecherche.setErrorIndex(-1);
		// tokenStart > tokenEnd also covers a start token with no end token (tokenEnd -1). All
		// these cases restore the index, set error index 0 and return null.
		if (((tokenStart == -1) && (tokenEnd >= 0)) || (tokenStart > tokenEnd)) {
			// on n'a pas trouvé le token de début ou la fin est avant le début

			pointeurRecherche.setIndex(startIndex);
			pointeurRecherche.setErrorIndex(0);
			resultat = null;
		} else {
			// Neither token found: null, error index -1, and the index left as it was on entry.
			if (tokenStart == -1) { // pas de chance !
				resultat = null;
			} else {
				// On récupère la chaîne et on va déplacer le pointeur
				pointeurRecherche.setIndex(tokenEnd + fin.length());
				// Example: in "x<a>y</a>" with "<a>" and "</a>" from 0, this returns "y" and the
				// index becomes 9.
				resultat = str.substring(tokenStart + debut.length(), tokenEnd);
			}
		}
		return resultat;
	}

	/**
	 * Remplace la prochaine occurence d'un motif par un autre motif. Renvoie la chaîne modifiée et modifie pointeurRecherche pour qu il indique le
	 * point suivant où chercher.
	 * 
	 * @param str
	 *            chaîne à traiter
	 * @param findVal
	 *            valeur recherchée
	 * @param replaceVal
	 *            remplacement
	 * @param pointeurRecherche
	 *            position de départ de la recherche. Après appel, il sera mis à jour et pointera soit sur le prochain caractère après la chaîne
	 *            ajoutée, soit sur la taille de la chaîne s'il n'y a plus d'occurence de la chaîne cherchée.
	 * @return la nouvelle chaîne de caractères.
	 */
	public static String replaceString(String str, String findVal, String replaceVal, ParsePosition pointeurRecherche) {
		int pos = str.indexOf(findVal, pointeurRecherche.getIndex());
		int strLimit = str.length();
		int findLen = findVal.length();
		pointeurRecherche.setErrorIndex(-1);
		if (pos == -1) {
			// No further match: the string is returned unchanged and the index is moved to its
			// length.
			pointeurRecherche.setIndex(strLimit);
		} else {
			str = str.substring(0, pos) + replaceVal + str.substring(findLen + pos);
			// The index points after the inserted text, so a replaceVal containing findVal is not
			// matched again on the next call. Example: "a-b-c" with "-" to "+" from 0 gives
			// "a+b-c" and index 2.
			pointeurRecherche.setIndex(pos + replaceVal.length());
		}

		return str;

	}

	/**
	 * Remplace une chaîne donnée par une autre.
	 * 
	 * @param src
	 *            chaîne à traiter
	 * @param find
	 *            chaîne à remplacer
	 * @param replace
	 *            chaîne de remplacement
	 * @return nouvelle chaîne
	 */
	public static String replaceString(String src, String find, String replace) {
		// When find is absent, src itself is returned with no copy.
		return src.indexOf(find) >= 0 ? replaceString(new StringBuilder(src), find, replace).toString() : src;
	}

	/**
	 * Remplace une chaîne donnée par une autre.
	 * 
	 * @param src
	 *            chaîne à traiter
	 * @param find
	 *            chaîne à remplacer
	 * @param replace
	 *            chaîne de remplacement
	 * @return nouvelle chaîne
	 */
	public static StringBuilder replaceString(StringBuilder src, String find, String replace) {
		int pos = src.indexOf(find);
		if (pos >= 0) {
			int replaceLength = replace.length();
			do {
				src.replace(pos, find.length() + pos, replace);
				// Resumes after the inserted text, so a replace containing find cannot loop
				// forever.
				pos = src.indexOf(find, pos + replaceLength);
			} while (pos >= 0);
		}
		return src;
	}

	/**
	 * Enlève les caractères de fin de ligne <UL style="margin: auto;">
	 * <LI>\n ou UNICODE 10</LI> <LI>\r ou UNICODE 13</LI> </UL>
	 * La méthode peut ainsi appliquée à un texte complet. La méthode modifie la chaine source. Mais il est plus pratique de faire l'affectation suivante :
	 * <BR>
	 * s = deleteLineSeparator(s) ;
	 * 
	 * @param strbuf
	 *            la chaine à traiter
	 * @return la chaine traitée
	 */
	public static StringBuilder deleteLineSeparator(StringBuilder strbuf) {
		char c;
		for (int i = strbuf.length() - 1; i >= 0; i--) {
			c = strbuf.charAt(i);
			if (c == '\n' || c == '\r') {
				strbuf.deleteCharAt(i);
			}
		}
		return strbuf;
	}

	/**
	 * Version String de la méthode deleteLineSeparator().
	 * 
	 * @param str
	 *            String à traiter
	 * @return la chaîne résultat
	 * @see #deleteLineSeparator(StringBuilder)
	 */
	public static final String deleteLineSeparator(String str) {
		char c;
		boolean mustCopy = false;
		for (int i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			if (c == '\n' || c == '\r') {
				mustCopy = true;
			}
		}
		if (mustCopy) {
			StringBuilder result = deleteLineSeparator(new StringBuilder(str));
			return result.toString();
		}
		return str;
	}

	/**
	 * Teste si une chaîne peut être convertie en entier.
	 * 
	 * @param strInt
	 *            la chaîne à tester
	 * @return true si la chaîne peut être une représentation d'un entier
	 */
	public static final boolean isIntegerString(String strInt) {
		if (strInt == null) {
			return false;
		}
		try {
			// Rejects whitespace and values outside the int range. A leading '+' is accepted.
			Integer.parseInt(strInt);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Teste si une chaîne peut être convertie en réel.
	 * 
	 * @param strReal
	 *            la chaîne à tester
	 * @return true si la chaîne peut être une représentation d'un réel
	 */
	public static final boolean isDoubleString(String strReal) {
		try {
			// A null makes parseDouble throw, which gives false. Surrounding whitespace, "NaN",
			// "Infinity" and suffixes such as "1d" are accepted.
			Double.parseDouble(strReal);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Teste si une chaîne peut être convertie en booléen.
	 * 
	 * @param str
	 *            la chaîne à tester
	 * @return true si la chaîne peut être une représentation d'un booléen
	 */
	public static final boolean isBooleanString(String str) {
		if (str == null) {
			return false;
		}
		return str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false");
	}

	/**
	 * Retourne la valeur booléenne correspondant à une chaîne (true, on, yes).
	 * 
	 * @param str
	 *            la chaîne à tester
	 * @return la valeur booléenne correspondante
	 */
	public static final boolean largeValueToBoolean(String str) {
		if (str == null) {
			return false;
		}
		// Every other value, including "1" and null, is false.
		return str.equalsIgnoreCase("true") || str.equalsIgnoreCase("on") || str.equalsIgnoreCase("yes");
	}

	public static final boolean isNullOrEmpty(String str) {
		return isNullOrEmpty(str, false);
	}

	/**
	 * Retourne True si une chaine est nulle ou vide et False sinon
	 * 
	 * @param str
	 *            à tester
	 * @param spacesEmpty
	 *            true : une chaine constituée uniquement d'espaces est considéré comme vide
	 * @return boolean
	 */
	public static final boolean isNullOrEmpty(String str, boolean spacesEmpty) {
		if ((str == null) || (str.length() == 0)) {
			return true;
		}

		if (spacesEmpty) {
			for (int i = str.length() - 1; i >= 0; i--) {
				// Only ' ' counts as blank here. A tab makes the string non-empty.
				if (str.charAt(i) != ' ') {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Retourne une représentation d'une date avec le formateur indiqué. La gestion pour les dates nulles est prise en compte.
	 * 
	 * @param date
	 *            date à être formatée
	 * @param df
	 *            formatteur
	 * @return la date formatée, ou "null" si la date est nulle
	 */
	public static final String toString(Date date, DateFormat df) {
		if (date == null) {
			return "null";
		}
		return df.format(date);
	}

	/**
	 * Ajoute dans un StringBuilder une représentation de la collection avec le séparateur indiqué. La gestion pour les collections nulles est prise
	 * en compte. Affichage avec la concaténation préfix + values + suffix.
	 * 
	 * @param buf
	 *            buffer où ajouter la collection intégralement. Si nul alors un nouveau buffer est créé.
	 * @param c
	 *            collection à être ajoutée
	 * @param separator
	 *            chaîne à ajouter à chaque entrée (après le toString sur chaque objet). Si nulle alors ","
	 * @param preffix
	 *            préfixe. Si nulle alors rien n'est ajouté.
	 * @param suffix
	 *            terminateur. Si nulle alors rien n'est ajouté.
	 * @return le StringBuilder avec la collection ajoutée à la fin
	 */
	public static final StringBuilder toString(StringBuilder buf, Collection c, String separator, String preffix, String suffix) {
		if (buf == null) {
			buf = new StringBuilder(128);
		}
		if (c == null) {
			// A null collection prints "null" with no prefix or suffix.
			buf.append("null");
		} else {
			if (preffix != null) {
				buf.append(preffix);
			}

			if (separator == null) {
				separator = ",";
			}
			for (Object t : c) {
				// Every element must be non-null.
				buf.append(t.toString());
				buf.append(separator);
			}
			if (c.size() > 0) {
				// Drops the separator added after the last element. An empty collection added
				// nothing, so nothing is cut, and the result is prefix + suffix.
				buf.setLength(buf.length() - separator.length());
			}

			if (suffix != null) {
				buf.append(suffix);
			}
		}

		return buf;
	}

	/**
	 * Ajoute dans un StringBuilder une représentation de la collection avec le séparateur indiqué. La gestion pour les collections nulles est prise
	 * en compte. Affichage avec [,,,]. Si la collection est vide (size = 0), alors [] est ajouté.
	 * 
	 * @param buf
	 *            buffer où ajouter la collection intégralement
	 * @param c
	 *            collection à être ajoutée
	 * @param separator
	 *            chaîne à ajouter à chaque entrée (après le toString sur chaque objet). Si nulle alors ","
	 * @return le StringBuilder avec la collection ajoutée à la fin
	 */
	public static final StringBuilder toString(StringBuilder buf, Collection c, String separator) {
		return toString(buf, c, separator, "[", "]");
	}

	/**
	 * Ajoute dans un StringBuilder une représentation de la collection. La gestion pour les collections nulles est prise en compte.
	 * Affichage avec [,,,]. Si la collection est vide (size = 0), alors [] est ajouté.
	 * 
	 * @param buf
	 *            buffer où ajouter la collection intégralement
	 * @param c
	 *            collection à être ajoutée
	 * @return le StringBuilder avec la collection ajoutée à la fin
	 */
	public static final StringBuilder toString(StringBuilder buf, Collection c) {
		return toString(buf, c, ",", "[", "]");
	}

	/**
	 * Retourne un String correspondant au contenu d'une collection avec le séparateur indiqué. La gestion pour les collections nulles est prise en
	 * compte. Affichage avec la concaténation préfix + values + suffix.
	 * 
	 * @param c
	 *            collection à être ajoutée
	 * @param separator
	 *            chaîne à ajouter entre chaque entrée (après le toString sur chaque objet). Si nulle alors ","
	 * @param preffix
	 *            préfixe. Si nulle alors rien n'est ajouté.
	 * @param suffix
	 *            terminateur. Si nulle alors rien n'est ajouté.
	 * @return la chaîne représentant la collection
	 */
	public static final String toString(Collection c, String separator, String preffix, String suffix) {
		return toString(null, c, separator, preffix, suffix).toString();
	}

	/**
	 * Retourne un String correspondant au contenu d'une collection avec le séparateur indiqué. La gestion pour les collections nulles est prise en
	 * compte. Affichage avec [,,,]. Si la collection est vide (size = 0), alors [] est retourné.
	 * 
	 * @param c
	 *            collection à être ajoutée
	 * @param separator
	 *            chaîne à ajouter entre chaque entrée (après le toString sur chaque objet). Si nulle alors ","
	 * @return la chaîne représentant la collection
	 */
	public static final String toString(Collection c, String separator) {
		return toString(null, c, separator, "[", "]").toString();
	}

	/**
	 * Retourne un String correspondant au contenu d'une collection. La gestion pour les collections nulles est prise en compte.
	 * Affichage avec [,,,]. Si la collection est vide (size = 0), alors [] est retourné.
	 * 
	 * @param c
	 *            collection à être ajoutée
	 * @return la chaîne représentant la collection
	 */
	public static final String toString(Collection c) {
		return toString(null, c, ",", "[", "]").toString();
	}

	// ----------------------------------------------------------------------------------- Byte[] <--> Hexa String ---- //
	/**
	 * Convert une chaine hexa en byte[].
	 * 
	 * @param hexaString
	 *            une chaine hexa
	 * @return un tableau de byte
	 * @throws NumberFormatException
	 */
	public static final byte[] hexaStringToByteArray(String hexaString) throws NumberFormatException {
		final int len = hexaString.length();

		// Odd lengths are rejected before any conversion. An empty string gives an empty array.
		if ((len % 2) != 0) {
			throw new NumberFormatException("Hexa string length invalid !");
		}
		hexaString = hexaString.toUpperCase();

		final int byteLength = len / 2;
		byte[] ret = new byte[byteLength];
		final int length = ret.length;
		for (int i = 0; i < length; i++) {
			int i2 = i * 2;
			int high = Character.digit(hexaString.charAt(i2), 16);
			int low = Character.digit(hexaString.charAt(i2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new NumberFormatException("Hexa string invalid !");
			}
			// Each pair gives 0..255, and the cast wraps values above 127, so "FF" becomes -1.
			// Character.digit accepts both cases.
			ret[i] = (byte) (high * 16 + low);
		}
		return ret;
	}

	/**
	 * Convertit un tableau de bytes en une chaîne hexadécimale.
	 * 
	 * @param b
	 *            un tableau de bytes
	 * @return une chaine
	 * @throws NumberFormatException
	 */
	public static final String byteArrayToHexaString(byte[] b) throws NumberFormatException {
		StringBuilder hexaString = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Adding 256 maps negative bytes to 128..255, so -1 prints as "ff" rather than a
			// sign-extended int. A single digit gets a leading '0', so every byte takes two chars.
			String aux = Integer.toHexString((b[i] < 0) ? b[i] + 256 : b[i]);
			if (aux.length() == 1) {
				hexaString.append('0');
			}
			hexaString.append(aux);
		}
		return hexaString.toString().toUpperCase();
	}

	// --------------------------------------------------- String <--------> Collection (vector of String) ----- //
	/**
	 * Retourne une chaine avec des separateurs correspondant à une collection.
	 * Par exemple : toto,titi,tutu
	 * 
	 * @param list
	 *            la liste de string
	 * @return une chaine
	 */
	public static final String collectionToString(Collection list) {
		// Empty prefix and suffix, so there are no brackets: "a,b,c".
		return toString(list, ",", "", "");
	}

	/**
	 * Retourne une chaine avec des separateurs correspondant à une collection.
	 * Par exemple : toto,titi,tutu
	 * 
	 * @param list
	 *            la liste de string
	 * @param separator
	 *            le sparateur
	 * @return une chaine
	 */
	public static final String collectionToString(Collection list, String separator) {
		return toString(list, separator, "", "");
	}

	/**
	 * Fonction pour transformer une chaine de caractères en une collection (de type ArrayList).
	 * 
	 * @param str
	 *            une chaîne
	 * @return une liste
	 */
	public static final List stringToCollection(String str) {
		return (List) stringToCollection(str, ",", false, null);
	}

	/**
	 * Fonction pour transformer une chaine de caractères en une collection (de type ArrayList).
	 * 
	 * @param str
	 *            une chaîne
	 * @param separator
	 *            séparateur utilisé
	 * @return une liste
	 */
	public static final List stringToCollection(String str, String separator) {
		return (List) stringToCollection(str, separator, false, null);
	}

	/**
	 * Fonction pour transformer une chaine de caractères en une collection (de type ArrayList).
	 * 
	 * @param str
	 *            une chaîne
	 * @param separator
	 *            le séparateur
	 * @param skipEmpty
	 *            si true alors les chaines vides (non nulle) ne sont pas prises en compte
	 * @return une liste
	 */
	public static final List stringToCollection(String str, String separator, boolean skipEmpty) {
		return (List) stringToCollection(str, separator, skipEmpty, null);
	}

	/**
	 * Fonction pour transformer une chaine de caractères en une collection.
	 * 
	 * @param source
	 *            une chaîne
	 * @param separator
	 *            séparateur utilisé
	 * @param destination
	 *            à compléter.
	 * @return une liste
	 */
	public static final Collection stringToCollection(String source, String separator, Collection destination) {
		return stringToCollection(source, separator, false, destination);
	}

	/**
	 * Fonction pour transformer une chaine de caractères en une collection (avec en plus un filtre sur les éléments vides).
	 * 
	 * @param source
	 *            une chaîne
	 * @param separator
	 *            séparateur utilisé
	 * @param skipEmptyString
	 *            si true les chaines vides (de taille 0) ne sont pas prises en compte
	 * @param destination
	 *            à compléter.
	 * @return une liste
	 */
	public static final Collection stringToCollection(String source, String separator, boolean skipEmptyString, Collection destination) {
		if (destination == null) {
			destination = new ArrayList(0);
		}
		// A null source adds nothing. destination is returned, possibly as the new empty list.
		if (source == null) {
			return destination;
		}
		// separator is a regex, and split drops trailing empty fields, so "a,b,," gives two items.
		// Every item is trimmed: "a, b,,c" gives "a", "b", "", "c" unless empties are skipped.
		String strs[] = source.split(separator);

		String current;
		for (int i = 0; i < strs.length; i++) {
			current = strs[i].trim();
			if (skipEmptyString && current.length() == 0) {
				continue;
			}
			destination.add(current);
		}
		return destination;
	}

	/**
	 * Fonction pour transformer une chaine de caractères signés en une collection (de type Integer).
	 * 
	 * @param str
	 *            une chaîne
	 * @return une liste
	 */
	public static final List stringToIntegerCollection(String str) {
		return (List) stringToIntegerCollection(str, ",", null);
	}

	/**
	 * Fonction pour transformer une chaine de caractères signés en une collection (de type Integer).
	 * 
	 * @param str
	 *            une chaîne
	 * @param separator
	 *            le séparateur
	 * @return une liste
	 */
	public static final List stringToIntegerCollection(String str, String separator) {
		return (List) stringToIntegerCollection(str, separator, null);
	}

	/**
	 * Fonction pour transformer une chaine de caractères signés en une collection (de type Integer).
	 * 
	 * @param source
	 *            une chaîne
	 * @param separator
	 *            le séparateur
	 * @param destination
	 *            à compléter.
	 * @return une liste
	 */
	public static final Collection stringToIntegerCollection(String source, String separator, Collection destination) {
		if (destination == null) {
			destination = new ArrayList(0);
		}
		// A null, empty or spaces-only source gives no items. Otherwise an empty field, as in
		// "1,,2", throws NumberFormatException.
		if (isNullOrEmpty(source, true)) {
			return destination;
		}
		String[] strs = source.split(separator);

		for (int i = 0; i < strs.length; i++) {
			destination.add(new Integer(strs[i].trim()));
		}
		return destination;
	}

	/**
	 * Fonction pour transformer une chaine de caractères signés en une collection (de type Long).
	 * 
	 * @param str
	 *            une chaîne
	 * @return une liste
	 */
	public static final List stringToLongCollection(String str) {
		return (List) stringToLongCollection(str, ",", null);
	}

	/**
	 * Fonction pour transformer une chaine de caractères signés en une collection (de type Long).
	 * 
	 * @param str
	 *            une chaîne
	 * @param separator
	 *            le séparateur
	 * @return une liste
	 */
	public static final List stringToLongCollection(String str, String separator) {
		return (List) stringToLongCollection(str, separator, null);
	}

	/**
	 * Fonction pour transformer une chaine de caractères signés en une collection (de type Long).
	 * 
	 * @param source
	 *            une chaîne
	 * @param separator
	 *            le séparateur
	 * @param destination
	 *            à compléter.
	 * @return une liste
	 */
	public static final Collection stringToLongCollection(String source, String separator, Collection destination) {
		if (destination == null) {
			destination = new ArrayList(0);
		}
		if (isNullOrEmpty(source, true)) {
			return destination;
		}
		String strs[] = source.split(separator);

		for (int i = 0; i < strs.length; i++) {
			destination.add(new Long(strs[i].trim()));
		}
		return destination;
	}

	/**
	 * Fonction pour transformer une chaine de caractères en une collection (de type Boolean).
	 * 
	 * @param str
	 *            une chaîne
	 * @return une liste
	 */
	public static final List stringToBooleanCollection(String str) {
		return (List) stringToBooleanCollection(str, ",", null);
	}

	/**
	 * Fonction pour transformer une chaine de caractères en une collection (de type Boolean).
	 * 
	 * @param str
	 *            une chaîne
	 * @param separator
	 *            le séparateur
	 * @return une liste
	 */
	public static final List stringToBooleanCollection(String str, String separator) {
		return (List) stringToBooleanCollection(str, separator, null);
	}

	/**
	 * Fonction pour transformer une chaine de caractères en une collection (de type Boolean).
	 * 
	 * @param source
	 *            une chaîne
	 * @param separator
	 *            le séparateur
	 * @param destination
	 *            adds to this collection
	 * @return une liste
	 */
	public static final Collection stringToBooleanCollection(String source, String separator, Collection destination) {
		if (destination == null) {
			destination = new ArrayList(0);
		}
		if (isNullOrEmpty(source, true)) {
			return destination;
		}
		String strs[] = source.split(separator);

		for (int i = 0; i < strs.length; i++) {
			// Boolean.valueOf gives true only for "true" in any case. Any other text, including
			// "yes", gives false.
			destination.add(Boolean.valueOf(strs[i].trim()));
		}
		return destination;
	}

	/**
	 * A partir d'une chaine, constitue un objet Map, en découpant cette chaîne. Pour se moduler à la méthode split de String RegExp.
	 * 
	 * @param source
	 *            une chaîne
	 * @param separator
	 *            le séparateur entre les couples
	 * @param keyValueSeparator
	 *            le séparateur entre la clef et la valeur
	 * @param destination
	 *            Map à compléter. Si null, alors objet est créé et rempli.
	 * @return la Map
	 * @see #addStringToMap(String, String, Map)
	 */
	public static final Map stringToMap(String source, String separator, String keyValueSeparator, Map destination) {
		if (destination == null) {
			destination = new HashMap();
		}
		// A partir d'une chaine, constitue un objet Map, en découpant cette chaîne.
		if (source == null || source.length() == 0) {
			return destination;
		}
		// The pair separator is a regex, while the key/value separator is plain text found with
		// indexOf. A later duplicate key replaces the earlier value.
		String strs[] = source.split(separator);

		for (int i = 0; i < strs.length; i++) {
			addStringToMap(strs[i], keyValueSeparator, destination);
		}
		return destination;
	}

	/**
	 * Convertit chacune des valeurs d'une chaîne découpée en objet de la classe indiquée, par sa méthode valueOf(String).
	 * 
	 * @param source
	 *            une chaîne
	 * @param separator
	 *            le séparateur (regexp)
	 * @param numberClass
	 *            classe disposant d'une méthode statique valueOf(String)
	 * @return le tableau des valeurs converties
	 */
	public static final Object[] stringToNumberArray(String source, String separator, Class numberClass) throws IllegalArgumentException,
			SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		List list = new ArrayList();
		String[] strs = source.split(separator);
		// numberClass needs a public static valueOf(String). Pieces are not trimmed, so " 2" fails
		// for Integer and is reported as InvocationTargetException.
		Method valueOf = numberClass.getMethod("valueOf", String.class);
		for (int i = 0; i < strs.length; i++) {
			list.add(valueOf.invoke(numberClass, strs[i]));
		}
		return list.toArray(new Object[list.size()]);
	}

	/**
	 * Ajoute à la Map le couple clef/valeur décrit par une chaîne. Les chaînes sans séparateur ou dont la clef est vide sont ignorées.
	 * 
	 * @param source
	 *            une chaîne de la forme clef, séparateur, valeur
	 * @param keyValueSeparator
	 *            le séparateur entre la clef et la valeur
	 * @param destination
	 *            Map à compléter
	 * @return la Map
	 */
	public static final Map addStringToMap(String source, String keyValueSeparator, Map destination) {
		if (source != null && source.length() != 0) {
			// With a one-char separator such as "=", only the first one splits: "a=b=c" gives key
			// "a" and value "b=c".
			int pos = source.indexOf(keyValueSeparator);
			// pos > 0 needs at least one char before the separator. A missing separator (-1) or a
			// leading one (0) means the entry is ignored.
			if (pos > 0) {
				String key = source.substring(0, pos).trim();
				if (key.length() > 0) {
					String value;
					// A separator at the very end gives an empty value.
					if (pos + keyValueSeparator.length() == source.length()) {
						value = "";
					} else {
						value = source.substring(pos + keyValueSeparator.length()).trim();
					}
					destination.put(key, value);
				}
			}
		}
		return destination;
	}

	/**
	 * A partir d'une chaine, constitue un objet Map, en découpant cette chaîne. Pour se moduler à la méthode split de String RegExp.
	 * 
	 * @param source
	 *            une chaîne
	 * @param separator
	 *            le séparateur entre les couples
	 * @param keyValueSeparator
	 *            le séparateur entre la clef et la valeur
	 * @return la Map
	 */
	public static final Map stringToMap(String source, String separator, String keyValueSeparator) {
		return stringToMap(source, separator, keyValueSeparator, null);
	}

	/**
	 * Transforme une map en sa représentation String.
	 */
	public static String mapToString(Map props, String separator, String keyValueSep) {
		if (props.isEmpty()) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (Map.Entry entry : (Set<Map.Entry>)props.entrySet()) {
			result.append(entry.getKey().toString().trim() + keyValueSep + entry.getValue().toString().trim() + separator);
		}
		// remove last sequence
		result.setLength(result.length() - separator.length());
		return result.toString();
	}

	/**
	 * Constitue une chaine contenant le nom de la colonne, normalisé pour être unique.
	 * 
	 * @param cols
	 *            collection des colonnes
	 * @param name
	 *            nom de la colonne qu'il faut rendre unique.
	 * @param duplicateSuffix
	 *            suffixe utilisée en cas de duplication. Par exemple "_R"
	 * @param replace
	 *            chaîne de remplacement. Par exemple : "R"
	 * @return un nom de colonne normalisé
	 */
	public static String toUnusedName(Collection cols, String name, String duplicateSuffix, String replace) {
		if (!cols.contains(name)) {
			return name;
		}

		// A suffix without the placeholder gets it appended, so the index always shows in the
		// name.
		if (duplicateSuffix.indexOf(replace) < 0) {
			duplicateSuffix += replace;
		}

		int dupIndex = 1;
		String dup = name;
		while (cols.contains(dup)) {
			// replace is used as a regex and replaced by the index. Example: with "x" and "x (1)"
			// present, toUnusedName(cols, "x") returns "x (2)".
			dup = name + duplicateSuffix.replaceAll(replace, Integer.toString(dupIndex));
			dupIndex++;
		}
		return dup;
	}

	/**
	 * @see #toUnusedName(Collection, String, String, String)
	 */
	public static String toUnusedName(Collection cols, String name) {
		return toUnusedName(cols, name, " (R)", "R");
	}

	/**
	 * Retourne true si deux chaines sont egales (deux valeurs nulles sont egales).
	 * 
	 * @param str1
	 *            une chaîne
	 * @param str2
	 *            une chaîne
	 * @return boolean
	 */
	public final static boolean equals(String str1, String str2) {
		// The reference test also makes two nulls equal.
		return (str1 == str2) || (str1 != null && str1.equals(str2));
	}

	/**
	 * Retourne true si deux chaines sont egales.
	 * 
	 * @param str1
	 *            une chaîne
	 * @param str2
	 *            une chaîne
	 * @param nullEqualsNull
	 *            si true alors une valeur nulle est egale à une autre valeur nulle
	 * @return boolean
	 */
	public final static boolean equals(String str1, String str2, boolean nullEqualsNull) {
		// Two nulls are equal only when nullEqualsNull is true. A null against a non-null is
		// always false.
		return (str1 == null && str2 == null && nullEqualsNull) || (str1 != null && str1.equals(str2));
	}

	/**
	 * Retourne True si une chaine est bien une adresse email
	 */
	public final static boolean isEmailAdress(String adress) {
		// The domain needs no dot, so "a@b" matches. '+' is allowed in neither part.
		return adress != null && adress.matches(PATTERN_EMAIL_ADRESS);
	}

	/**
	 * Retourne True si une chaine est bien une liste d'adresses email (séparateur:caractère "," ou ";")
	 */
	public final static boolean isEmailAddressList(String addressList) {
		if (addressList == null) {
			return false;
		}
		String[] list = addressList.replace(";", ",").split(",");

		for (int i = 0; i < list.length; i++) {
			if (!isEmailAdress(list[i].trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Constitue une chaine comportant les différentes entrées d'un tableau, séparé par un séparateur.
	 * 
	 * @param list
	 *            liste à transformer en chaîne
	 * @param separator
	 *            le séparateur des entrées
	 * @return la chaîne résultat
	 */
	public final static String unsplit(Object[] list, String separator) {
		StringBuilder result = new StringBuilder();
		// A null array gives "". Elements must be non-null.
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				Object o = list[i];
				if (i > 0) {
					result.append(separator);
				}
				result.append(o.toString());
			}
		}
		return result.toString();
	}

	/**
	 * Permet de protéger par un antislash dans une chaine les caractères
	 * actifs dans les expressions régulières.
	 * Les caractères suivants sont protégés : \ . ? * $ + ( ) [ ] | { }
	 */
	public final static StringBuilder escapeReservedRegExpCharacter(StringBuilder sb) {
		// Backslash must be doubled first. The later steps insert backslashes of their own, and
		// doing this step after them would double those too: '.' would end as two backslashes and
		// a dot instead of one backslash and a dot.
		replaceChar(sb, '\\', "\\\\");
		replaceChar(sb, '.', "\\.");
		replaceChar(sb, '?', "\\?");
		replaceChar(sb, '*', "\\*");
		replaceChar(sb, '$', "\\$");
		replaceChar(sb, '+', "\\+");
		replaceChar(sb, '(', "\\(");
		replaceChar(sb, ')', "\\)");
		replaceChar(sb, '[', "\\[");
		replaceChar(sb, ']', "\\]");
		replaceChar(sb, '{', "\\{");
		replaceChar(sb, '}', "\\}");
		replaceChar(sb, '|', "\\|");
		replaceChar(sb, '^', "\\^");

		return sb;
	}

	public final static String escapeReservedRegExpCharacter(String str) {
		StringBuilder sb = new StringBuilder(str);
		sb = escapeReservedRegExpCharacter(sb);
		return sb.toString();
	}

	/**
	 * Returns str (or the substring of str with maxlength first characters of it).
	 */
	public final static String truncate(String str, int maxLength) {
		return (str.length() > maxLength) ? str.substring(0, maxLength) : str;
	}

	/**
	 * <p>
	 * Truncates a String, restricting it to the given number of characters, and replacing trailing characters with an ellipsis. The total length of
	 * the returned String will be <code>maxWidth</code>.
	 * </p>
	 * 
	 * <p>
	 * If <code>str.length()</code> is less than <code>maxWidth</code> no abbreviation will be performed.
	 * </p>
	 * 
	 * <pre>
	 * StringUtilities.abbreviate(null, *)    = null
	 * StringUtilities.abbreviate(&quot;&quot;, 4)      = &quot;&quot;
	 * StringUtilities.abbreviate(&quot;abcdefg&quot;, 6) = &quot;abc...&quot;
	 * StringUtilities.abbreviate(&quot;abcdefg&quot;, 7) = &quot;abcdefg&quot;
	 * StringUtilities.abbreviate(&quot;abcdefg&quot;, 8) = &quot;abcdefg&quot;
	 * StringUtilities.abbreviate(&quot;abcdefg&quot;, 4) = &quot;a...&quot;
	 * StringUtilities.abbreviate(&quot;abcdefg&quot;, 3) = IllegalArgumentException
	 * </pre>
	 * 
	 * @param str
	 *            the String to check, may be null
	 * @param maxWidth
	 *            maximum length of result String, must be at least 4
	 * @return abbreviated String, <code>null</code> if null String input
	 * @throws IllegalArgumentException
	 *             if the width is too small
	 */
	public static final String abbreviate(String str, int maxWidth) {
		if (str == null) {
			return null;
		}

		// 4 leaves room for "..." plus at least one kept char. Example: "abcdefg" with 5 gives
		// "ab...".
		if (maxWidth < 4) {
			throw new IllegalArgumentException("Minimum abbreviation width is 4");
		}
		if (str.length() <= maxWidth) {
			return str;
		}
		return truncate(str, maxWidth - 3) + "...";
	}

	/**
	 * Retourne le byte signé en chaîne hexadécimale.
	 * 
	 * @param b
	 *            un byte signé
	 * @return une chaîne
	 */
	public static String unsignedByteToHex(byte b) {
		// Masking with 255 gives 0..255 with no sign extension. Example: (byte) -16 gives 240,
		// printed "F0". 5 is printed "05".
		String hexStr = Integer.toHexString(255 & b).toUpperCase();
		if (hexStr.length() % 2 != 0) {
			return "0" + hexStr;
		}

		return hexStr;
	}

	/**
	 * Retourne les bytes signés en chaîne hexadécimale, chacun suivi du séparateur indiqué.
	 * 
	 * @param list
	 *            des bytes signés
	 * @param separator
	 *            un séparateur
	 * @return une chaîne
	 */
	public static String unsignedByteToHex(byte[] list, String separator) {
		StringBuilder sb = new StringBuilder(list.length * 2);
		for (int i = 0; i < list.length; i++) {
			sb.append(unsignedByteToHex(list[i]));
			// The separator follows every byte, including the last: {1, 2} with ":" gives
			// "01:02:".
			sb.append(separator);
		}
		return sb.toString();
	}

}
