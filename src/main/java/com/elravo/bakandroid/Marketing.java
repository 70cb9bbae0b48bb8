/*
 * Sends game events and activity lifecycle calls to several analytics, attribution and ad
 * libraries through one lazily created instance. Construction takes the current activity from
 * ExtensionsManager and runs initialize. Initialize sets up each library and stores the
 * MobileAppTracker, Google Analytics Tracker and Facebook AppEventsLogger that later calls share.
 * The hosting activity drives the lifecycle methods, while the public event methods post their
 * work to the UI thread. Every library call sits in a try block, so a thrown Exception is printed
 * and never passed to the caller.
 */
package com.elravo.bakandroid;

import android.app.Activity;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.SocialNetwork;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.privolio.extensions.ExtensionsManager;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class Marketing {

    /**
     * These are the socialType values that social_connect and social_post accept, and each maps to
     * one SocialNetwork constant. Any other number sends nothing.
     */
    protected static final int FACEBOOK = 0;
    protected static final int TWITTER = 1;
    protected static final int VK = 2;

    protected static Marketing mMarketing = null;
    /**
     * These fields are set in initialize and stay null if it throws before reaching them. Later
     * calls then fail inside their own try blocks.
     */
    protected MobileAppTracker mobileAppTracker = null;

    protected Activity mActivity = null;
    protected Tracker mTracker = null;
    protected AppEventsLogger logger = null;

    /**
     * The activity must be captured before initialize runs, because initialize hands it, or its
     * application context, to each library.
     */
    public Marketing() {
        mActivity = ExtensionsManager.sharedInstance();
        initialize();
    }

    /**
     * The first call builds the instance and so runs initialize, and every later call returns that
     * same object.
     */
    public static Marketing getInstance() {
        if(mMarketing == null) mMarketing = new Marketing();
        return mMarketing;
    }

    protected void onStart() {
        // Both calls share one try block, so an exception from Chartboost.onStart skips
        // ElteNix.startSession for this start.
        try {
            Chartboost.onStart(mActivity);
            // Paired with ElteNix.endSession in onStop.
            ElteNix.startSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onStop() {
        // As in onStart, a Chartboost exception here skips ElteNix.endSession.
        try {
            Chartboost.onStop(mActivity);
            ElteNix.endSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onPause()
    {
        try {
            Chartboost.onPause(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy()
    {
        try {
            Chartboost.onDestroy(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onBackPressed() {
        try {
            // Returns true only when Chartboost reports that it handled the press. A false result,
            // including one after an exception, lets the activity go back as usual.
            if(Chartboost.onBackPressed()) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void onResume()
    {
        try {
            // Each resume sets referral sources and measures a session, resends AppsFlyer
            // tracking, then resumes Chartboost and reports activation to Facebook. If
            // mobileAppTracker is null because initialize failed early, the exception skips every
            // later call here.
            mobileAppTracker.setReferralSources(mActivity);
            mobileAppTracker.measureSession();
            AppsFlyerLib.sendTracking(mActivity.getApplicationContext());

            Chartboost.onResume(mActivity);
            AppEventsLogger.activateApp(mActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialize()
    {
        // The steps run in order, so an exception at any step leaves the libraries and fields
        // after it unset. mobileAppTracker is assigned before the thread at the end starts reading
        // it.
        try {

            MobileAppTracker.init(mActivity.getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
            mobileAppTracker = MobileAppTracker.getInstance();

            // The key has to be set before the first sendTracking, and onResume repeats that call
            // on each resume.
            AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
            AppsFlyerLib.sendTracking(mActivity.getApplicationContext());

            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(mActivity, "YOUR_FLURRY_API_KEY");

            Chartboost.startWithAppId(mActivity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");

            // The conversion is reported with an empty label, a value of "0" and the repeatable
            // flag off.
            AdWordsConversionReporter.reportWithConversionId(mActivity.getApplicationContext(), "YOUR_ADWORDS_CONVERSION_ID", "", "0", false);

            // The tracker kept here carries every Google Analytics hit that the event methods
            // send.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mActivity.getApplication());
            mTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");

            ElteNix.init(
                    mActivity.getApplicationContext(),
                    "YOUR_ELTENIX_APP_ID",
                    "YOUR_ELTENIX_SECRET_KEY");

            logger = AppEventsLogger.newLogger(mActivity);

            // Play services does not allow getAdvertisingIdInfo to run on the main thread, and the
            // call blocks, so the lookup gets its own thread. Its result reaches mobileAppTracker
            // some time after initialize returns.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
                        mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                    } catch(Exception e) {
                        // fall back to the Android ID
                        mobileAppTracker.setAndroidId(Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like every event method, this one posts to the UI thread and returns at once. The step
     * number goes only to ElteNix.
     */
    public void tutorial_step(final int tutorialStep) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ElteNix.tutorialCompleted(tutorialStep);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Besides the tutorial start, it sends a Level start labelled "1". A later level_up(2) reports
     * that level as completed.
     */
    public void tutorial_start() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Tutorial")
                            .setAction("start")
                            .setLabel("0")
                            .build());

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Level")
                            .setAction("start")
                            .setLabel("1")
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void tutorial_complete() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The event goes to MobileAppTracker, AppsFlyer with an empty value, Google
                    // Analytics and Facebook, in that order. For Facebook, 1.0 is the event's
                    // value to sum.
                    mobileAppTracker.measureEvent("tutorial_complete");
                    AppsFlyerLib.sendTrackingWithEvent(mActivity.getApplicationContext(), "tutorial_complete", "");

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Tutorial")
                            .setAction("Completed")
                            .setLabel("0")
                            .build());

                    logger.logEvent("fb_mobile_tutorial_completion", 1.0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void inapp_purchase(final float revenueAmount,
                               final String currency,
                               final String transactionId,
                               final String productName,
                               final String inAppBundleId,
                               final String category) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Locale.US keeps a dot as the decimal separator whatever the device locale,
                    // and %.2f gives two places, so 4.5f becomes "4.50" and 2.999f becomes "3.00".
                    String price = String.format(Locale.US, "%.2f", revenueAmount);
                    mobileAppTracker.measureEvent(new MATEvent("purchase")
                            .withRevenue(revenueAmount)
                            .withCurrencyCode(currency));
                    // AppsFlyer's currency is set before the event, so this price string is
                    // reported in it.
                    AppsFlyerLib.setCurrencyCode(currency);
                    AppsFlyerLib.sendTrackingWithEvent(mActivity.getApplicationContext(), "purchase", price);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Purchase")
                            .setAction("Completed")
                            .setLabel(price)
                            .build());
                    mTracker.send(new HitBuilders.ItemBuilder()
                            .setTransactionId(transactionId)
                            .setName(productName)
                            .setSku(inAppBundleId)
                            .setCategory(category)
                            .setPrice(revenueAmount)
                            .setQuantity(1)
                            .setCurrencyCode(currency)
                            .build());
                    ElteNix.realPayment(transactionId, revenueAmount, productName, currency);

                    BigDecimal amount = new BigDecimal(revenueAmount);
                    // Currency.getInstance throws for a code that is not ISO 4217, such as "ABC".
                    // By then the other trackers have already been called, so only the Facebook
                    // purchase is lost.
                    Currency cur = Currency.getInstance(currency);
                    logger.logPurchase(amount, cur);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For level 5, Google Analytics gets a Level Completed event labelled "4" and a Level start
     * labelled "5". ElteNix gets the level with a Gold and Real map, and Facebook gets the level
     * as the event's value.
     */
    public void level_up(final int level, final int gold, final int real) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Level")
                            .setAction("Completed")
                            .setLabel(Integer.toString( level - 1 ))
                            .build());
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Level")
                            .setAction("start")
                            .setLabel(Integer.toString( level ))
                            .build());

                    HashMap<String, Integer> resources = new HashMap<String, Integer>();
                    resources.put("Gold", gold);
                    resources.put("Real", real);
                    ElteNix.levelUp(level, resources);

                    logger.logEvent("fb_mobile_level_achieved", level);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void open_window(final String windowName) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The screen name stays set on the shared tracker, so later hits carry it
                    // until another open_window replaces it.
                    mTracker.setScreenName(windowName);
                    mTracker.send(new HitBuilders.AppViewBuilder().build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void social_connect(final int socialType) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A socialType outside the three constants leaves this null, and nothing is
                    // sent.
                    SocialNetwork socialNetwork = null;
                    switch (socialType) {
                        case FACEBOOK: socialNetwork = SocialNetwork.Facebook; break;
                        case TWITTER: socialNetwork = SocialNetwork.Twitter; break;
                        case VK: socialNetwork = SocialNetwork.Vk; break;
                    }
                    if(socialNetwork != null)
                        ElteNix.socialNetworkConnect(socialNetwork);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void social_post(final int socialType, final String reason) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The mapping is the same as in social_connect, and reason goes to ElteNix
                    // unchanged.
                    SocialNetwork socialNetwork = null;
                    switch (socialType) {
                        case FACEBOOK: socialNetwork = SocialNetwork.Facebook; break;
                        case TWITTER: socialNetwork = SocialNetwork.Twitter; break;
                        case VK: socialNetwork = SocialNetwork.Vk; break;
                    }
                    if(socialNetwork != null)
                        ElteNix.socialNetworkPost(socialNetwork, reason);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void new_app_version(final String version) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The class is named in full because the imported Settings is
                    // android.provider.Settings.
                    com.facebook.Settings.setAppVersion(version);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
