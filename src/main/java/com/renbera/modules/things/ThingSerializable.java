/*
 * Holds one thing's properties as a set of ThingsDataContainer values, one per field, so that a
 * whole record can go through Java serialization as a single object. Each field is read and
 * written only through its plain getter and setter. None of these validates, copies or derives
 * anything, so a field stays null until it is set, and a getter returns exactly the container that
 * was stored. Because every field is a ThingsDataContainer, which itself implements Serializable,
 * ObjectOutputStream can write the whole object graph.
 */
package com.renbera.modules.things;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the shape of the class. Adding,
 * removing or renaming a field changes that value, and copies serialized earlier then fail to
 * deserialize with InvalidClassException.
 */
public class ThingSerializable implements Serializable {

	/**
	 * Each field holds a whole container with value, id, name, display text and type, not a bare
	 * string. Null means the property was never set.
	 */
	private ThingsDataContainer name;
	private ThingsDataContainer productNumber;
	private ThingsDataContainer streetLineOne;
	private ThingsDataContainer city;
	private ThingsDataContainer state;
	private ThingsDataContainer zip;
	private ThingsDataContainer streetLineTwo;
	private ThingsDataContainer thumbnailURL;
	private ThingsDataContainer featured;
	private ThingsDataContainer description;
	private ThingsDataContainer types;
	private ThingsDataContainer area;
	private ThingsDataContainer amenities;
	private ThingsDataContainer pricePoint;
	private ThingsDataContainer mainPhone;
	private ThingsDataContainer tickets;
	private ThingsDataContainer website;
	private ThingsDataContainer menu;
	private ThingsDataContainer menuLunch;
	private ThingsDataContainer menuDinner;
	private ThingsDataContainer reservationLunch;
	private ThingsDataContainer reservationDinner;
	private ThingsDataContainer wideThumbnailURL;
	/**
	 * Coordinates are stored as containers too, whose value is a String, so callers must parse it
	 * themselves to get a number.
	 */
	private ThingsDataContainer lat;
	private ThingsDataContainer lng;
	private ThingsDataContainer menuContents;
	private ThingsDataContainer otherLocations;
	private ThingsDataContainer pinColor;
	private ThingsDataContainer email;

	/**
	 * Every getter returns null for a property that was never set, so callers check for null
	 * before reading the container's value.
	 */
	public ThingsDataContainer getName ()
	{
		return name;
	}

	public ThingsDataContainer getProductNumber ()
	{
		return productNumber;
	}

	public ThingsDataContainer getStreetLineOne ()
	{
		return streetLineOne;
	}

	public ThingsDataContainer getCity ()
	{
		return city;
	}

	public ThingsDataContainer getState ()
	{
		return state;
	}

	public ThingsDataContainer getZip ()
	{
		return zip;
	}

	public ThingsDataContainer getStreetLineTwo ()
	{
		return streetLineTwo;
	}

	public ThingsDataContainer getThumbnailURL ()
	{
		return thumbnailURL;
	}

	public ThingsDataContainer getFeatured ()
	{
		return featured;
	}

	public ThingsDataContainer getDescription ()
	{
		return description;
	}

	public ThingsDataContainer getTypes ()
	{
		return types;
	}

	public ThingsDataContainer getArea ()
	{
		return area;
	}

	public ThingsDataContainer getAmenities ()
	{
		return amenities;
	}

	public ThingsDataContainer getPricePoint ()
	{
		return pricePoint;
	}

	public ThingsDataContainer getMainPhone ()
	{
		return mainPhone;
	}

	public ThingsDataContainer getTickets ()
	{
		return tickets;
	}
	
	public ThingsDataContainer getWebsite ()
	{
		return website;
	}
	
	public ThingsDataContainer getMenu ()
	{
		return menu;
	}
	
	public ThingsDataContainer getMenuLunch ()
	{
		return menuLunch;
	}
	
	public ThingsDataContainer getMenuDinner ()
	{
		return menuDinner;
	}

	public ThingsDataContainer getReservationLunch ()
	{
		return reservationLunch;
	}
	
