package com.renbera.general.api;

/**
 * One app module; created, modified and the ids are Strings and null until set.
 */
public class Module {

	/**
	 * Timestamps are held as raw Strings and are not parsed or compared here.
	 */
	protected String created;
	protected String modified;
	/**
	 * The module id is a String, while moduleBannerId is an Integer.
	 */
	protected String moduleId;
	protected String moduleTitle;
	protected String moduleName;
	/**
	 * A primitive int, so an unset order reads 0; nothing here sorts modules by it.
	 */
	protected int moduleOrder;
	/**
	 * Integer so that the absence of a banner stays null; unboxing it while null throws
	 * NullPointerException.
	 */
	protected Integer moduleBannerId;
	protected String moduleTile;
	protected String moduleType;
	/**
	 * The URL, number and detail wrappers are not created lazily and may each be null.
	 */
	protected UrlList moduleUrls;
	protected NumberList moduleNumbers;
	protected ItemDetails moduleDetails;

	/**
	 * @return the created
	 */
	public String getCreated() {
		return this.created;
	}

	/**
	 * @param created
	 *            the created to set
	 */
	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * @return the modified
	 */
	public String getModified() {
		return this.modified;
	}

	/**
	 * @param modified
	 *            the modified to set
	 */
	public void setModified(String modified) {
		this.modified = modified;
	}

	/**
	 * @return the moduleId
	 */
	public String getModuleId() {
		return this.moduleId;
	}

	/**
	 * @param moduleId
	 *            the moduleId to set
	 */
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * @return the moduleBannerId
	 */
	public Integer getModuleBannerId() {
		return this.moduleBannerId;
	}

	/**
	 * @param moduleBannerId
	 *            the moduleBannerId to set
	 */
	public void setModuleBannerId(Integer moduleBannerId) {
		this.moduleBannerId = moduleBannerId;
	}

	/**
	 * @return the moduleTitle
	 */
	public String getModuleTitle() {
		return this.moduleTitle;
	}

	/**
	 * @param moduleTitle
	 *            the moduleTitle to set
	 */
	public void setModuleTitle(String moduleTitle) {
		this.moduleTitle = moduleTitle;
	}

	/**
	 * @return the moduleName
	 */
	public String getModuleName() {
		return this.moduleName;
	}

	/**
	 * @param moduleName
	 *            the moduleName to set
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * @return the moduleOrder
	 */
	public int getModuleOrder() {
		return this.moduleOrder;
	}

	/**
	 * @param moduleOrder
	 *            the moduleOrder to set
	 */
	public void setModuleOrder(int moduleOrder) {
		this.moduleOrder = moduleOrder;
	}

	/**
	 * @return the moduleTile
	 */
	public String getModuleTile() {
		return this.moduleTile;
	}

	/**
	 * @param moduleTile
	 *            the moduleTile to set
	 */
	public void setModuleTile(String moduleTile) {
		this.moduleTile = moduleTile;
	}

	/**
	 * @return the moduleType
	 */
	public String getModuleType() {
		return this.moduleType;
	}

	/**
	 * @param moduleType
	 *            the moduleType to set
	 */
	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	/**
	 * @return the moduleUrls
	 */
	public UrlList getModuleUrls() {
		return this.moduleUrls;
	}

	/**
	 * @param moduleUrls
	 *            the moduleUrls to set
	 */
	public void setModuleUrls(UrlList moduleUrls) {
		this.moduleUrls = moduleUrls;
	}

	/**
	 * @return the moduleNumbers
	 */
	public NumberList getModuleNumbers() {
		return this.moduleNumbers;
	}

	/**
	 * @param moduleNumbers
	 *            the moduleNumbers to set
	 */
	public void setModuleNumbers(NumberList moduleNumbers) {
		this.moduleNumbers = moduleNumbers;
	}

	/**
	 * @return the moduleDetails
	 */
	public ItemDetails getModuleDetails() {
		return this.moduleDetails;
	}

	/**
	 * @param moduleDetails
	 *            the moduleDetails to set
	 */
	public void setModuleDetails(ItemDetails moduleDetails) {
		this.moduleDetails = moduleDetails;
	}

}
