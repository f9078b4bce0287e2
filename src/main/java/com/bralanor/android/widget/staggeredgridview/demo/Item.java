package com.bralanor.android.widget.staggeredgridview.demo;

/***
 * This class represents an item displayed in the StaggeredGridView.
 * 
 */

public class Item {
    /***
     * Url of the image to be displayed
     */
    public String url;

    /***
     * Height of the image to be displayed
     */
    public int height;

    /***
     * Width of the image to be displayed
     */
    public int width;
}
