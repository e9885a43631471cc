/*
 * Wraps one property of a thing as its string value plus a numeric id, a name, display text and a
 * type, in a form that can be serialized.
 */
package com.renbera.modules.things;

import java.io.Serializable;

public class ThingsDataContainer implements Serializable{
	
	/**
	 * Fixed at 1, so serialized copies still load after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	
	private String propertyValue;
	
	private int propertyID;
	
	private String propertyName;
	
	private String propertyDisplay;
	
	private String propertyType;
	
	public String getPropertyValue( )
	{
		return propertyValue;
	}
	
	public int getPropertyID( )
	{
		return propertyID;
	}
	
	public String getPropertyName( )
	{
		return propertyName;
	}
	
	public String getPropertyDisplay( )
	{
		return propertyDisplay;
	}
	
	public String getPropertyType()
	{
		return propertyType;
	}
	
	@Override
	public String toString( )
	{
		// Returns only the value, which is null for a default-constructed container.
		return this.getPropertyValue( );
	}
	
	/**
	 * Constructor
	 * @param propertyValue
	 * @param propertyID
	 * @param propertyName
	 * @param propertyDisplay
	 * @param propertyType
	 */
	public ThingsDataContainer( String propertyValue, String propertyID, String propertyName, String propertyDisplay, String propertyType )
	{
		this.propertyValue = propertyValue;
		// The id arrives as text: "12" becomes 12, while null or non-numeric text such as "12a"
		// throws NumberFormatException.
		this.propertyID = Integer.parseInt( propertyID );
		this.propertyName = propertyName;
		this.propertyDisplay = propertyDisplay;
		this.propertyType = propertyType;
	}
	
	/**
	 * Copy constructor
	 * @param toClone
	 */
	public ThingsDataContainer( ThingsDataContainer toClone )
	{
		this.propertyDisplay = toClone.getPropertyDisplay( );
		this.propertyValue = toClone.getPropertyValue( );
		this.propertyName = toClone.getPropertyName( );
		this.propertyType = toClone.getPropertyType( );
		this.propertyID = toClone.getPropertyID( );
	}
	
	/**
	 * Default constructor
	 */
	public ThingsDataContainer( )
	{
		this.propertyValue = null;
		// -1 marks a container with no id. propertyType keeps its default of null.
		this.propertyID = -1;
		this.propertyName = null;
		this.propertyDisplay = null;
	}
}
