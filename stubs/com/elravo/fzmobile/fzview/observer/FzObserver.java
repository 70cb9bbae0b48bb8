/* Stand-in for the overlay SDK's (fzmobile) observer: what the overlay tells the game. */
package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.PlayerInfo;

public interface FzObserver {
    void onUserReward(String item, int amount);
    void onOfferShow();
    void onOfferHide();
    void onNewsUpdate(int newsCount);
    void onEventsCountChange(int eventsCount);
    void onUserData(String data);
    void didReceiveUnknownJSMessage(String method, String params);
    void onHide();
    void onShow();
    PlayerInfo getPlayerInfo();
}
