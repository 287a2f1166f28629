package com.pm5.townhero.picker;

import java.io.Serializable;

/**
 * 사진/동영상 한 개. Picked files have a path; images already saved on the server have none and
 * keep their server data in the extra fields instead, with hidden set.
 */
public class MediaItem implements Serializable
{
	public String path;
	// "image" 또는 "video"
	public String type;
	public String extraOne;
	public String extraTwo;
	public String extraThree;
	public String extraFour;
	public boolean selected;
	public boolean pending;
	public boolean hidden;

	public MediaItem()
	{
	}
}
