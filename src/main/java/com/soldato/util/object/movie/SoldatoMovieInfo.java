/*
 * Gson model of a movie: id, name and cover at the top level, plus a nested meta object with
 * rating, director, actors, country, style and description, all read only through getters.
 */
package com.soldato.util.object.movie;

import com.google.gson.annotations.SerializedName;

/**
 * 电影信息：id、名字、封面，meta 里是评分（满分10）、导演、演员、国家、类型和剧情
 */
public class SoldatoMovieInfo {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("cover")
    private String cover;

    /**
     * Null when the reply has no meta object, so callers check it before using the nested getters.
     */
    @SerializedName("meta")
    private MetaInfo metaInfo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public static class MetaInfo {
        /**
         * Boxed, so a missing rating stays null rather than becoming 0.
         */
        @SerializedName("rating")
        private Float rating;

        @SerializedName("director")
        private String director;

        /**
         * Actors are kept as one string, not as a list.
         */
        @SerializedName("actors")
        private String actors;

        @SerializedName("country")
        private String country;

        @SerializedName("style")
        private String style;

        @SerializedName("desc")
        private String desc;

        public Float getRating() {
            return rating;
        }

        public String getDirector() {
            return director;
        }

        public String getActors() {
            return actors;
        }

        public String getCountry() {
            return country;
        }

        public String getStyle() {
            return style;
        }

        public String getDesc() {
            return desc;
        }
    }
}
