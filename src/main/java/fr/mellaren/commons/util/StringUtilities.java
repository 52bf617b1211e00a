/*
 * Static helpers for strings and StringBuilder buffers: character and substring replacement,
 * escaping of SQL quotes, numeric character references and regular expressions, padding,
 * truncation and trimming, searching and counting, timestamp and duration text, hexadecimal
 * conversion, and conversion between delimited text and collections or maps. The String forms of
 * replaceChar, replaceString and deleteLineSeparator return the input instance when nothing
 * matches and copy only otherwise. The StringBuilder forms edit the buffer in place, and several
 * String forms wrap a builder and delegate to them. Separators given to split-based methods are
 * regular expressions, while replace, addStringToMap and the indexOf helpers match literally. The
 * only shared mutable state is the two static date formats, each locked while it formats.
 */
package fr.mellaren.commons.util;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every member is static; apart from the two date formats, no method keeps state between calls, so
 * results depend only on the arguments and, for the date and duration methods, the clock.
 */
public final class StringUtilities {

   /**
    * The text that doubleQuote writes in place of each single quote: two apostrophes, not a
    * double-quote character.
    */
   private static final String DOUBLE_QUOTE = "''";
   /**
    * Local part and domain are runs of letters, digits and '-' (plus '_' in the local part only),
    * optionally joined by single dots; no dot is required in the domain, so "a@b" matches, while
    * '+' or a leading dot does not.
    */
   private static final String PATTERN_EMAIL_ADRESS = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*$";
   private static final char QUOTE = (new String("'")).charAt(0);
   /**
    * Shared by every caller and not safe for concurrent use on its own, so getDateToString formats
    * under a lock on this instance; with a four-digit year the output is 19 characters, matching
    * the buffer capacity used there.
    */
   private static final SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   /**
    * Same fields as outDateFormat but separated only by underscores, with no '/', ' ' or ':', so
    * the text can go into a file name; getDateForFileName locks it for the same reason.
    */
   private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

   public static final String LINE_SEPARATOR = System.getProperty("line.separator");

   /**
    * Remplace toutes les quotes simples par des double quotes simples (sql). Retourne une nouvelle chaine.
    * 
    * @param src
    * @return String
    */
   public static final String doubleQuote(String src) {
      // For example "l'eau" becomes "l''eau"; a string with no quote comes back as the same
      // instance.
      src = replaceChar(src, QUOTE, DOUBLE_QUOTE);
      return src;
   }

   /**
    * Replaces every oldChar with newString in two passes over a char array; a null newString
    * counts as empty, so the character is removed. When oldChar is absent, s itself is returned
    * without copying.
    */
   public static final String replaceChar(String s, char oldChar, String newString) {
      if (newString == null) newString = "";
      int length = s.length();
      char[] srcValue = s.toCharArray();
      char[] newChar = newString.toCharArray();
      int newLength = newChar.length;
      int count = 0, i, index;
      // The counting pass lets the result array be sized exactly, so the copy loop needs no
      // resizing.
      for (i = length - 1; i >= 0; i--)
         if (srcValue[i] == oldChar) count++;
      if (count > 0) {
         // Each match grows the text by newString.length() - 1; for "a'b" with "''", the size is 3
         // - 1 + 2 * 1 = 4, giving "a''b".
         char[] value = new char[length - count + newString.length() * count];
         char c;
         int index1;
         for (i = 0, index = 0; i < length; i++) {
            if ((c = srcValue[i]) == oldChar) {
               index1 = index + newLength;
               System.arraycopy(newChar, 0, value, index, newLength);
               index = index1;
            } else
               value[index++] = c;
         }
         s = new String(value);
      }
      return s;
   }

   /**
    * Indents every line of src: the indent is tabSize spaces, or one tab when tabSize is 0. With
    * tabSize 2, "a\nb" becomes "  a\n  b"; an empty src is returned unchanged.
    */
   public static final String tab(String src, int tabSize) {
      if (src.length() != 0) {
         StringBuilder sb = new StringBuilder(tabSize + 2);
         for (int i = 0; i < tabSize; i++)
            sb.append(' ');
         if (tabSize == 0) sb.append('\t');
         src = sb.toString() + src;
         // Prefixing the indent with a newline makes it the replacement for each '\n', so lines
         // after the first are indented too; a trailing newline therefore ends in a bare indent.
         sb.insert(0, '\n');
         src = replaceChar(src, '\n', sb.toString());
      }
      return src;
   }

   /**
    * Edits src in place and returns it. A one-character replacement is written over the match; any
    * other length, including empty (which deletes the match), goes through StringBuilder.replace.
    */
   public static final StringBuilder replaceChar(StringBuilder src, char oldChar, String newString) {
      if (src.length() != 0) {
         char newChar;

         if (newString.length() == 1) // same length replace
         {
            newChar = newString.charAt(0);
            for (int i = 0; i < src.length(); i++)
               if (src.charAt(i) == oldChar) src.setCharAt(i, newChar);
         } else // replace char by string
         {
            // Scanning from the end means each insertion only shifts text already scanned, so
            // indices still to visit stay valid and a newString that contains oldChar is never
            // scanned again.
            for (int i = src.length() - 1; i >= 0; i--)
               if (src.charAt(i) == oldChar) src.replace(i, i + 1, newString);
         }
      }
      return src;
   }

   /**
    * Upper-cases only the first character and leaves the rest as is: "hELLO" becomes "HELLO".
    */
   public static String capitalize(String s) {
      if (s.length() != 0) {
         char[] chars = s.toCharArray();
         chars[0] = Character.toUpperCase(chars[0]);
         return new String(chars);
      } else
         return s;
   }

