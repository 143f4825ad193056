/*
 * Bus site that serves both as an ORMLite row of table "site" and as a list item. The annotated
 * fields are stored with id as the primary key, while endSiteId, classDate and type are not
 * stored. The name-only and name-with-type constructors build display rows, the name-only one
 * giving a letter header.
 */
package com.garneren.android.model.busticket;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A bus site (destination city). It is also a row of the local table "site", which
 * DataBaseHelper creates with the stored fields in the order below.
 */
@DatabaseTable(tableName = "site")
public class SiteEntity implements Serializable {
    /**
     * id = true makes this int the table's primary key; it is not generated and must be set
     * through setId before saving.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String siteId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String areaId;
    @DatabaseField
    private String areaName;
    @DatabaseField
    private String stationName;
    @DatabaseField
    private String letter;
    @DatabaseField
    private String stationId;
    private String endSiteId;
    private String classDate;
    /**
     * 0 for a letter header row, 1 for a site row; for the list only.
     */
    private int type;

    public SiteEntity() {
    }

    /**
     * Leaves type at 0, which the type field's comment reserves for letter header rows.
     */
    public SiteEntity(String name) {
        this.name = name;
    }

    /**
     * Pass 1 for a site row or 0 for a letter header.
     */
    public SiteEntity(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setEndSiteId(String endSiteId) {
        this.endSiteId = endSiteId;
    }

    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
