/*
 * Checks the Bundle that VkontakteMessage.getBundle builds for each action. Feed fields go under
 * their own keys and null fields are left out. A photo becomes a PNG upload bundle and uses up its
 * bitmap, and other actions give an empty bundle.
 */
package com.privolio.extensions.network.social.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.privolio.extensions.network.social.SNMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VkontakteMessageTest {
    @Test
    public void feedBundleKeepsEachFieldUnderItsKeyAndOmitsNulls() {
        VkontakteMessage msg = new VkontakteMessage("Castle");
        msg.setLink("http://example.test/c");
        msg.setCaption("My castle");
        msg.setName("name");
        Bundle b = msg.getBundle();
        assertEquals("Castle", b.getString("message"));
        assertEquals("http://example.test/c", b.getString("link"));
        assertEquals("My castle", b.getString("caption"));
        assertEquals("name", b.getString("name"));
        // Fields that were never set get no key.
        assertFalse(b.containsKey("picture"));
        assertFalse(b.containsKey("description"));
        // With a null message and nothing set, the bundle is empty.
        assertTrue(new VkontakteMessage(null).getBundle().isEmpty());
    }

    @Test
    public void photoBundleCarriesPngOnceOtherActionsNothing() {
        VkontakteMessage msg = new VkontakteMessage("Look");
        msg.setAction(SNMessage.Action.Photo);
        msg.setBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        Bundle b = msg.getBundle();
        assertEquals("photos.upload", b.getString("method"));
        assertEquals("Look", b.getString("message"));
        byte[] png = b.getByteArray("picture");
        // The PNG signature begins with 0x89 followed by 'P'.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        // Building the bundle clears the bitmap, so a second call has no picture and returns an
        // empty bundle.
        assertNull(msg.getBitmap());
        assertTrue(msg.getBundle().isEmpty());

        // UsedPromo gives an empty bundle even with a link set.
        msg.setAction(SNMessage.Action.UsedPromo);
        msg.setLink("http://example.test/c");
        assertTrue(msg.getBundle().isEmpty());
    }
}