   /**
    * The same text is used as split regex and as join text, so it must hold no regex
    * metacharacters; "-" works, "." or "|" would not split as a literal.
    */
   public static String capitalizeFields(String src, String fieldsSeparatorNoRegex) {
      return capitalizeFields(src, fieldsSeparatorNoRegex, fieldsSeparatorNoRegex);
   }

   /**
    * Splits on the regex, capitalizes each field and joins them with fieldsSeparator: "jean-paul"
    * with "-" gives "Jean-Paul". Null or empty src is returned unchanged.
    */
   public static String capitalizeFields(String src, String fieldsSeparatorRegex, String fieldsSeparator) {
      if ((src != null) && (src.length() != 0)) {
         // String.split drops trailing empty fields, so "a-b-" rejoins as "A-B" and loses its
         // final separator; leading empty fields are kept.
         String[] fields = src.split(fieldsSeparatorRegex);

         for (int i = 0; i < fields.length; i++) {
            fields[i] = capitalize(fields[i]);
         }

         src = unsplit(fields, fieldsSeparator);
      }

      return src;
   }

   /**
    * True for codes 161 to 255 and for a fixed set of codes between 131 and 159;
    * replaceSpecialChar encodes exactly these characters.
    */
   public static final boolean isSpecial(char c) {
      return (c > 160 && c < 256) || c == 131 || c == 136 || c == 138 || c == 140 || c == 142 || c == 152 || c == 154
            || c == 156 || c == 158 || c == 159;
   }

   public static final String replaceSpecialChar(String src) {
      int i;
      int length = src.length();
      int specialCharCount = 0;

      // The counting pass lets a string with no special character be returned untouched and sizes
      // the output buffer when there are some.
      for (i = 0; i < length; i++)
         if (isSpecial(src.charAt(i))) specialCharCount++;

      if (specialCharCount > 0) {
         // Each special char becomes "&#" plus its decimal code and ";", at most 6 chars, hence
         // the capacity; 'é' (233) becomes "&#233;".
         StringBuilder out = new StringBuilder(length - specialCharCount + specialCharCount * 6);
         char c;

         for (i = 0; i < length; i++) {
            c = src.charAt(i);
            if (isSpecial(c)) out.append('&').append('#').append((int) c).append(';');
            else
               out.append(c);
         }
         src = out.toString();
      }
      return src;
   }

   /**
    * Replaces every oldChar with newChar in place; the length is read once before the loop, and
    * the buffer keeps its length because one character replaces another.
    */
   public final static void replaceChar(StringBuilder src, char oldChar, char newChar) {
      int size = src.length();

      try {
         for (int i = 0; i < size; i++)
            if (oldChar == src.charAt(i)) src.setCharAt(i, newChar);
      } catch (StringIndexOutOfBoundsException e) {
      }
   }

   /**
    * Each call is a full pass over the buffer, one per listed letter; only these lowercase letters
    * are mapped, so "Élève" becomes "Élevê"-free "Éleve" with its capital É kept.
    */
   public final static String replaceAccent(String src) {
      StringBuilder sb = new StringBuilder(src);

      replaceChar(sb, 'à', 'a');
      replaceChar(sb, 'â', 'a');
      replaceChar(sb, 'ä', 'a');
      replaceChar(sb, 'é', 'e');
      replaceChar(sb, 'è', 'e');
      replaceChar(sb, 'ê', 'e');
      replaceChar(sb, 'ë', 'e');
      replaceChar(sb, 'î', 'i');
      replaceChar(sb, 'ï', 'i');
      replaceChar(sb, 'ô', 'o');
      replaceChar(sb, 'ö', 'o');
      replaceChar(sb, 'ù', 'u');
      replaceChar(sb, 'ÿ', 'y');
      replaceChar(sb, 'ç', 'c');

      return sb.toString();
   }

   /**
    * Removes every occurrence of c by compacting a char array from the end: each run of c is
    * closed over by shifting the text to its right leftwards, and length shrinks by the run's
    * size.
    */
   public final static String remove(String src, char c) {
      int i, beginIndex;
      int length = src.length();
      char[] value = src.toCharArray();

      for (i = length - 1; i >= 0; i--) {
         beginIndex = i;

         // For "a--b-" with '-': the last '-' shortens length to 4 with nothing to shift; then the
         // run at 1..2 shortens it to 2 and moves "b" to index 1, giving "ab".
         while (i >= 0 && value[i] == c) {
            i--;
            length--;
         }
         // length already excludes the run, so length - i - 1 is exactly the number of kept
         // characters after it.
         if (beginIndex != i) System.arraycopy(value, beginIndex + 1, value, i + 1, length - i - 1);
      }
      return new String(value, 0, length);
   }

   /**
    * Replaces every non-overlapping occurrence of oldString, scanning left to right; a null or
    * empty oldString returns src unchanged.
    */
   public final static String replace(String src, String oldString, String newString) {
      if (oldString == null || oldString.length() == 0) return src;

      StringBuilder result = new StringBuilder(src.length());
      int oldLength = oldString.length();
      int start = 0;
      // Each search resumes after the previous match, so matches never overlap: "aaa" with "aa"
      // replaced by "b" gives "ba".
      for (int index = src.indexOf(oldString, 0); index != -1; index = src.indexOf(oldString, start)) {
         result.append(src.substring(start, index));
         result.append(newString);
         start = index + oldLength;
      }
      // Appends whatever follows the last match, or the whole of src when nothing matched.
      if (start < src.length()) result.append(src.substring(start));

      return result.toString();
   }

