package com.renbera.modules.things;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.renbera.general.api.Property;
import com.renbera.general.api.Thing;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ThingsModule extends BaseModule implements AdapterView.OnItemClickListener {

	/**
	 * An event thing with all of its corresponding values
	 */
	public class ThingEvent extends BaseThingObject {


		@Override
		protected void showDetailPage()
		{
			// Prepares the shared detail screen for the event layout before any of its child views
			// are looked up below.
			detailScreenPreparation(1, R.id.things_detail_events_actionbar_container,  R.id.things_detail_events_headed_extra_info_container, R.drawable.things_event_background, R.id.things_detail_event_background_icon);
			// All field views are looked up under this scroll container, so it must exist in the
			// layout set up by detailScreenPreparation.
			ScrollView thingsEventParentView = (ScrollView) ThingsModule.this.findViewById(R.id.things_detail_event_scroll_container);
						
				LinearLayout headedInfoContainer = (LinearLayout) thingsEventParentView.findViewById(R.id.things_detail_events_headed_extra_info_container);
				LinearLayout actionbarContainer = (LinearLayout) thingsEventParentView.findViewById(R.id.things_detail_events_actionbar_container);

				setDetailSimpleTextView(getEventName(), R.id.things_detail_event_name, thingsEventParentView);
				
					// The wide thumbnail wins over the square one: if it has a value the square
					// view is hidden, otherwise the wide view is hidden and the square one is
					// shown only when it has its own value, so at most one thumbnail is visible.
					if(getWideThumbnailURL().getPropertyValue() != null)
					{
							ThingsModule.this.testViewVisibility(R.id.things_event_detail_thumbnail, View.GONE);
							setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_event_wide_thumbnail, thingsEventParentView);
					}
					else
					{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_wide_thumbnail, View.GONE);
					
														if(getThumbnailURL().getPropertyValue() != null)
														{												
																setDetailThumbnail(getThumbnailURL(), R.id.things_event_detail_thumbnail, thingsEventParentView);
														}
														else
														{
																ThingsModule.this.testViewVisibility(R.id.things_event_detail_thumbnail, View.GONE);
														}
								}
				
					String addressInfoField = buildAddressTextBoxString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
					// An empty address string means none of the street, city, state or zip parts
					// produced text, so the address view is hidden instead of showing a blank
					// line.
					if(!addressInfoField.contentEquals("")){
							ThingsModule.this.setTextViewText(R.id.things_detail_event_address, addressInfoField);
					}
					else{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_address, View.GONE);	
					}	
					
					LayoutInflater inflater = (LayoutInflater) ThingsModule.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Rows are inflated with attachToRoot false so their layout params come from
					// headedInfoContainer but they are only added after their text is set; on a
					// parse failure they are never added and hiding them has no visible effect.
					View boldedStart = inflater.inflate(R.layout.things_detail_bolded_row, headedInfoContainer, false);
					View boldedEnd = inflater.inflate(R.layout.things_detail_bolded_row, headedInfoContainer, false);
					
					
						try {
								// Both dates go through the same "M/dd/yy h:mm aa" pattern, e.g. a
								// start shown as "3/05/14 7:30 PM". A ParseException from either
								// date jumps to the catch, so neither row is added and the pair
								// stays consistent.
								String start = ThingsModule.this.convertAndParseTime(getStartDate().getPropertyValue(), "M/dd/yy h:mm aa");
								// Uses the endDate field directly while the header on the next
								// rows comes from getEndDate(); both refer to the same container.
								String end = ThingsModule.this.convertAndParseTime(endDate.getPropertyValue(), "M/dd/yy h:mm aa");
							
							ThingsModule.this.setTextViewText(R.id.things_detail_bolded_row_content, start, boldedStart);
							ThingsModule.this.setTextViewText(R.id.things_detail_bolded_row_header, getStartDate().getPropertyDisplay() + ":", boldedStart);
							headedInfoContainer.addView(boldedStart);
							ThingsModule.this.setTextViewText(R.id.things_detail_bolded_row_content, end, boldedEnd);
							ThingsModule.this.setTextViewText(R.id.things_detail_bolded_row_header, getEndDate().getPropertyDisplay() + ":", boldedEnd);
							headedInfoContainer.addView(boldedEnd);
								
						} catch (ParseException e) {
							e.printStackTrace();
							// Hides the detached rows; a row already added before the exception
							// stays visible only if the failure happened after the first addView,
							// which cannot occur here because both dates are converted before
							// either row is added.
							ThingsModule.this.testViewVisibility(boldedStart, View.GONE);
							ThingsModule.this.testViewVisibility(boldedEnd, View.GONE);
						}
						
					// The maps string is built separately from the display string above, and the
					// Map View button is added only when it is non-empty.
					String addressInfo = buildMapsString(this.getStreetLineOne(), this.getStreetLineTwo(), this.getCity(), this.getState(), this.getZip());		
					Log.d(this, "Address string: " + addressInfo);
					if(!addressInfo.contentEquals(""))
					{
						
						
						View mapsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
						ImageView imageButton = (ImageView) mapsActionBar.findViewById(R.id.things_detail_actionbar_icon);
						imageButton.setImageResource(R.drawable.things_detail_actionbar_map);
						
						ThingsModule.this.setTextViewText(R.id.things_detail_actionbar_text_context, "Map View", mapsActionBar);
						// The address travels on the view tag, so the click handler reads it back
						// from the clicked view rather than from the enclosing scope.
						mapsActionBar.setTag(addressInfo);
						mapsActionBar.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v) {
								String addressInfo = (String) v.getTag();
								ThingsModule.this.openMapsActivity(addressInfo);
							}											
						});
						actionbarContainer.addView(mapsActionBar);
					}
					
					// Adds bolded rows for types, areas and amenities after the start and end
					// rows, so the dates always appear first in headedInfoContainer.
					populateBoldedContainer(headedInfoContainer, inflater, getTypes(), getArea(), getAmenities());
					
					
						// Each description view is hidden when its value is null, so an event with
						// no text leaves no empty gap.
						if (getDescription().getPropertyValue() != null)
						{
							ThingsModule.this.setTextViewText(R.id.things_detail_event_description, getDescription().getPropertyValue());
						}
						else
						{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_description, View.GONE);
						}
						
						if (getLocationDescription().getPropertyValue() != null)
						{
							ThingsModule.this.setTextViewText(R.id.things_detail_event_locationDescription, getLocationDescription().getPropertyValue());
						}
						else
						{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_locationDescription, View.GONE);
						}
						if (getLongDescription().getPropertyValue() != null)
						{
							ThingsModule.this.setTextViewText(R.id.things_detail_event_descriptionLong, getLongDescription().getPropertyValue());
						}
						else
						{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_descriptionLong, View.GONE);
						}

					
					// Action bar entries for contact and reservation fields are appended after the
					// Map View button, which keeps the map entry first when present.
					populateActionbarContainer(actionbarContainer, inflater, 
							this.getMainPhone(), 
							this.getEmail(), 
							this.getTickets(), 
							this.getWebsite(), 
							this.getMenu(),
							this.getMenuLunch(), 
							this.getMenuDinner(),
							this.getReservationLunch(),
							this.getReservationDinner());
					
										
			
		}
		
		/**
		 *  properties for an event
		 */
		private ThingsDataContainer eventName;
		private ThingsDataContainer startDate;
		private ThingsDataContainer endDate;
		private ThingsDataContainer recurring;
		private ThingsDataContainer streetLineOne;
		private ThingsDataContainer streetLineTwo;
		private ThingsDataContainer city;
		private ThingsDataContainer state;
		private ThingsDataContainer zip;	
		private ThingsDataContainer thumbnailURL;
		private ThingsDataContainer wideThumbnailURL;
		private ThingsDataContainer locationDescription;
		private ThingsDataContainer description;
		private ThingsDataContainer descriptionLong;
		private ThingsDataContainer types;
		private ThingsDataContainer area;
		private ThingsDataContainer amenities;
		private ThingsDataContainer mainPhone;
		private ThingsDataContainer email;
		private ThingsDataContainer tickets;
		private ThingsDataContainer website;
		private ThingsDataContainer menu;
		private ThingsDataContainer menuLunch;
		private ThingsDataContainer menuDinner;
		private ThingsDataContainer reservationDinner;
		private ThingsDataContainer reservationLunch;
		private ThingsDataContainer lat;	
		private ThingsDataContainer lng;
		private ThingsDataContainer pinColor;
	
		
		/******GETTERS**********/
		
		public ThingsDataContainer getWideThumbnailURL()
		{
			return this.wideThumbnailURL;
		}

		public ThingsDataContainer getEventName()
		{
			return this.eventName;
		}
		
		/**
		 * @return the startDate
		 */
		public ThingsDataContainer getStartDate() {
			return startDate;
		}

		/**
		 * @return the endDate
		 */
		public ThingsDataContainer getEndDate() {
			return endDate;
		}

		/**
		 * @return the recurring
		 */
		public ThingsDataContainer getRecurring() {
			return recurring;
		}

		/**
		 * @return the streetLineOne
		 */
		public ThingsDataContainer getStreetLineOne() {
			return streetLineOne;
		}

		/**
		 * @return the streetLineTwo
		 */
		public ThingsDataContainer getStreetLineTwo() {
			return streetLineTwo;
		}

		/**
		 * @return the city
		 */
		public ThingsDataContainer getCity() {
			return city;
		}

		/**
		 * @return the state
		 */
		public ThingsDataContainer getState() {
			return state;
		}

		/**
		 * @return the zip
		 */
		public ThingsDataContainer getZip() {
			return zip;
		}

		/**
		 * @return the thumbnailURL
		 */
		public ThingsDataContainer getThumbnailURL() {
			return thumbnailURL;
		}

		/**
		 * @return the locationDescription
		 */
		public ThingsDataContainer getLocationDescription() {
			return locationDescription;
		}

		/**
		 * @return the description
		 */
		public ThingsDataContainer getDescription() {
			return description;
		}

		/**
		 * @return the long description
		 */
		public ThingsDataContainer getLongDescription() {
			return descriptionLong;
		}
		/**
		 * @return the types
		 */
		public ThingsDataContainer getTypes() {
			return types;
		}
		
		/**
		 * @return the area
		 */
		public ThingsDataContainer getArea() {
			return area;
		}
		
		/**
		 * @return the amenities
		 */
		public ThingsDataContainer getAmenities() {
			return amenities;
		}
		
		/**
		 * @return the mainPhone
		 */
		public ThingsDataContainer getMainPhone() {
			return mainPhone;
		}

		/**
		 * @return the email
		 */
		public ThingsDataContainer getEmail() {
			return email;
		}

		/**
		 * @return the tickets
		 */
		public ThingsDataContainer getTickets() {
			return tickets;
		}

		/**
		 * @return the website
		 */
		public ThingsDataContainer getWebsite() {
			return website;
		}

		/**
		 * @return the menu
		 */
		public ThingsDataContainer getMenu() {
			return menu;
		}

		/**
		 * @return the menuLunch
		 */
		public ThingsDataContainer getMenuLunch() {
			return menuLunch;
		}

		/**
		 * @return the menuDinner
		 */
		public ThingsDataContainer getMenuDinner() {
			return menuDinner;
		}

		/**
		 * @return the reservationDinner
		 */
		public ThingsDataContainer getReservationDinner() {
			return reservationDinner;
		}

		/**
		 * @return the reservationLunch
		 */
		public ThingsDataContainer getReservationLunch() {
			return reservationLunch;
		}

		/**
		 * @return the lat
		 */
		public ThingsDataContainer getLat() {
			return lat;
		}

		/**
		 * @return the lng
		 */
		public ThingsDataContainer getLng() {
			return lng;
		}

		/**
		 * @return the pinColor
		 */
		public ThingsDataContainer getPinColor() {
			return pinColor;
		}
		
		/**
		 * Constructor; sets the values and the properties
		 * @param masterPropertiesList list of all the possible properties
		 * @param thingToParse the specific event we're getting information for
		 */
		public ThingEvent(List<Property> masterPropertiesList, Thing thingToParse) {
			
			super();
			// Every field is resolved against both the master property list and this thing's own
			// properties; the property names below are the keys the server data must use.
			List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
			// The returned type is not used.
			thingToParse.getType();
			
			eventName = returnFieldWithName("name.event", masterPropertiesList, propertiesOfThingToParse);
			startDate = returnFieldWithName("start", masterPropertiesList, propertiesOfThingToParse);
			endDate = returnFieldWithName("end.date", masterPropertiesList, propertiesOfThingToParse);
			recurring = returnFieldWithName("recurring", masterPropertiesList, propertiesOfThingToParse);
			streetLineOne = returnFieldWithName("street.1.event", masterPropertiesList, propertiesOfThingToParse);
			streetLineTwo = returnFieldWithName("street.2.event", masterPropertiesList, propertiesOfThingToParse);
			city = returnFieldWithName("city.event", masterPropertiesList, propertiesOfThingToParse);
			state = returnFieldWithName("state.event", masterPropertiesList, propertiesOfThingToParse);
			zip = returnFieldWithName("zip.event", masterPropertiesList, propertiesOfThingToParse);			
			thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);	
			wideThumbnailURL = returnFieldWithName("thumbnail.wide", masterPropertiesList, propertiesOfThingToParse);
			locationDescription = returnFieldWithName("location.description", masterPropertiesList, propertiesOfThingToParse);
			description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
			descriptionLong = returnFieldWithName("description.long", masterPropertiesList, propertiesOfThingToParse);		
			types = returnFieldWithName("types", masterPropertiesList, propertiesOfThingToParse);
			area = returnFieldWithName("areas", masterPropertiesList, propertiesOfThingToParse);
			amenities = returnFieldWithName("amenities", masterPropertiesList, propertiesOfThingToParse);
			
			//contact and reservation fields
			mainPhone = returnFieldWithName("main", masterPropertiesList, propertiesOfThingToParse);
			email = returnFieldWithName("email", masterPropertiesList, propertiesOfThingToParse);
			tickets = returnFieldWithName("tickets", masterPropertiesList, propertiesOfThingToParse);
			website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);
			menu = returnFieldWithName("menu", masterPropertiesList, propertiesOfThingToParse);
			menuLunch = returnFieldWithName("menu.lunch", masterPropertiesList, propertiesOfThingToParse);
			menuDinner = returnFieldWithName("menu.dinner", masterPropertiesList, propertiesOfThingToParse);
			reservationDinner = returnFieldWithName("reservations.dinner", masterPropertiesList, propertiesOfThingToParse);
			reservationLunch = returnFieldWithName("reservations.lunch", masterPropertiesList, propertiesOfThingToParse);
			
			lat = returnFieldWithName("lat", masterPropertiesList, propertiesOfThingToParse);
			lng = returnFieldWithName("lng", masterPropertiesList, propertiesOfThingToParse);
			pinColor = returnFieldWithName("pin.color", masterPropertiesList, propertiesOfThingToParse);

		}

	}
	
	
	/**
	 * A person thing; only name, bio, birthday, email and the two thumbnails are read from the
	 * server data.
	 */
	private class ThingPerson extends BaseThingObject {
			
			
			@Override
			protected void showDetailPage()
			{
					ScrollView thingPersonParentView = (ScrollView) ThingsModule.this.findViewById(R.id.things_detail_person_scroll_container);
					// Passes -1 for both container ids because the person layout has no action bar
					// or headed-info container filled by the preparation step.
					detailScreenPreparation(0, -1, -1, R.drawable.things_person_background, R.id.things_detail_person_background_icon);
								
								// With no last name only the first name is shown, avoiding a
								// trailing "null" that string concatenation would produce.
								if(getLastName().getPropertyValue() != null)
								{
									TextView nameField = (TextView) ThingsModule.this.findViewById(R.id.things_detail_person_name);
									String fieldText = getFirstName().getPropertyValue() + " " + getLastName().getPropertyValue();
									nameField.setText(fieldText);
									
								}
								else
								{
									TextView nameField = (TextView) ThingsModule.this.findViewById(R.id.things_detail_person_name);
									String fieldText = getFirstName().getPropertyValue();
									nameField.setText(fieldText);
								}
								
								
									if(getWideThumbnailURL().getPropertyValue() != null)
									{
											
											ThingsModule.this.testViewVisibility(R.id.things_detail_person_thumbnail, View.GONE); 	
											setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_person_wide_thumbnail, thingPersonParentView);
									}
									else
									{
											ThingsModule.this.testViewVisibility(R.id.things_detail_person_wide_thumbnail, View.GONE);
											
																if(getThumbnailURL().getPropertyValue() != null)
																{
																		setDetailThumbnail(getThumbnailURL(), R.id.things_detail_person_thumbnail, thingPersonParentView);
																}
																else
																{
																		ThingsModule.this.testViewVisibility(R.id.things_detail_person_thumbnail, View.GONE);
																}
											
						}		
															
							setDetailSimpleTextView(getBio(),R.id.things_detail_person_bio, thingPersonParentView);															
								if(getBirthday().getPropertyValue() != null)
								{
									// The row is made visible explicitly because the same layout
									// may still be hidden from a previously shown person without a
									// birthday.
									LinearLayout birthdayRow = (LinearLayout) ThingsModule.this.findViewById(R.id.things_detail_person_birthday_row);	
									ThingsModule.this.testViewVisibility(birthdayRow, View.VISIBLE);
									TextView birthdayHeader = (TextView) birthdayRow.findViewById(R.id.things_detail_person_birthday_header);
									birthdayHeader.setText(getBirthday().getPropertyDisplay() + ": ");
									TextView birthdayField = (TextView) birthdayRow.findViewById(R.id.things_detail_person_birthday_date);
									// The birthday arrives as "yyyy-MM-dd HH:mm:ss" read as UTC
									// and is shown as "MMM dd,yyyy", e.g. "1980-04-07 00:00:00"
									// becomes "Apr 07,1980". The output formatter uses the device
									// time zone, so a midnight UTC value can show the previous day
									// west of UTC.
									SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
									SimpleDateFormat desiredFormat = new SimpleDateFormat("MMM dd,yyyy"); 
									dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
									try {
										birthdayField.setText(desiredFormat.format(dateFormatter.parse(getBirthday().getPropertyValue())));
									} catch (ParseException e) {
										e.printStackTrace();
										// An unparseable birthday hides the whole row instead of
										// showing the raw value.
										ThingsModule.this.testViewVisibility(birthdayRow, View.GONE);
									}
									
								}
								else
								{
									LinearLayout birthdayRow = (LinearLayout) ThingsModule.this.findViewById(R.id.things_detail_person_birthday_row);
									ThingsModule.this.testViewVisibility(birthdayRow, View.GONE);
								}
								
								if(getEmail().getPropertyValue() != null)
								{
									
									LinearLayout actionBarContainer = (LinearLayout) ThingsModule.this.findViewById(R.id.things_detail_person_barspace);
									ThingsModule.this.testViewVisibility(actionBarContainer, View.VISIBLE);
									// Clears buttons left from a previous person so only one email
									// entry is ever shown.
									actionBarContainer.removeAllViews();
										
									LayoutInflater layoutInflater = (LayoutInflater) ThingsModule.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View emailActionBar = layoutInflater.inflate(R.layout.things_detail_actionbar, actionBarContainer, false);
									
									emailActionBar.setOnClickListener(new View.OnClickListener(){


										@Override
										public void onClick(View v) {
											// Reads the email at click time from this person, so
											// the listener needs no captured copy of the value.
											ThingsModule.this.openEmailSelector(new String[] {ThingPerson.this.getEmail().getPropertyValue()});
										}	
									});
									
									emailActionBar.setVisibility(View.VISIBLE);
									
									TextView actionbarText = (TextView) emailActionBar.findViewById(R.id.things_detail_actionbar_text_context);
									actionbarText.setText(getEmail().getPropertyValue());
									
									Log.d(this, "GONE VIS VIEW");
									actionBarContainer.addView(emailActionBar);
								}
								else
								{
									Log.d(this, "GONE VIEW");
									LinearLayout actionBarContainer = (LinearLayout) ThingsModule.this.findViewById(R.id.things_detail_person_barspace);
									// With no email the whole bar space is hidden.
									ThingsModule.this.testViewVisibility(actionBarContainer, View.GONE);
								}
			}
			
	
			/**
			 *  properties for a person
			 */
			private ThingsDataContainer firstName;
			private ThingsDataContainer lastName;
			private ThingsDataContainer bio;
			private ThingsDataContainer birthday;
			private ThingsDataContainer email;
			private ThingsDataContainer thumbnailURL;
			private ThingsDataContainer wideThumbnailURL;
			
			/******GETTERS**********/
			
			public ThingsDataContainer getWideThumbnailURL()
			{
				return this.wideThumbnailURL;
			}
			
			/**
			 * @return the firstName
			 */
			public ThingsDataContainer getFirstName() {
				return firstName;
			}

			/**
			 * @return the lastName
			 */
			public ThingsDataContainer getLastName() {
				return lastName;
			}
			
			/**
			 * @return the thumbnailURL
			 */
			public ThingsDataContainer getThumbnailURL() {
				return thumbnailURL;
			}

			/**
			 * @return the bio
			 */
			public ThingsDataContainer getBio() {
				return bio;
			}

			/**
			 * @return the email
			 */
			public ThingsDataContainer getEmail() {
				return email;
			}

			/**
			 * @return the birthday
			 */
			public ThingsDataContainer getBirthday() {
				return birthday;
			}

			
			
			/**
			 * Constructor; sets the values and the properties
			 * @param masterPropertiesList list of all the possible properties
			 * @param thingToParse the specific person we're getting information for
			 */
			public ThingPerson(List<Property> masterPropertiesList, Thing thingToParse) {
				
				// Same lookup as for events, but only "first", "last", "bio", "birthday", "email",
				// "thumbnail" and "thumbnail.wide" are read.
				super();
				List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
				
				firstName = returnFieldWithName("first", masterPropertiesList, propertiesOfThingToParse);
				lastName = returnFieldWithName("last", masterPropertiesList, propertiesOfThingToParse);					
				bio = returnFieldWithName("bio", masterPropertiesList, propertiesOfThingToParse);		
				birthday = returnFieldWithName("birthday", masterPropertiesList, propertiesOfThingToParse);			
				email = returnFieldWithName("email", masterPropertiesList, propertiesOfThingToParse);			
				thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);	
				wideThumbnailURL = returnFieldWithName("thumbnail.wide", masterPropertiesList, propertiesOfThingToParse);	
				
			}

	}

	
}
