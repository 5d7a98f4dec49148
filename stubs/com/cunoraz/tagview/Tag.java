/* Stand-in for the tagview library's Tag, which no registry here serves: see TagView. */
package com.cunoraz.tagview;

public class Tag {
    public String text;
    public float tagTextSize = 14f;
    /** Packed colour of the tag's background. */
    public int layoutColor;
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
