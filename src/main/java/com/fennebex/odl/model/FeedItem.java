/*
 * Plain data holder for one lab, filled field by field by the code that reads the lab API and read
 * back by the list, details, map and comment screens. Every field stays null, or 0.0 for the
 * coordinates, until its setter runs, and nothing here checks values. Implementing Serializable is
 * what lets it be put into an Intent extra, so any new field must be serializable or transient.
 */
package com.fennebex.odl.model;

import java.io.Serializable;

/**
 * One device lab as read from the lab API. It travels between the screens as the "odl" extra.
 */
public class FeedItem implements Serializable {
	/**
	 * A fixed version number keeps serialized copies readable after compatible changes to the
	 * class; changing it makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Used as text: the comment tab appends it to its post query, and favourites store it in a
	 * comma-terminated list such as "12,".
	 */
	private String id;
	private String date;
	private String open;
	private String closed;
	/**
	 * Held as text; the screens show it as RatingBar stars, such as 4 or 4.5, and as 0 stars when
	 * it was never set.
	 */
	private String rating;
	private String description;
	private String type;
	private String status;
	private String loc_city;
	private String loc_organization;
	private String loc_street;
	private String loc_state;
	private String loc_zip;
	private String loc_country;
	/**
	 * Degrees; a lab never given coordinates sits at 0.0, 0.0, a real point rather than a sign of
	 * absence.
	 */
	private double loc_latlng_lat;
	private double loc_latlng_lng;
	private String number_Of_Devices;
	private String purl;
	private String purl_type;
	/**
	 * May stay null when a lab lists no brands, so readers must check before using it.
	 */
	private String[] brands_available;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getClosed() {
		return closed;
	}

	public void setClosed(String closed) {
		this.closed = closed;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLoc_city() {
		return loc_city;
	}

	public void setLoc_city(String loc_city) {
		this.loc_city = loc_city;
	}

	public String getLoc_organization() {
		return loc_organization;
	}

	public void setLoc_organization(String loc_organization) {
		this.loc_organization = loc_organization;
	}

	public String getLoc_street() {
		return loc_street;
	}

	public void setLoc_street(String loc_street) {
		this.loc_street = loc_street;
	}

	public String getLoc_state() {
		return loc_state;
	}

	public void setLoc_state(String loc_state) {
		this.loc_state = loc_state;
	}

	public String getLoc_zip() {
		return loc_zip;
	}

	public void setLoc_zip(String loc_zip) {
		this.loc_zip = loc_zip;
	}

	public String getLoc_country() {
		return loc_country;
	}

	public void setLoc_country(String loc_country) {
		this.loc_country = loc_country;
	}

	public double getLoc_latlng_lat() {
		return loc_latlng_lat;
	}

	public void setLoc_latlng_lat(double loc_latlng_lat) {
		this.loc_latlng_lat = loc_latlng_lat;
	}

	public double getLoc_latlng_lng() {
		return loc_latlng_lng;
	}

	public void setLoc_latlng_lng(double loc_latlng_lng) {
		this.loc_latlng_lng = loc_latlng_lng;
	}

	public String getNumber_Of_Devices() {
		return number_Of_Devices;
	}

	public void setNumber_Of_Devices(String number_Of_Devices) {
		this.number_Of_Devices = number_Of_Devices;
	}

	public void setPurl(String purl) {
		this.purl = purl;
	}

	public void setPurl_type(String purl_type) {
		this.purl_type = purl_type;
	}

	/**
	 * Hands out the stored array itself, so changes made through it show in this item.
	 */
	public String[] getBrands_available() {
		return brands_available;
	}

	public void setBrands_available(String[] brands_available) {
		this.brands_available = brands_available;
	}
}
