/*
 * Checks that OAuthHelper keeps an access token and screen name on the application context, so a
 * second helper built on the same context reads them back. It also checks that configureOAuth
 * hands the stored token only to a Twitter instance that has none of its own.
 */
package com.privolio.extensions.network.social.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

@RunWith(RobolectricTestRunner.class)
public class OAuthHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A twitter4j instance with consumer credentials set and no access token.
     */
    private static Twitter twitter() {
        return new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey("ck").setOAuthConsumerSecret("cs").build())
                .getInstance();
    }

    @Test
    public void storedTokenIsFoundByANewHelper() {
        OAuthHelper helper = new OAuthHelper(ctx);
        assertFalse(helper.hasAccessToken());
        // Before anything is stored, the screen name is the TWEET_SCREEN_NONAME placeholder.
        assertEquals(OAuthHelper.TWEET_SCREEN_NONAME, helper.getScreenName());

        helper.setScreenName("castle_builder");
        helper.storeAccessToken(new AccessToken("42-abc", "secret"));
        OAuthHelper loaded = new OAuthHelper(ctx);
        assertTrue(loaded.hasAccessToken());
        assertEquals("42-abc", loaded.accessToken.getToken());
        assertEquals("secret", loaded.accessToken.getTokenSecret());
        // twitter4j takes the user id from the token text before the dash, so "42-abc" gives 42.
        assertEquals(42, loaded.getTwitterId());
        assertEquals("castle_builder", loaded.getScreenName());
    }

    @Test
    public void configureOAuthGivesTheStoredTokenOnlyToATwitterWithout() throws Exception {
        OAuthHelper helper = new OAuthHelper(ctx);
        helper.storeAccessToken(new AccessToken("42-abc", "secret"));
        Twitter fresh = twitter();
        helper.configureOAuth(fresh);
        assertEquals("42-abc", fresh.getOAuthAccessToken().getToken());

        Twitter signedIn = twitter();
        // An instance that already has a token keeps it; configureOAuth does not overwrite it.
        signedIn.setOAuthAccessToken(new AccessToken("7-own", "own-secret"));
        helper.configureOAuth(signedIn);
        assertEquals("7-own", signedIn.getOAuthAccessToken().getToken());
    }
}