   /**
    * Retourne une String correspondant à la date courante
    * 
    * @return String : année/mois/jour heure:min:sec
    */
   public static final String getDateToString() {
      StringBuffer sb = new StringBuffer(19);

      // The shared formatter is not safe for concurrent use, so each format call holds its lock;
      // the buffer itself is local to the call.
      synchronized (outDateFormat) {
         outDateFormat.format(new java.util.Date(), sb, new FieldPosition(0));
      }

      return sb.toString();
   }

   /**
    * Retourne une String représentant la date courante dans le but d'être utilisées pour définir un nom de fichier.
    * 
    * @return String : année_mois_jour_heure_min_sec
    */
   public static final String getDateForFileName() {
      StringBuffer sb = new StringBuffer(19);

      synchronized (fileDateFormat) {
         fileDateFormat.format(new java.util.Date(), sb, new FieldPosition(0));
      }

      return sb.toString();
   }

   /**
    * Splits a millisecond count into hours, minutes, seconds and milliseconds and always prints
    * all four: 3723004 gives "01 h 02 m 03 s 004 ms".
    */
   @Deprecated
   public static final String toStringDate(long delay) {
      long h, s, m, l, ms;

      ms = delay % 1000;
      l = delay / 1000;
      s = l % 60;
      m = l / 60;
      // Hours are not wrapped at 24, so a delay of 100 hours prints "100 h".
      h = m / 60;
      m = m % 60;

      StringBuilder sb = new StringBuilder(23);

      if (h < 10) sb.append('0');
      sb.append(h).append(" h ");

      if (m < 10) sb.append('0');
      sb.append(m).append(" m ");

      if (s < 10) sb.append('0');
      sb.append(s).append(" s ");

      // Milliseconds are padded to three digits: 4 becomes "004", 42 becomes "042".
      if (ms < 100) {
         sb.append('0');
         if (ms < 10)
            // ms < 10
            sb.append('0');
      }
      sb.append(ms).append(" ms");

      return sb.toString();
   }

   /**
    * Measures from startTime to now, in the same millisecond clock as System.currentTimeMillis.
    */
   public static final String durationToString(long startTime) {
      return durationToString(startTime, System.currentTimeMillis());
   }

   /**
    * Same breakdown as toStringDate, but hours, minutes and seconds are each printed only when
    * non-zero, while milliseconds always appear.
    */
   public static final String durationToString(long startTime, long endTime) {
      long h, s, m, ms, delay;
      delay = endTime - startTime;

      ms = delay % 1000;
      delay /= 1000;
      s = delay % 60;
      delay /= 60;
      m = delay % 60;
      h = delay / 60;

      StringBuilder sb = new StringBuilder(23);

      // A zero part is skipped even between non-zero ones: 3605000 ms gives "01 h 05 s 000 ms",
      // and 42 ms gives just "042 ms".
      if (h != 0) {
         if (h < 10) sb.append('0');
         sb.append(h).append(" h ");
      }
      if (m != 0) {
         if (m < 10) sb.append('0');
         sb.append(m).append(" m ");
      }
      if (s != 0) {
         if (s < 10) sb.append('0');
         sb.append(s).append(" s ");
      }
      if (ms < 100) {
         sb.append('0');
         if (ms < 10)
            // ms < 10
            sb.append('0');
      }
      sb.append(ms).append(" ms");

      return sb.toString();
   }

   public static final int count(String src, char searchValue) {
      // Starting at -1 cancels the final iteration, whose search fails: "a,b,c" with ',' finds
      // index 1, then 3, then -1, so count ends at 2.
      int count = -1;
      int lastIndex = -1;

      if (src == null || src.length() == 0) count = 0;
      else
         do {
            lastIndex = src.indexOf(searchValue, lastIndex + 1);
            count++;
         } while (lastIndex != -1);

      return count;
   }

   /**
    * Returns the index of the occurrenceNumber-th match, counting from 1, or -1 when there are
    * fewer matches; 0 or a negative number also yields -1.
    */
   public static final int indexOf(String src, char searchValue, int occurenceNumber) {
      int idx = 0;
      int i;

      for (i = 0; i < occurenceNumber; i++) {
         idx = src.indexOf(searchValue, idx);
         if (idx < 0) return -1;
         else
            idx++;
      }

      // idx sits one past the last match after each step; for "a,b,c", ',' and 2, the matches are
      // at 1 and 3, idx ends at 4 and 3 is returned.
      return idx - 1;
   }

   public static final String repeatChar(char c, int count) {
      StringBuilder sb = new StringBuilder(count);
      for (int i = 0; i < count; i++)
         sb.append(c);

      return sb.toString();
   }

   /**
    * Left-pads src with c to exactly size characters, or keeps only its first size characters when
    * longer; null counts as "". ("42", 5, '0') gives "00042".
    */
   public static final String prependChar(String src, int size, char c) {
      if (src == null) src = "";

      int length = src.length();

      if (length == size) {
         return src;
      } else if (length < size) {
         char value[] = new char[size];
         // The source goes at the end of the array; the loop that follows fills the first size -
         // length cells with c.
         src.getChars(0, length, value, size - length);

         for (int i = 0; i < size - length; i++) {
            value[i] = c;
         }

         return new String(value);
      } else { // cas > size
         // Truncation keeps the left part: ("123456", 3) gives "123".
         return src.substring(0, size);
      }
   }

   public static final String prependChar(String src, int size) {
      return prependChar(src, size, ' ');
   }

   /**
    * Same padding and truncation as the String form, but appended to buffer without building an
    * intermediate string.
    */
   public static final void prependChar(StringBuilder buffer, String src, int size, char c) {
      if (src == null) src = "";

      int max = size - src.length();

      if (max == 0) {
         buffer.append(src);
         return;
      } else if (max > 0) {
         for (int i = 0; i < max; i++)
            buffer.append(c);
         buffer.append(src);
      } else {// cas > size
         src = src.substring(0, size);
         buffer.append(src);
      }
   }

