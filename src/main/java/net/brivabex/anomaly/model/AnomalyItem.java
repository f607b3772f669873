package net.brivabex.anomaly.model;

import java.io.Serializable;

/**
 * AnomalyItem contains all data used to display the view with anomaly.
 */
public class AnomalyItem implements Serializable {
    /**
     * Grid size in cells; buildAnomaly sets each one to 4 or 5.
     */
    public int rows;
    public int columns;
    /**
     * Drawable resource ids; colorId holds a string resource id.
     */
    public int normalImage;
    public int anomalyImage;
    public int colorId;

}
