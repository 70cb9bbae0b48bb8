/*
 * Checks how TwitterMessage.getMessage joins message, description and link for each action, and
 * how it shortens text that is over 140 characters.
 */
package com.privolio.extensions.network.social.tw;

import static org.junit.Assert.assertEquals;

import com.privolio.extensions.network.social.SNMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterMessageTest {
    private static String text(SNMessage.Action action, String message, String descr, String link) {
        TwitterMessage msg = new TwitterMessage(message);
        msg.setAction(action);
        msg.setDescription(descr);
        msg.setLink(link);
        return msg.getMessage();
    }

    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void joinsMessageDescriptionAndLinkByAction() {
        // Feed appends the description as given and then " link". Photo puts a space before both
        // description and link. With both null, Photo still leaves "Look " while Feed gives the
        // message alone.
        assertEquals("Built a castle today http://example.test/c",
                text(SNMessage.Action.Feed, "Built a castle", " today", "http://example.test/c"));
        assertEquals("Promo used! http://example.test/p", text(SNMessage.Action.UsedPromo, "Promo used", "!", "http://example.test/p"));
        assertEquals("Look nice http://example.test/c", text(SNMessage.Action.Photo, "Look", "nice", "http://example.test/c"));
        assertEquals("Look ", text(SNMessage.Action.Photo, "Look", null, null));
        assertEquals("Built a castle", text(SNMessage.Action.Feed, "Built a castle", null, null));
    }

    @Test
    public void over140DropsTrailingTagsThenCutsTo139() {
        String x = repeat('x', 100);
        // The full text is 100 + 47 + 3 + 1 + 1 = 152 characters. Both tags and the link are gone
        // from the result, leaving just the 100 x's.
        assertEquals(x, text(SNMessage.Action.Feed, x, " #" + repeat('a', 45) + " #b", "L"));
        // The full text is 100 + 17 + 1 + 30 = 148 characters. The result keeps only " #castle",
        // with no link.
        assertEquals(x + " #castle", text(SNMessage.Action.Feed, x, " #castle #kingdom", repeat('y', 30)));
        // 150 x's have no tag to drop, so they are cut to 139.
        assertEquals(repeat('x', 139), text(SNMessage.Action.Feed, repeat('x', 150), "", ""));
        String exact = repeat('x', 139);
        // 139 x's plus the photo's trailing space make exactly 140, which is kept whole.
        assertEquals(exact + " ", text(SNMessage.Action.Photo, exact, null, null));
    }
}
