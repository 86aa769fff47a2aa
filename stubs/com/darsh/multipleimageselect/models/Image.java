// Replacement for the image picker library's Image model (not served by any registry): written from
// this project's calls, which read the picked file's path.
package com.darsh.multipleimageselect.models;

public class Image {
    public String path;
}
