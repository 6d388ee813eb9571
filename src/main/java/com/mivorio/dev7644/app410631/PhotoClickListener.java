package com.mivorio.dev7644.app410631;

/**
 * Told when a photo in the gallery's grid is tapped.
 */
public interface PhotoClickListener {
    /** Opens the photo at this adapter position; -1 while the grid is updating. */
    void openPhotoDetail(int index);
}