   public static final void prependChar(StringBuilder buffer, String src, int size) {
      prependChar(buffer, src, size, ' ');
   }

   /**
    * Right-pads src with c to exactly size characters, or keeps only its first size characters
    * when longer; null counts as "". ("ab", 4, '.') gives "ab..".
    */
   public static final String appendChar(String src, int size, char c) {
      if (src == null) src = "";

      int length = src.length();

      if (length == size) {
         return src;
      } else if (length < size) {
         char value[] = new char[size];
         src.getChars(0, length, value, 0);

         for (int i = length; i < size; i++)
            value[i] = c;

         src = new String(value);
      } else { // cas > size
         src = src.substring(0, size);
      }

      return src;
   }

   public static final String appendChar(String src, int size) {
      return appendChar(src, size, ' ');
   }

   /**
    * Appends src followed by the padding to buffer, or only its first size characters when src is
    * longer.
    */
   public static final void appendChar(StringBuilder buffer, String src, int size, char c) {
      if (src == null) src = "";

      int max = size - src.length();

      if (max == 0) {
         buffer.append(src);
         return;
      } else if (max > 0) {
         buffer.append(src);
         for (int i = 0; i < max; i++)
            buffer.append(c);
      } else {// cas > size
         src = src.substring(0, size);
         buffer.append(src);
      }
   }

   public static final void appendChar(StringBuilder buffer, String src, int size) {
      appendChar(buffer, src, size, ' ');
   }

   /**
    * Both startIndex and endIndex are inclusive; the scan runs from endIndex down to startIndex.
    */
   public static int count(StringBuilder target, char searchValue, int startIndex, int endIndex) {
      int i, count = 0;

      for (i = endIndex; i >= startIndex; i--)
         if (target.charAt(i) == searchValue) count++;

      return count;
   }

   public static int count(StringBuilder target, char searchValue) {
      // Passes the last valid index; on an empty builder endIndex is -1, the loop never runs and 0
      // is returned.
      return count(target, searchValue, 0, target.length() - 1);
   }

   /**
    * Searches backwards from fromIndex, inclusive; a fromIndex at or past the end is clamped to
    * the last index, and a negative one yields -1.
    */
   public static int lastIndexOf(StringBuilder str, int ch, int fromIndex) {
      int i;
      int min = 0;
      int count = str.length();
      if (fromIndex >= count) i = count - 1;
      else
         i = fromIndex;
      for (; i >= min; i--)
         if (str.charAt(i) == ch) return i;
      return -1;
   }

   public static int lastIndexOf(StringBuilder str, int ch) {
      return lastIndexOf(str, ch, str.length());
   }

   /**
    * Literal substring search in a builder; a negative fromIndex counts as 0, and an empty
    * searchValue returns the start index without searching.
    */
   public static int indexOf(StringBuilder str, String searchValue, int fromIndex) {
      char[] searchArray = searchValue.toCharArray();
      char c;
      int searchPos = 0;
      int maxSearch = searchArray.length;
      int searchStart = 0;
      if (fromIndex > 0) searchStart = fromIndex;
      int len = str.length();
      // A pattern longer than the whole buffer can never match.
      if (maxSearch > len) return -1;
      if (maxSearch == 0) return searchStart;

      for (int i = searchStart; i < len; i++) {
         c = str.charAt(i);
         if (c == searchArray[searchPos]) {
            searchPos++;
         } else {
            // reprise juste après le début de la correspondance partielle
            i -= searchPos;
            searchPos = 0;
         }
         if (searchPos == maxSearch) {
            // The match ends at i, so it starts maxSearch - 1 earlier: "aab" and "ab" fail at
            // index 1, rewind to 0, resume at 1 and match by index 2, returning 2 - 2 + 1 = 1.
            return i - maxSearch + 1;
         }
      }

      return -1;
   }

   /**
    * 
    * @param str
    *           la chaine de caractères TampSB à extraire les 'blancs' en début de chaine
    */
   public static void leftTrim(StringBuilder str) {
      int len = str.length();
      int st = 0;

      // Every character up to ' ' counts as blank, including tabs, newlines and other control
      // characters.
      while ((st < len) && (str.charAt(st) <= ' ')) {
         st++;
      }
      if (st > 0) {
         str.delete(0, st);
      }
   }

   /**
    * 
    * @param str
    *           la chaine de caractères TampSB à extraire les 'blancs' en fin de chaine
    */
   public static void rightTrim(StringBuilder str) {
      int len = str.length();

      if (len != 0) {
         for (int i = len - 1; i >= 0; i--) {
            // Only the space character is removed here, unlike leftTrim and trim: a trailing tab
            // or newline stops the scan.
            if (str.charAt(i) != ' ')
               break;
            else
               len--;
         }
         str.setLength(len);
      }
   }

   /**
    * 
    * @param str
    *           la chaine de caractères TampSB à extraire les 'blancs' en début et en fin de chaine
    */
   public static void trim(StringBuilder str) {
      int len = str.length();
      int st = 0;

      while ((st < len) && (str.charAt(st) <= ' ')) {
         st++;
      }
      // The st < len bound stops the two scans from crossing, so an all-blank buffer is cut only
      // once, by the delete below.
      while ((st < len) && (str.charAt(len - 1) <= ' ')) {
         len--;
      }
      // The tail is cut before the head is deleted because len and st were measured on the
      // original positions; deleting first would shift them.
      if (len > 0) {
         str.setLength(len);
      }
      if (st > 0) {
         str.delete(0, st);
      }
   }

