/* Stand-in for the overlay SDK's (fzmobile) settings: the game's values, carried to FzService in an Intent. */
package com.elravo.fzmobile.common;

import com.elravo.fzmobile.service.GameValuesProvider;

import java.io.Serializable;

public class Settings implements Serializable {
    private static final long serialVersionUID = 1L;
    private final GameValuesProvider mValues;

    public Settings(GameValuesProvider values) {
        mValues = values;
    }

    public GameValuesProvider getValuesProvider() {
        return mValues;
    }
}
