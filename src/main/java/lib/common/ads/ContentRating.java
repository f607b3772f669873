package lib.common.ads;

/**
 * ContentRating names the max ad content rating of a banner.
 */
public enum ContentRating {
    /**
     * The constant's name is passed on as the rating, so G gives "G".
     */
    G
}
