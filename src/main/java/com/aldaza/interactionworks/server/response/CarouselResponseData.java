/*
 * Gson response whose data array is parsed into CarouselModel entries; the getter returns that
 * list, which is null when the key is absent.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CarouselResponseData extends ResponseData {

    @SerializedName("data")
    ArrayList<CarouselModel> carouselList;

    public ArrayList<CarouselModel> getCarouselList() {
        return carouselList;
    }
}
