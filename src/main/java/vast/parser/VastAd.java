/*
 * Parses one VAST Ad element from a pull parser that must sit on its start tag, leaving the parser
 * on the matching end tag; require throws if either tag differs. An InLine or Wrapper child
 * becomes the ad content, and any other child is skipped. If several content children appear the
 * last one wins, and if none does, getAd returns null.
 */
package vast.parser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastAd extends VastElement {

    private static final String[] attributeNames = {"id"};

    private VastAdContent ad;

    VastAd(
            XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);
        parser.require(XmlPullParser.START_TAG, null, "Ad");

        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other events that are not start tags between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (VastElement.matchesTag(name, "InLine")) {
                ad = new VastInLine(parser);
            } else if (VastElement.matchesTag(name, "Wrapper")) {
                ad = new VastWrapper(parser);
            } else {
                skipTag(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Ad");
    }

    @NonNull
    @Override
    public String[] getAttributeNames() {
        return attributeNames;
    }


    @Nullable
    public VastAdContent getAd() {
        return ad;
    }
}
