/*
 * A station record: the search fills it field by field from the API, and the databases build it
 * from a stored row with the five-argument constructor, whose argument order matches their
 * columns.
 */
package com.solrivik.radiotuner.models;

public class ItemRadio {

    private String id;
    private String radio_id;
    private String radio_name;
    private String radio_image;
    private String radio_url;
    private String category_name;
    private String duration;

    public ItemRadio() {
    }

    /**
     * Enough for DatabaseHandler.RemoveFav, which matches rows on radio_id alone.
     */
    public ItemRadio(String radio_id) {
        this.radio_id = radio_id;
    }

    /**
     * Leaves id and duration unset.
     */
    public ItemRadio(String radio_id, String radio_name, String radio_image, String radio_url, String category_name) {
        this.radio_id = radio_id;
        this.radio_name = radio_name;
        this.radio_image = radio_image;
        this.radio_url = radio_url;
        this.category_name = category_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public void setRadio_image(String radio_image) {
        this.radio_image = radio_image;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getDuration() {
        return duration;
    }
}
