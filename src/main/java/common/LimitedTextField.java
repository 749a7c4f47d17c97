/*
 * Caps the field's text at maxLength characters with a document filter that trims each insert or
 * replacement to the room left, so typed and pasted text are both cut.
 */
package common;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that holds at most a given number of characters; longer input is cut off.
 */
public class LimitedTextField extends JTextField {
    public LimitedTextField(int maxLength) {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs)
                    throws BadLocationException {
                // Routes plain inserts through replace with nothing removed, so one rule trims
                // both cases.
                replace(fb, offset, 0, text, attrs);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                // The replaced characters count as freed: limit 8, length 6, replacing 2 gives
                // room 8 - 4 = 4, so "abcdef" becomes "abcd".
                int room = maxLength - (fb.getDocument().getLength() - length);
                if (text != null && text.length() > room) {
                    // A field already over its limit gives negative room; the clamp then inserts
                    // nothing instead of failing in substring.
                    text = text.substring(0, Math.max(room, 0));
                }
                super.replace(fb, offset, length, text, attrs);
            }
        });
    }
}
