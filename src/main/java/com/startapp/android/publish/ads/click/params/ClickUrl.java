/*
 * Carries a clicked ad's list position and open mode next to the base ad parameters, and adds them
 * to the click URL as pn and po query pairs.
 */
package com.startapp.android.publish.ads.click.params;

public class ClickUrl extends BaseParams{
	private static final long serialVersionUID = 1L;
	private int position;
	private OpenMode openMode;

	public enum OpenMode {        
        INAPP,
        EXTERNAL
    }
	
	public ClickUrl(String adId, int adType, int cacheTtl, int position, OpenMode openMode, String packageName) {
		super(adId, adType, cacheTtl, packageName);
		this.position = position;
		this.openMode = openMode;
    }
    
	/**
	 * For position 3 this yields "&pn=3".
	 */
	private String positionParam() { return "&pn=" + getPosition(); }
	/**
	 * Uses the enum constant's name, so the value is INAPP or EXTERNAL.
	 */
	private String openModeParam() { return "&po=" + getOpenMode().toString(); }
	
	public int getPosition() {
		return position;
	}

	// Base part, then open mode, position and the common suffix.
	@Override
	public String buildUrl() {
		return formatUrl(getUrlBase() + openModeParam() + positionParam() + getSuffixParams());
	}

	public OpenMode getOpenMode() {
		return openMode;
	}
}
