/*
 * A Format that ignores the object it is given and emits its fixed pattern text. It parses by
 * matching that same text at the current position.
 */
package fr.mellaren.common.util.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class StaticTextFormat extends Format implements PatternFormat {

private static final long serialVersionUID = -1869194540172675981L;
private String pattern = "";

public StaticTextFormat() {
    super();
}

public StaticTextFormat(String pattern) {
    this.pattern = pattern;
}

/**
 * @see PatternFormat#getPattern()
 */
public String getPattern() {
    return pattern;
}

@Override
public StringBuffer format(Object obj, StringBuffer result, FieldPosition fieldPosition) {
    // With an empty or null pattern, nothing is appended and the field position is left alone.
    if (!StringUtilities.isNullOrEmpty(pattern)) {
        result.append(pattern);
        fieldPosition.setEndIndex(fieldPosition.getBeginIndex() + pattern.length());
    }
    return result;
}

@Override
public Object parseObject(String source, ParsePosition pos) {
    if (StringUtilities.isNullOrEmpty(pattern)) {
        return "";
    }
    // Advances by the pattern length only when the source matches the pattern there.
    int index = pos.getIndex();
    // On a mismatch, the error index marks the failed position and the index stays put. For
    // example, pattern "km" at index 2 of "12km" moves the index to 4.
    if (!source.startsWith(pattern, index)) {
        pos.setErrorIndex(index);
        return null;
    }
    pos.setIndex(index + pattern.length());
    return pattern;
}
}