   /**
    * 
    * @param str
    *           la chaine de caractères à extraire le contenu des tags
    * @param startTag
    *           la chaine de caractère marquant le début
    * @param endTag
    *           la chaine de caractère marquant la fin
    * @param position
    *           le point de départ et l'indice renvoyé
    * 
    * @return le contenu demandé
    */
   public static String getTagContents(String str, String startTag, String endTag, ParsePosition position) {
      String s = null;
      int indexSave = position.getIndex();
      // The end tag is searched from one past the start tag's position, and from index 0 when no
      // start tag was found.
      int startPosition = str.indexOf(startTag, position.getIndex());
      int endPosition = str.indexOf(endTag, startPosition + 1);
      position.setErrorIndex(-1);

      // A lone end tag, or a start tag with no end tag after it, is a format error: the index is
      // restored, errorIndex becomes 0 and null is returned; when neither tag is found, null comes
      // back with errorIndex -1 and the index unchanged.
      if ((startPosition == -1 && endPosition >= 0) || startPosition > endPosition) {
         position.setIndex(indexSave);
         position.setErrorIndex(0);
      } else if (startPosition != -1) {
         // The index moves past the end tag so that the next call finds the following pair:
         // "<a>x</a>" from 0 gives "x" and sets the index to 8.
         position.setIndex(endTag.length() + endPosition);
         s = str.substring(startTag.length() + startPosition, endPosition);
      }

      return s;
   }

   /**
    * 
    * @param str
    *           la chaine de caractères à modifier
    * @param searchStr
    *           la chaine de caractère à remplacer
    * @param replaceStr
    *           la chaine de caractère de remplacement
    * @param position
    *           le point de départ et l'indice renvoyé
    * 
    * @return la chaine renvoyée
    */
   public static String replaceString(String str, String searchStr, String replaceStr, ParsePosition position) {
		// Replaces only the first occurrence at or after the position index; calling again with
		// the updated position walks through later occurrences one at a time.
		int startPosition = str.indexOf(searchStr, position.getIndex());
		int lenStr = str.length();
		int lenSearchStr = searchStr.length();
		position.setErrorIndex(-1);

		if (startPosition == -1) {
			// With no match, the index moves to the end of the string, so a loop of calls ends
			// there.
			position.setIndex(lenStr);
		} else {
			str = str.substring(0, startPosition) + replaceStr + str.substring(startPosition + lenSearchStr);
			// The index lands just after the inserted text, so the replacement is never searched
			// again: "a-b-c" with "-" to "+" from 0 gives "a+b-c" and index 2.
			position.setIndex(replaceStr.length() + startPosition);
		}

		return str;
	}

   /**
    * 
    * @param str
    *           la chaine de caractères à modifier
    * @param searchStr
    *           la chaine de caractère à remplacer
    * @param replaceStr
    *           la chaine de caractère de remplacement
    * 
    * @return la chaine renvoyée
    */
   public static String replaceString(String str, String searchStr, String replaceStr) {
      // The presence check avoids building a copy when there is nothing to replace.
      if (str.indexOf(searchStr) >= 0) return replaceString(new StringBuilder(str), searchStr, replaceStr).toString();
      else
         return str;
   }

   public static StringBuilder replaceString(StringBuilder str, String searchStr, String replaceStr) {
      int i = str.indexOf(searchStr);

      if (i >= 0) {
         while (i >= 0) {
            str.replace(i, i + searchStr.length(), replaceStr);
            // The next search starts after the inserted text, so a replacement that contains
            // searchStr is not replaced again: "aXbX" with "X" to "XX" gives "aXXbXX".
            i = str.indexOf(searchStr, i + replaceStr.length());
         }
      }

      return str;
   }

   /**
    * 
    * @param sb
    *           le StringBuilder à modifier pour supprimer les caractères '\n' et '\r'
    */
   public static StringBuilder deleteLineSeparator(StringBuilder sb) {
      int i;
      // Deleting from the end keeps the indices still to visit valid; lines are joined without
      // adding any space.
      for (i = sb.length() - 1; i >= 0; i--) {
         switch (sb.charAt(i)) {
            case '\n':
            case '\r':
               sb.deleteCharAt(i);
         }
      }

      return sb;
   }

   /**
    * 
    * @param str
    *           la chaine de caractère à modifier
    */
   public static final String deleteLineSeparator(String str) {
      boolean found = false;

      // The break leaves only the switch, so the loop still runs to the end; the builder copy is
      // made only when a line separator was found.
      for (int i = 0; i < str.length(); i++) {
         switch (str.charAt(i)) {
            case '\n':
            case '\r':
               found = true;
               break;
         }
      }
      if (found) {
         return deleteLineSeparator(new StringBuilder(str)).toString();
      } else {
         return str;
      }
   }

   /**
    * 
    * @param inputString
    *           la chaine contenant le caractère
    * @return vrai si la chaine est un entier sinon faux
    */
   public static final boolean isIntegerString(String inputString) {
      boolean z = false;
      if (inputString != null) {
         try {
            // Values outside the int range or with surrounding spaces fail, while a leading sign
            // such as "+5" passes.
            Integer.parseInt(inputString);
            z = true;
         } catch (Exception ex) {
         }
      }
      return z;
   }

   /**
    * 
    * @param inputString
    *           la chaine contenant le caractère
    * @return vrai si la chaine est un double sinon faux
    */
   public static final boolean isDoubleString(String inputString) {
      boolean z = false;
      try {
         // Null also yields false, because the exception raised by parseDouble is caught; text
         // such as "1e3" or "NaN" counts as a double.
         Double.parseDouble(inputString);
         z = true;
      } catch (Exception ex) {
      }
      return z;
   }

   /**
    * 
    * @param inputString
    *           la chaine contenant le caractère
    * @return vrai si la chaine est un booleen sinon faux
    */
   public static final boolean isBooleanString(String inputString) {
      return inputString != null
            && (inputString.equalsIgnoreCase("true") || inputString.equalsIgnoreCase("false"));
   }

