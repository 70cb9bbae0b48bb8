package com.eltenix.core.data.consts;

/**
 * Social networks whose connects and posts ElteNix records.
 */
public enum SocialNetwork {
    Facebook, Twitter, Vk
}
