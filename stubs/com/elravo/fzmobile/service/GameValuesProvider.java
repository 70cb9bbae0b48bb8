/* Stand-in for the overlay SDK's (fzmobile) game values: what the game tells the overlay's service. */
package com.elravo.fzmobile.service;

import java.io.Serializable;
import java.net.URI;

public interface GameValuesProvider extends Serializable {
    String getConsumerKey();
    String getConsumerSecret();
    String getGameVersion();
    String getPlayerLevel();
    URI getHost();
    boolean isDebugMode();
    boolean isGcmEnabled();
    String getCustomGcmSenderID();
}
