package com.renbera.general;

import com.renbera.general.api.ImageThumb;

public class MyImageThumb extends ImageThumb{

	private String parentImgData;

	public MyImageThumb() {
	}
	
	/**
	 * Method to go from superclass ImageThumb to MyImageThumb
	 * @param it The ImageThumb Object which will be copied into this subclass
	 */
	public MyImageThumb(ImageThumb it) {
		// Null caption and thumb data are skipped, which leaves those fields at whatever
		// ImageThumb's no-arg state gives them.
		if(it.getCaption() != null){
			setCaption(it.getCaption());
		}
		// Parent and thumb ids are copied as they are, with no null check.
		setImgParentId(it.getImgParentId());
		if(it.getImgThumbData() != null){
			setImgThumbData(it.getImgThumbData());
		}
		setImgThumbId(it.getImgThumbId());
			
	}
	
	/**
	 * An extra field that ImageThumb does not have; the copy constructor leaves it null.
	 */
	public void setParentImgData(String parentImgData) {
		this.parentImgData = parentImgData;
	}
	
	public String getParentImgData() {
		return parentImgData;
	}
	
}
