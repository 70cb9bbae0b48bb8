/* Stand-in for the maker's support and news overlay SDK (fzmobile): the pages it can show. */
package com.elravo.fzmobile;

public class Constants {
    public enum Location {
        PAGE_EMPTY, PAGE_SUPPORT_FAQ, PAGE_SUPPORT_NEW, PAGE_SUPPORT_HISTORY, PAGE_GAMES, PAGE_NEWS_FEED, PAGE_PROFILE
    }
}
