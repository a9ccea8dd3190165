/*
 * Pairs an id and title with a transient icon Bitmap chosen from a fixed type code when the object
 * is built. The icon is loaded once in the constructor, and instances sort by title.
 */
package com.obdavex.summitplus.app.model;

import android.graphics.Bitmap;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.util.ImageCacheTools;

import java.io.Serializable;

/**
 * summit会议总信息类
 *
 */
public class SummitInfo implements Serializable,Comparable<SummitInfo>{

	private static final long serialVersionUID = 1L;
	/**summitid*/
	private int id;
	/**title*/
	private String title;
	/**logo*/
	private transient Bitmap logo;
	/**
	 * Read only by the constructor to pick the icon; no getter or setter exposes it.
	 */
	private int type;
	/**
	 * Leaves type at 0 without loading a logo, so unlike SummitInfo(0) its logo is null.
	 */
	public SummitInfo() {
	}
	
	/**
	 * Codes 0 to 8 each load one drawable through ImageCacheTools.readBitmap with both size
	 * arguments 0; any other code, such as 9 or -1, leaves logo null. Id and title are not set
	 * here.
	 */
	public SummitInfo(int type) {
		super();
		this.type = type;
		switch (type) {
		case 0://会场
			this.logo = ImageCacheTools.readBitmap(R.drawable.session, 0, 0);
			break;
		case 1://speaker
			this.logo = ImageCacheTools.readBitmap(R.drawable.speaker, 0, 0);
			break;
		case 2://sponsor
			this.logo = ImageCacheTools.readBitmap(R.drawable.sponsor, 0, 0);
			break;
		case 3://question
			this.logo = ImageCacheTools.readBitmap(R.drawable.question, 0, 0);
			break;
		case 4://document
			this.logo = ImageCacheTools.readBitmap(R.drawable.document_title, 0, 0);
			break;
		case 5://password
			this.logo = ImageCacheTools.readBitmap(R.drawable.password, 0, 0);
			break;
		case 6://about
			this.logo = ImageCacheTools.readBitmap(R.drawable.about, 0, 0);
			break;
		case 7://location
			this.logo = ImageCacheTools.readBitmap(R.drawable.location, 0, 0);
			break;
		case 8://qr code
			this.logo = ImageCacheTools.readBitmap(R.drawable.qr_code, 0, 0);
			break;
		default:
			break;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * The field is transient, so a deserialized copy returns null here; the icon is not reloaded
	 * from the type code.
	 */
	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	@Override
	public int compareTo(SummitInfo summitInfo) {
		// Case-sensitive String order of titles; a null title on either side throws
		// NullPointerException.
		return this.getTitle().compareTo(summitInfo.getTitle());
	}
}
