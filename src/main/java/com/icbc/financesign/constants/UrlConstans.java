/*
 * Holds the bank service's host, which the mode can change, and builds the upload URL from it.
 */
package com.icbc.financesign.constants;

public class UrlConstans {

    /**
     * The bank's service hosts, one a mode.
     */
    public enum ModeType {
        PRODUCT("https://fsign.bank.example");

        public final String serviceUrl;

        ModeType(String serviceUrl) {
            this.serviceUrl = serviceUrl;
        }
    }

    /**
     * Host of the bank's signing service; the mode sets it.
     */
    public static String URL_SERVICE = ModeType.PRODUCT.serviceUrl;

    /**
     * Path of the image upload on the signing service.
     */
    public static final String UPLOAD_IMAGE_PATH = "/financesign/uploadImage";

    /**
     * Joined on each call, so a mode set later is picked up: the current host followed by
     * /financesign/uploadImage.
     */
    public static String getUploadImageUrl() {
        return URL_SERVICE + UPLOAD_IMAGE_PATH;
    }
}
