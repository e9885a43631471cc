package com.renbera.modules.kidslivewell;

/**
 * Interface for modules that carry a module id.
 */

public interface AMPModule {
	/**
	 * Returns the moduleId.
	 * 
	 * @return String
	 */
	public String getModId();

	/**
	 * Sets the module Id.
	 * 
	 * @param modId
	 */
	public void setModId(String modId);
}
