package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Stand-in for the Twitter SDK's StatusesService: posting a status. TwitterApiClient answers it.
 */
public interface StatusesService {
    @FormUrlEncoded
    @POST("/1.1/statuses/update.json")
    void update(@Field("status") String status,
                @Field("in_reply_to_status_id") Long inReplyToStatusId,
                @Field("possibly_sensitive") Boolean possiblySensitive,
                @Field("lat") Double latitude,
                @Field("long") Double longitude,
                @Field("place_id") String placeId,
                @Field("display_coordinates") Boolean displayCoordinates,
                @Field("trim_user") Boolean trimUser,
                @Field("media_ids") String mediaIds,
                Callback<Tweet> cb);
}
