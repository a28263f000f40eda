package com.ixsalia.version.model.rating;

/** Ratings of a version, as VersionService.submitRating posts them. */
public class RatingRequest {
    public final String version;
    public final String ratings;

    public RatingRequest(String version, String ratings) {
        this.version = version;
        this.ratings = ratings;
    }
}
