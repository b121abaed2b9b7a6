package com.startapp.android.publish.ads.click.params;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Parameters common to the ad library's URLs: the ad, its type and cache time, and the app's
 * package. Subclasses add their own parameters in buildUrl. Nothing here opens a connection.
 */
public abstract class BaseParams implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized params readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    /** Address the parameters are appended to. */
    public static final String URL_BASE = "https://ads.example.invalid/click?";
    /** Characters kept as they are besides letters and digits; the rest are percent-escaped. */
    private static final String SAFE = "-._~:/?&=";

    private final String adId;
    private final int adType;
    private final int cacheTtl;
    private final String packageName;

    public BaseParams(String adId, int adType, int cacheTtl, String packageName) {
        this.adId = adId;
        this.adType = adType;
        this.cacheTtl = cacheTtl;
        this.packageName = packageName;
    }

    public String getUrlBase() {
        // Values are joined as they are. formatUrl keeps '&' and '=', so it can run over the whole
        // URL without changing the parameter layout.
        return URL_BASE + "adId=" + adId + "&at=" + adType + "&ct=" + cacheTtl;
    }

    public String getSuffixParams() {
        return "&pk=" + packageName;
    }

    /**
     * Escapes unsafe characters as UTF-8 percent codes (a space becomes %20), keeping ":/?&=".
     */
    public String formatUrl(String url) {
        StringBuilder out = new StringBuilder();
        // This works on UTF-8 bytes. For example, 'é' is two bytes and becomes %C3%A9.
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            // The c < 0x80 check comes first because isLetterOrDigit would accept a byte such as
            // 0xC3 as a letter.
            if (c < 0x80 && (Character.isLetterOrDigit(c) || SAFE.indexOf(c) >= 0)) {
                out.append((char) c);
            } else {
                // "%%" gives a literal percent sign and %02X gives two uppercase hex digits. For
                // example, a space (0x20) becomes %20.
                out.append(String.format("%%%02X", c));
            }
        }
        return out.toString();
    }

    public abstract String buildUrl();
}
