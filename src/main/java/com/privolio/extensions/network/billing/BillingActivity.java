package com.privolio.extensions.network.billing;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of the main activity: BillingManager casts the activity it is given to Cocos2dxActivity.
 */
public class BillingActivity extends Cocos2dxActivity {
}