	public ThingsDataContainer getReservationDinner ()
	{
		return reservationDinner;
	}
	
	public ThingsDataContainer getWideThumbnailURL ()
	{
		return wideThumbnailURL;
	}
	
	public ThingsDataContainer getLat ()
	{
		return lat;
	}

	public ThingsDataContainer getLng ()
	{
		return lng;
	}

	public ThingsDataContainer getMenuContents ()
	{
		return menuContents;
	}

	public ThingsDataContainer getOtherLocations ()
	{
		return otherLocations;
	}

	public ThingsDataContainer getPinColor ()
	{
		return pinColor;
	}
	
	public ThingsDataContainer getEmail ()
	{
		return email;
	}
	
	/**
	 * Setters accept null or any container and replace the previous reference without copying it.
	 * Pass new ThingsDataContainer(original) when an independent copy is wanted.
	 */
	public void setName (ThingsDataContainer name)
	{
		this.name = name;
	}

	public void setProductNumber (ThingsDataContainer productNumber)
	{
		this.productNumber = productNumber;
	}

	public void setStreetLineOne (ThingsDataContainer streetLineOne)
	{
		this.streetLineOne = streetLineOne;
	}

	public void setCity (ThingsDataContainer city)
	{
		this.city = city;
	}

	public void setState (ThingsDataContainer state)
	{
		this.state = state;
	}

	public void setZip (ThingsDataContainer zip)
	{
		this.zip = zip;
	}

	public void setStreetLineTwo (ThingsDataContainer streetLineTwo)
	{
		this.streetLineTwo = streetLineTwo;
	}

	public void setThumbnailURL (ThingsDataContainer thumbnailURL)
	{
		this.thumbnailURL = thumbnailURL;
	}

	public void setFeatured (ThingsDataContainer featured)
	{
		this.featured = featured;
	}

	public void setDescription (ThingsDataContainer description)
	{
		this.description = description;
	}

	public void setTypes (ThingsDataContainer types)
	{
		this.types = types;
	}

	public void setArea (ThingsDataContainer area)
	{
		this.area = area;
	}

	public void setAmenities (ThingsDataContainer amenities)
	{
		this.amenities = amenities;
	}

	public void setPricePoint (ThingsDataContainer pricePoint)
	{
		this.pricePoint = pricePoint;
	}

	public void setMainPhone (ThingsDataContainer mainPhone)
	{
		this.mainPhone = mainPhone;
	}

	public void setTickets (ThingsDataContainer tickets)
	{
		this.tickets = tickets;
	}

	public void setWebsite (ThingsDataContainer website)
	{
		this.website = website;
	}
	
	public void setMenu (ThingsDataContainer menu)
	{
		this.menu = menu;
	}

	public void setMenuLunch (ThingsDataContainer menuLunch)
	{
		this.menuLunch = menuLunch;
	}

	public void setMenuDinner (ThingsDataContainer menuDinner)
	{
		this.menuDinner = menuDinner;
	}

	public void setReservationLunch (ThingsDataContainer reservationLunch)
	{
		this.reservationLunch = reservationLunch;
	}

	public void setReservationDinner (ThingsDataContainer reservationDinner)
	{
		this.reservationDinner = reservationDinner;
	}

	public void setWideThumbnailURL (ThingsDataContainer wideThumbnailURL)
	{
		this.wideThumbnailURL = wideThumbnailURL;
	}

	public void setLat (ThingsDataContainer lat)
	{
		this.lat = lat;
	}

	public void setLng (ThingsDataContainer lng)
	{
		this.lng = lng;
	}

	public void setMenuContents (ThingsDataContainer menuContents)
	{
		this.menuContents = menuContents;
	}

	public void setOtherLocations (ThingsDataContainer otherLocations)
	{
		this.otherLocations = otherLocations;
	}

	public void setPinColor (ThingsDataContainer pinColor)
	{
		this.pinColor = pinColor;
	}

	public void setEmail (ThingsDataContainer email)
	{
		this.email = email;
	}
}
