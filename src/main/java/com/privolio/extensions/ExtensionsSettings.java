/*
 * Build-wide constants for the extensions: service identifiers and keys for billing and crash
 * reporting, plus the storage thresholds that fillProgramDirectories uses when choosing where
 * assets live.
 */
package com.privolio.extensions;

public class ExtensionsSettings {
	
	public static final String HOCKEY_APP_ID                             = "YOUR_HOCKEY_APP_ID";

	public static final String GIPAY_BILLING_SDK_KEY                     = "YOUR_GIPAY_BILLING_SDK_KEY";
	public static final String GIPAY_BILLING_DEFAULT_USER_ID             = "TestUserIDIvanovo";
	public static final int    GIPAY_BILLING_APP_ID                      = 19;
    public static final String GIPAY_BILLING_VERIFICATION_PUBLIC_KEY     = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFcy1lDpFMJPhQpTnciICGu2B8JqFz7cie7Q2MLu6tsbafqiiG7b70dtMfRgMrqdJia0WaqxGoSKEwT6xKBsAfSIi9hRLS6q3gepeQe4AeDtqmYBY1dwPZHO7bf6FXVPWUIn8QixQ8JBTWyLyTLRA5GAVirYbps9+qqeVZR97k3wIDAQAB";
    public static final String GPLAY_BILLING_PUBLIC_KEY                  = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAozI3J6EN3qRJWT0XZWvVURbnhTG9XSjTOLXjrSjv0JOAWhbKpdF/S+RQj4QhtqcHewQ08kCyjiCibmY05V2cCIHuUSjjHNDTGoGTFNHf9tYh0OJqNMjTdnSb0V48qDJZhvncLDizF9Gp+rthF7fRJV11EncwFS+wqH/Vf2Bixob/K70yMSO3Wv1QNb64VF9+29vmlobdSp277+YWlmPfYp7ROsJKy+z2UvkvkEuK8YtxcdcCSdJwkvuXMUV14zVmjkLIKIRJXYG3p4hsHtCV7JXcdDWCyyjC/AZkOu6Q/4hlzLi2ITDenPoZ0Vxy7MvmI5dlX6z/kaAhYBPyt+BCswIDAQAB";
	/**
	 * Threshold used when DeviceInfo.isHDDevice() is true. It is compared directly with
	 * DeviceInfo's free internal and external memory figures, so it must be in the same units.
	 */
	public static final long   NEED_FREESPACE_HD					     = 650L;
    /**
     * Threshold for all other devices. Internal storage is kept whenever its free space reaches
     * this value.
     */
    public static final long   NEED_FREESPACE_SD                         = 250L;
}
