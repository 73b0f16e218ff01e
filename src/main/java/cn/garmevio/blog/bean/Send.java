/*
 * Holds one pending share as a Serializable object that SendDb stores and restores column by
 * column: text and an optional file, a flag for each target platform, @ texts for four platforms,
 * location strings and a topic id. Qzone has a flag but no @ field.
 */
package cn.garmevio.blog.bean;

import java.io.Serializable;

public class Send implements Serializable {
	/**
	 * An explicit value stops Java serialization from computing one from the class shape, so added
	 * fields load with default values from older streams instead of failing.
	 */
	private final static long serialVersionUID = 1;
	
	/**
	 * 0 until buildEntity fills it from the table; update matches rows by this id, so an object
	 * never read back matches only a row whose id is 0.
	 */
	private int id;
	private String text;
	/**
	 * May be null; SendDb's lookup then matches rows on text alone.
	 */
	private String file;
	private String atPoco;
	private String atSina;
	private String atQQ;
	private String atRenren;
	/**
	 * Flags default to false; buildEntity only ever sets them to true.
	 */
	private boolean typePoco;
	private boolean typeSina;
	private boolean typeQQ;
	private boolean typeQzone;
	private boolean typeRenren;
	/**
	 * Coordinates are kept as strings to match the TEXT columns they are saved in.
	 */
	private String lat;
	private String lng;
	private String locationName;
	private String topicId;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	
	public boolean isTypePoco() {
		return typePoco;
	}
	public void setTypePoco(boolean typePoco) {
		this.typePoco = typePoco;
	}
	public boolean isTypeSina() {
		return typeSina;
	}
	public void setTypeSina(boolean typeSina) {
		this.typeSina = typeSina;
	}
	public String getAtPoco() {
		return atPoco;
	}
	public void setAtPoco(String atPoco) {
		this.atPoco = atPoco;
	}
	public String getAtSina() {
		return atSina;
	}
	public void setAtSina(String atSina) {
		this.atSina = atSina;
	}
	public boolean isTypeQQ() {
		return typeQQ;
	}
	public void setTypeQQ(boolean typeQQ) {
		this.typeQQ = typeQQ;
	}
	public boolean isTypeQzone() {
		return typeQzone;
	}
	public void setTypeQzone(boolean typeQzone) {
		this.typeQzone = typeQzone;
	}
	public boolean isTypeRenren() {
		return typeRenren;
	}
	public void setTypeRenren(boolean typeRenren) {
		this.typeRenren = typeRenren;
	}
	public String getAtQQ() {
		return atQQ;
	}
	public void setAtQQ(String atQQ) {
		this.atQQ = atQQ;
	}
	public String getAtRenren() {
		return atRenren;
	}
	public void setAtRenren(String atRenren) {
		this.atRenren = atRenren;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	
}
