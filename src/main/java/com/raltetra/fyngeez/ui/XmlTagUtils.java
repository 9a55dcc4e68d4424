/*
 * Checks performed while parsing keyboard layout XML: a required attribute must be present, and a
 * tag must close immediately. Each failure is thrown as an XmlPullParserException subtype whose
 * message includes the parser's position.
 */
package com.raltetra.fyngeez.ui;

import android.content.res.TypedArray;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlTagUtils {

    /**
     * Throws when the attribute is absent; attributeName "width" and tagName "Row" give "No width
     * attribute found in <Row/>".
     */
    public static void requireAttribute(TypedArray tagAttrs, int attributeId,
                                        String attributeName, String tagName, XmlPullParser xml) throws XmlLayoutException {
        if (!tagAttrs.hasValue(attributeId)) {
            throw new XmlLayoutException("No " + attributeName + " attribute found in <" + tagName + "/>", xml);
        }
    }

    public static void requireEndTag(String tagName, XmlPullParser xml)
            throws IOException, XmlPullParserException {
        // Advances the parser by one event, so any text between the tags, whitespace included,
        // makes the check fail.
        int eventType = xml.next();

        if (eventType != XmlPullParser.END_TAG || !tagName.equals(xml.getName())) {
            throw new NonEmptyTagException(xml, tagName);
        }
    }

    /** An exception indicating that a tag is not empty as expected. */
    public static final class NonEmptyTagException extends XmlLayoutException {
        public NonEmptyTagException(XmlPullParser xml, String tagName) {
            super(tagName + " must be empty tag", xml);
        }
    }

    /** An exception collecting a broken XML layout. */
    public static class XmlLayoutException extends XmlPullParserException {
        public XmlLayoutException(String msg, XmlPullParser xml) {
            // Appends the parser's position description, so every layout error names where the
            // parser stopped.
            super(msg + " at " + xml.getPositionDescription());
        }
    }
}
