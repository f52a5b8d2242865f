/*
 * Mutable float width and height, read from and written to settings through a pair of property
 * ids, and adjusted by insets, scaling and limits. setWidth and setHeight keep the aspect ratio
 * when both sides are positive, and limitWidth, limitHeight and setFromPercent build on them.
 * EMPTY is a public, non-final shared instance, so changing its fields affects every user.
 */
package com.syrenix.template;

import com.syrenix.ui.StringUtils;
import com.syrenix.settings.TypedSettings;

/**
 * Container for a size.
 */
public final class Size {

    public float width;
    public float height;

    public Size() {
        this.height = this.width = 0;
    }

    public Size(float w, float h) {
        width = w;
        height = h;
    }

    public Size(Size size){
        width = size.width;
        height = size.height;
    }

    /**
     * Compares both fields with float ==, so 0.0 equals -0.0 and a NaN side never matches.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Size) {
            Size size = (Size)obj;
            return size.width == width && size.height == height;
        }
        return false;
    }

    public String toString() {
        return StringUtils.format("w=%1%, h=%2%",
            StringUtils.floatToString(width), StringUtils.floatToString(height));
    }

    public boolean isNonEmpty() {
        return width > 0 && height > 0;
    }

    /**
     * propertyIds[0] is the width id and [1] the height id, so the array needs at least two
     * entries.
     */
    public void readFrom(TypedSettings settings, int [ ] propertyIds) {
        width = settings.getFloat(propertyIds[0]);
        height = settings.getFloat(propertyIds[1]);
    }

    /**
     * Writes only the sides whose stored value differs, and returns true if at least one write
     * happened.
     */
    public boolean writeTo(BindingSet settings, int [ ] propertyIds) {
        boolean isChanged = false;
        if (settings.getFloat(propertyIds[0]) != width) {
            settings.setValue(propertyIds[0], width);
            isChanged = true;
        }
        if (settings.getFloat(propertyIds[1]) != height) {
            settings.setValue(propertyIds[1], height);
            isChanged = true;
        }
        return isChanged;
    }

    public static Size read(TypedSettings settings, int [ ] propertyIds) {
        Size size = new Size();
        size.readFrom(settings, propertyIds);
        return size;
    }

    /**
     * Null insets leave the size unchanged; e.g. 100x50 with left 5, right 5, top 2 and bottom 3
     * becomes 110x55.
     */
    public void expandBy(PropertyGroups insets) {
        if (insets != null) {
            width += insets.left + insets.right;
            height += insets.top + insets.bottom;
        }
    }

    public void shrinkBy(PropertyGroups insets) {
        if (insets != null) {
            width -= insets.left + insets.right;
            height -= insets.top + insets.bottom;
        }
    }

    public void swapDimensions() {
        float f = width;
        width = height;
        height = f;
    }

    /**
     * Scales by factor.
     */
    public void scale(float factor) {
        width *= factor;
        height *= factor;
    }

    /**
     * Sets a new width and scales the height automatically.
     */
    public void setWidth(float newWidth) {
        // Example: 200x100 with newWidth 50 gives height 50*100/200 = 25. If either side is not
        // positive, height becomes newWidth instead.
        height = this.width > 0 && this.height > 0 ?
            newWidth * height / this.width : newWidth;
        this.width = newWidth;
    }

    /**
     * Sets a new height and scales the width automatically.
     */
    public void setHeight(float newHeight) {
        this.width = this.width > 0 && this.height > 0 ?
            newHeight * width / this.height : newHeight;
        this.height = newHeight;
    }

    /**
     * Limits the width to the given maximal value.
     */
    public void limitWidth(float maxWidth) {
        // A negative limit is clamped to 0; any positive width then goes through setWidth(0),
        // which sets both sides to 0.
        if (maxWidth < 0) {
            maxWidth = 0;
        }
        if (this.width > maxWidth) {
            setWidth(maxWidth);
        }
    }

    /**
     * Limits the height to the given maximal value.
     */
    public void limitHeight(float maxHeight) {
        if (maxHeight < 0) {
            maxHeight = 0;
        }
        if (this.height > maxHeight) {
            setHeight(maxHeight);
        }
    }

    /**
     * width and height are percentages of overall. A non-positive percentage or a null overall
     * skips that side; e.g. overall width 400 with 50 limits the width to 200.
     */
    public void setFromPercent(Size overall, float width, float height) {
        if (overall != null) {
            if (width > 0) {
                limitWidth(overall.width * width / 100);
            }
            if (height > 0) {
                limitHeight(overall.height * height / 100);
            }
        }
    }

    /**
     * Shared mutable instance; any caller that changes its fields changes it for all users.
     */
    public static Size EMPTY = new Size();
}