   /**
    * 
    * @param inputString
    *           la chaine contenant le caractère
    * @return la valeur du booleen
    */
   public static final boolean largeValueToBoolean(String inputString) {
      // Case-insensitive "true", "on" or "yes" give true; every other value, including null,
      // "false" and "1", gives false.
      return inputString != null
            && (inputString.equalsIgnoreCase("true") || inputString.equalsIgnoreCase("on") || inputString
                  .equalsIgnoreCase("yes"));
   }

   public static final boolean isNullOrEmpty(String str) {
      return isNullOrEmpty(str, false);
   }

   /**
    * With applyTrim, a string made only of space characters also counts as empty; tabs or other
    * blanks make it non-empty.
    */
   public static final boolean isNullOrEmpty(String str, boolean applyTrim) {
      boolean z = false;

      if (str == null || str.length() == 0) z = true;
      else if (applyTrim) {
         // Returns false at the first non-space character found from the end.
         for (int i = str.length() - 1; i >= 0; i--)
            if (str.charAt(i) != ' ') return z;

         z = true;
      }

      return z;
   }

   public static final String toString(Date date, DateFormat format) {
      // A null date prints as the text "null" instead of going through the format.
      return (date == null) ? "null" : format.format(date);
   }

   /**
    * Cette methode permet de convertir un collection de chaînes de caractères en une chaîne de caractères sous la
    * forme
    * [valeur1]separateur[valeur...]separateur[valeurN]. Le separateur peut être une chaine de caractères quelconque.
    * Aucun test pour isNullOrEmpty... - Par défaut, capacité initiale de 128
    * 
    * @param sb
    *           : StringBuilder de sortie, si null, création d'un objet StringBuilder
    * @param c
    * @param separator
    *           : s'il est égal à null prend la valeur de ","
    * @param prefix
    *           : ignoré s'il est égal à null
    * @param suffix
    *           : ignoré s'il est égal à null
    * @return StringBuilder
    */
   public static final StringBuilder toString(StringBuilder sb, Collection c, String separator, String prefix,
         String suffix) {
      // Writes into sb, or into a new builder when sb is null; a null collection appends "null"
      // with no prefix or suffix.
      if (sb == null) sb = new StringBuilder(128);
      if (c == null) sb = sb.append("null");
      else {
         if (prefix != null) sb.append(prefix);
         if (separator == null) separator = ",";

         Iterator iter = c.iterator();
         while (iter.hasNext())
         // cette méthode ne teste pas que les objets de la Collection ont
         // redéfini la méthode toString()
         sb.append(iter.next().toString()).append(separator);

         // Each element was followed by a separator, so the last one is cut off; for an empty
         // collection nothing was appended and only prefix and suffix remain, giving "[]" with the
         // default brackets.
         if (c.size() > 0) sb.setLength(sb.length() - separator.length());

         if (suffix != null) sb.append(suffix);
      }
      return sb;
   }

   public static final StringBuilder toString(StringBuilder sb, Collection c, String separator) {
      return toString(sb, c, separator, "[", "]");
   }

   public static final StringBuilder toString(StringBuilder sb, Collection c) {
      return toString(sb, c, ",", "[", "]");
   }

   public static final String toString(Collection c, String separator, String prefix, String suffix) {
      return toString(null, c, separator, prefix, suffix).toString();
   }

   public static final String toString(Collection c, String separator) {
      return toString(null, c, separator, "[", "]").toString();
   }

   public static final String toString(Collection c) {
      return toString(null, c, ",", "[", "]").toString();
   }

   public static final byte[] hexaStringToByteArray(String hexa) throws NumberFormatException {
      int length = hexa.length();
      // Two hexadecimal digits make one byte, so an odd length cannot be decoded.
      if (length % 2 != 0) throw new NumberFormatException("Hexa string length invalid !");

      String s = hexa.toUpperCase();
      byte[] array = new byte[length / 2];

      for (int i = 0; i < length / 2; i++) {
         int high = Character.digit(s.charAt(i * 2), 16);
         int low = Character.digit(s.charAt(i * 2 + 1), 16);
         // Character.digit returns -1 for a character that is not a hexadecimal digit, which
         // rejects the whole string.
         if (high < 0 || low < 0) throw new NumberFormatException("Hexa string invalid !");
         // "0AFF" gives the bytes 10 and -1, since 15 * 16 + 15 = 255 wraps to -1 as a byte.
         array[i] = (byte) ((high * 16) + low);
      }

      return array;
   }

   public static final String byteArrayToHexaString(byte[] array) throws NumberFormatException {
      StringBuilder sb = new StringBuilder(array.length * 2);
      String str;

      for (int i = 0; i < array.length; i++) {
         // Adding 256 maps a negative byte to 0..255; single-digit results are padded to two, so
         // the bytes 10 and -1 give "0AFF", the inverse of hexaStringToByteArray.
         str = Integer.toHexString(array[i] < 0 ? array[i] + 256 : array[i]);
         if (str.length() == 1) sb.append('0');

         sb.append(str);
      }

      return sb.toString().toUpperCase();
   }

   public final static String collectionToString(Collection collection) {
      // Same joining as toString, but with empty prefix and suffix: a list of "a" and "b" gives
      // "a,b".
      return toString(collection, ",", "", "");
   }

   public final static String collectionToString(Collection collection, String valueSeparator) {
      return toString(collection, valueSeparator, "", "");
   }

   public final static List stringToCollection(String str) {
      // The cast holds because a null collection makes the four-argument form create an ArrayList.
      return (List) stringToCollection(str, ",", false, null);
   }

