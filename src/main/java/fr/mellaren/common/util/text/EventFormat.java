/*
 * Declares the public format and parse methods of java.text.Format together with listener
 * registration. A Format subclass such as DefaultEventFormat can therefore be used through this
 * interface, with Format itself supplying most of the methods.
 */
package fr.mellaren.common.util.text;

import fr.mellaren.common.util.text.event.FormatListener;

import java.text.AttributedCharacterIterator;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;

public interface EventFormat {

    public void addListener(FormatListener listener);

    public String format(Object obj);

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos);

    public AttributedCharacterIterator formatToCharacterIterator(Object obj);

    public Object parseObject(String source) throws ParseException;

    public Object parseObject(String source, ParsePosition pos);

    public void removeListener(FormatListener listener);

}
