/*
 * Parses an AdVerifications element from a pull parser, collecting each Verification child in
 * document order and skipping any other child. The parser must start on the opening tag and ends
 * on the closing tag; require throws if either tag does not match.
 */
package vast.parser;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastVerifications extends VastNodeList {

    private final List<VastVerification> verifications = new ArrayList<>();

    VastVerifications(
            XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);

        parser.require(XmlPullParser.START_TAG, null, "AdVerifications");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (VastElement.matchesTag(name, "Verification")) {
                verifications.add(new VastVerification(parser));
            } else {
                skipTag(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "AdVerifications");
    }


    @NonNull
    public List<VastVerification> getVerifications() {
        // Returns the backing list itself, which is empty when no Verification children were
        // found, so changes a caller makes alter this object.
        return verifications;
    }
}
