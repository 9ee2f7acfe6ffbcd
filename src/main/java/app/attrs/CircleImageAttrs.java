/*
 * Holds the styleable indices for a circular image view. Each index constant selects one attribute
 * id in the CircleImageView array: 0 is border colour, 1 border overlay, 2 border width and 3
 * circle background colour.
 */
package app.attrs;

/**
 * Attributes of the CircleImageView
 */
public final class CircleImageAttrs {

    //<editor-fold desc="Fields">
    public static final int CircleImageView_civ_border_color;
    public static final int CircleImageView_civ_border_overlay;
    public static final int CircleImageView_civ_border_width;
    public static final int CircleImageView_civ_circle_background_color;
    public static final int[] CircleImageView;

    static{
        CircleImageView_civ_border_color = 0;
        CircleImageView_civ_border_overlay = 1;
        CircleImageView_civ_border_width = 2;
        CircleImageView_civ_circle_background_color = 3;
        CircleImageView = new int[]{
                2130837582, 2130837583, 2130837584, 2130837585
        };

    }
    //</editor-fold>
}