   public final static List stringToCollection(String str, String valueSeparator) {
      return (List) stringToCollection(str, valueSeparator, false, null);
   }

   public final static List stringToCollection(String str, String valueSeparator, boolean ignoreEmptyString) {
      return (List) stringToCollection(str, valueSeparator, ignoreEmptyString, null);
   }

   public final static Collection stringToCollection(String str, String valueSeparator, Collection collection) {
      return stringToCollection(str, valueSeparator, false, collection);
   }

    /**
     * Splits on a regex separator, trims each item and adds it to collection, creating an
     * ArrayList when it is null; with ignoreEmptyString, empty items are skipped.
     */
    public static final Collection stringToCollection(String str, String valueSeparator, boolean ignoreEmptyString, Collection collection) {
        if (collection == null)
            collection = new ArrayList(0);

        if (str != null) {
            // "a, b,,c" on "," gives "a", "b", "", "c", or "a", "b", "c" when empties are ignored;
            // an empty str still yields one empty item unless empties are ignored.
            String[] array = str.split(valueSeparator);
            String value;

            for (int i = 0; i < array.length; i++) {
                value = array[i].trim();
                if (ignoreEmptyString) {
                    if (value.length() != 0)
                        collection.add(value);
                } else {
                    collection.add(value);
                }
            }
        }
        return collection;
    }

   public final static List stringToIntegerCollection(String str) {
      return (List) stringToIntegerCollection(str, ",", null);
   }

   public final static List stringToIntegerCollection(String str, String valueSeparator) {
      return (List) stringToIntegerCollection(str, valueSeparator, null);
   }

   public final static Collection stringToIntegerCollection(String str, String valueSeparator, Collection collection) {
      if (collection == null) collection = new ArrayList(0);

      if (!isNullOrEmpty(str, true)) {
         // A blank or space-only str gives an empty collection; otherwise every trimmed item must
         // parse as an int, so "1,,2" throws NumberFormatException.
         String[] array = str.split(valueSeparator);
         for (int i = 0; i < array.length; i++)
            collection.add(new Integer(array[i].trim()));
      }
      return collection;
   }

   public final static List stringToLongCollection(String str) {
      return (List) stringToLongCollection(str, ",", null);
   }

   public final static List stringToLongCollection(String str, String valueSeparator) {
      return (List) stringToLongCollection(str, valueSeparator, null);
   }

   public final static Collection stringToLongCollection(String str, String valueSeparator, Collection collection) {
      if (collection == null) collection = new ArrayList(0);

      if (!isNullOrEmpty(str, true)) {
         // Same rules as stringToIntegerCollection, with each trimmed item parsed as a long.
         String[] array = str.split(valueSeparator);
         for (int i = 0; i < array.length; i++)
            collection.add(new Long(array[i].trim()));
      }
      return collection;
   }

   public final static List stringToBooleanCollection(String str) {
      return (List) stringToBooleanCollection(str, ",", null);
   }

   public final static List stringToBooleanCollection(String str, String valueSeparator) {
      return (List) stringToBooleanCollection(str, valueSeparator, null);
   }

   public final static Collection stringToBooleanCollection(String str, String valueSeparator, Collection collection) {
      if (collection == null) collection = new ArrayList(0);

      if (!isNullOrEmpty(str, true)) {
         String[] array = str.split(valueSeparator);
         // Boolean.valueOf never throws: an item is true only when it equals "true" ignoring case,
         // and false otherwise.
         for (int i = 0; i < array.length; i++)
            collection.add(Boolean.valueOf(array[i].trim()));
      }

      return collection;
   }

   /**
    * Entries are split on the entrySeparator regex and each is parsed by addStringToMap; a given
    * map is filled and returned, otherwise a new HashMap.
    */
   public final static Map stringToMap(String value, String entrySeparator, String keyValueSeparator, Map map) {
      if (map == null) map = new HashMap();
      if ((value != null) && (value.length() != 0)) {
         String[] propsArray = value.split(entrySeparator);
         for (int i = 0; i < propsArray.length; i++) addStringToMap(propsArray[i], keyValueSeparator, map);
      }
      return map;
   }

   public final static Object[] stringToNumberArray(String value, String entrySeparator, Class classs)
         throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException,
         NoSuchMethodException {
      java.util.List list = new ArrayList();
      String[] tabValue = value.split(entrySeparator);

      // Looks up a public valueOf(String) on classs, such as Integer.valueOf, and calls it on each
      // item, which is not trimmed.
      Method method = classs.getMethod("valueOf", new Class[] { String.class });
      for (int i = 0; i < tabValue.length; i++) {
         String val = tabValue[i];
         // The target argument is ignored for a static method; a parsing failure inside valueOf
         // reaches the caller wrapped in InvocationTargetException.
         list.add(method.invoke(classs, new Object[] { val }));
      }
      return list.toArray(new Object[list.size()]);
   }

   /**
    * Adds one key/value entry split at the first literal keyValueSeparator, trimming both sides;
    * "a=1;b = 2;c" split on ";" and "=" yields a=1 and b=2, and "c" is dropped.
    */
   public final static Map addStringToMap(String value, String keyValueSeparator, Map map) {
      if ((value != null) && (value.length() != 0)) {
         // Recherche du premier séparateur clé/valeur
         int index = value.indexOf(keyValueSeparator);
         // An entry with no separator, or one that starts with it, adds nothing; a key seen again
         // replaces the earlier value through Map.put.
         if (index > 0) {
            String pKey = value.substring(0, index).trim();
            if (pKey.length() > 0)
               map.put(pKey, index == value.length() - 1 ? "" : value.substring(index + keyValueSeparator.length()).trim());
         }
      }
      return map;
   }

