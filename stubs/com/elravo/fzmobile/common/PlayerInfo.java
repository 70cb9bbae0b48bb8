/* Stand-in for the overlay SDK's (fzmobile) player info: a type only, as the game answers none. */
package com.elravo.fzmobile.common;

public class PlayerInfo {
}
