/*
 * Holds a custom notification's title, body, collapsed and expanded layout names and image path,
 * filled by Gson from short JSON keys.
 */
package com.belveria.customnotif;

import com.google.gson.annotations.SerializedName;

public class NotificationMetaData {
	@SerializedName( "t")
	public String title;
    @SerializedName( "b")
	public String body;
	@SerializedName( "clfn")
	public String collapsedLayoutFileName;
	@SerializedName( "elfn")
	public String expandedLayoutFileName;
    @SerializedName( "ip")
    public String imagePath;
}