   public final static Map stringToMap(String value, String entrySeparator, String keyValueSeparator) {
      return stringToMap(value, entrySeparator, keyValueSeparator, null);
   }

   public static String mapToString(Map map, String entrySeparator, String keyValueSeparator) {
      String s;

      if (map.isEmpty()) s = "";
      else {
         StringBuilder sb = new StringBuilder();

         for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys and values are trimmed, matching what addStringToMap produces, so the text can
            // be parsed back when neither separator appears in them; order follows the map's
            // iteration.
            sb.append(entry.getKey().toString().trim()).append(keyValueSeparator)
                  .append(entry.getValue().toString().trim()).append(entrySeparator);
         }
         // Removes the separator that followed the last entry.
         sb.setLength(sb.length() - entrySeparator.length());
         s = sb.toString();
      }

      return s;
   }

   /**
    * Returns wantedName if unused; otherwise appends suffix with the toReplace placeholder set to
    * 1, 2 and so on until the name is unused.
    */
   public static String toUnusedName(Collection usedNames, String wantedName, String suffix, String toReplace) {
      String newName = wantedName;

      if (usedNames.contains(newName)) {
         // A suffix without the placeholder gets it appended, so suffix "_" with "#" yields names
         // such as "file_1".
         if (suffix.indexOf(toReplace) < 0) suffix += toReplace;

         // With the defaults, a used "doc" becomes "doc (1)", then "doc (2)"; replaceAll reads
         // toReplace as a regex and replaces every occurrence of it in the suffix.
         for (int i = 1; usedNames.contains(newName); i++)
            newName = wantedName + suffix.replaceAll(toReplace, Integer.toString(i));
      }

      return newName;
   }

   public static String toUnusedName(Collection usedNames, String wantedName) {
      return toUnusedName(usedNames, wantedName, " (R)", "R");
   }

   public static final boolean equals(String stringA, String stringB) {
      // Two nulls are equal; a null and a non-null string are not.
      return (stringA == stringB) || (stringA != null && stringA.equals(stringB));
   }

   public static final boolean equals(String stringA, String stringB, boolean nullEquality) {
      // Two nulls are equal only when nullEquality is true.
      return (stringA == null && stringB == null && nullEquality) || (stringA != null && stringA.equals(stringB));
   }

   public static final boolean isEmailAdress(String value) {
      return (value != null) && value.matches(PATTERN_EMAIL_ADRESS);
   }

   public static final boolean isEmailAddressList(String value) {
      boolean z = false;
      if (value != null) {
         // ';' and ',' both separate; items are trimmed, so a space after a separator is allowed.
         // "" fails; a trailing separator is dropped by split.
         String[] emailAdresses = value.replace(";", ",").split(",");
         for (int i = 0; i < emailAdresses.length; i++) {
            String emailAddress = emailAdresses[i].trim();
            if (!isEmailAdress(emailAddress)) return z;
         }
         z = true;
      }
      return z;
   }

   /**
    * Joins the toString of each element with separator between them; a null array gives "".
    */
   public static final String unsplit(Object[] objs, String separator) {
      StringBuilder res = new StringBuilder();

      if (objs != null) {
         for (int i = 0; i < objs.length; i++) {
            Object obj = objs[i];

            if (i > 0) res.append(separator);
            res.append(obj.toString());
         }
      }

      return res.toString();
   }

   public final static StringBuilder escapeReservedRegExpCharacter(StringBuilder sb) {
      // The backslash is escaped first so that the backslashes added by the following calls are
      // not doubled again; "a.b" becomes "a\.b".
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
      return escapeReservedRegExpCharacter(new StringBuilder(str)).toString();
   }

   /**
    * Truncates a String. This will turn "Now is the time for all good men" into "Now is the time for".
    * 
    * @param string
    *           the String to truncate
    * @param maxSize
    *           maximum length of result String
    * @return the truncated string
    */
   public static final String truncate(String string, int maxSize) {
      return (string.length() > maxSize) ? string.substring(0, maxSize) : string;
   }

   /**
    * Abbreviates a String using ellipses, the result being at most maxSize characters long.
    */
   public static final String abbreviate(String string, int maxSize) {
      if (string == null) {
         return null;
      }
      // Three characters go to the ellipsis, so at least one character of the text must remain.
      if (maxSize < 4) {
         throw new IllegalArgumentException("Minimum abbreviation width is 4");
      }
      // The ellipsis counts toward maxSize: ("abcdefgh", 6) gives "abc...", six characters long.
      return (string.length() > maxSize) ? truncate(string, maxSize - 3) + "..." : string;
   }

   /**
    * Convert the unsigned byte to hexa value on 2 hexa chars
    * 
    */
   public static String unsignedByteToHex(byte unsignedByte) {
      // Masking with 0xFF reads the byte as 0..255, so (byte) -1 gives "FF" rather than a negative
      // value.
      String hex = Integer.toHexString(unsignedByte & 0xFF).toUpperCase();

      // Values below 16 give a single digit, which is padded to two: 10 becomes "0A".
      if (hex.length() % 2 != 0) {
         hex = "0" + hex;
      }

      return hex;

   }

   /**
    * Convert the unsigned byte array to hexa, each byte being followed by the separator
    * 
    */
   public static String unsignedByteToHex(byte[] unsignedByteArray, String separator) {
      StringBuilder buffer = new StringBuilder(unsignedByteArray.length * 2);

      for (int i = 0; i < unsignedByteArray.length; i++) {
         buffer.append(unsignedByteToHex(unsignedByteArray[i]));
         // The separator follows every byte, including the last: the bytes 10 and -1 with ":" give
         // "0A:FF:".
         buffer.append(separator);
      }

      return buffer.toString();
   }

}
