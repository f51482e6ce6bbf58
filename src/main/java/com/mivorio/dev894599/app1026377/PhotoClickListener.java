/*
 * Callback that passes a tapped index photo's position to its listener.
 */
package com.mivorio.dev894599.app1026377;

/** Told of a tap on a photo in the index, with its position. */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
